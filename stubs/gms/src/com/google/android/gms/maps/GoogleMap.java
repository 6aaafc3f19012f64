/* Stand-in for Google Play services (not available on this machine): only the members the app calls. */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing: holds the markers and polylines put on it, and where the camera was sent. */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private boolean traffic, myLocation;
    private OnMyLocationChangeListener myLocationListener;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * These two getters have no counterpart in the real GoogleMap; here they let tests read what
     * was drawn.
     */
    public List<Marker> getMarkers() { return markers; }
    public List<PolylineOptions> getPolylines() { return polylines; }
    public UiSettings getUiSettings() { return uiSettings; }
    public float getMaxZoomLevel() { return 21f; }
    public void moveCamera(CameraUpdate update) { camera = update; }
    public void animateCamera(CameraUpdate update) { camera = update; }
    /**
     * The callback is ignored here, whereas the real map calls onFinish or onCancel.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) { camera = update; }
    public void setTrafficEnabled(boolean enabled) { traffic = enabled; }
    public void setMyLocationEnabled(boolean enabled) { myLocation = enabled; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { myLocationListener = listener; }
}
