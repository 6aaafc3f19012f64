/* Stand-in for Google Play services (not available on this machine): only the members the app calls. */
package com.google.android.gms.maps.model;

/** A marker that the GoogleMap stand-in holds. */
public final class Marker {
    private final MarkerOptions options;
    private boolean draggable;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() { return options.getPosition(); }
    public BitmapDescriptor getIcon() { return options.getIcon(); }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
}
