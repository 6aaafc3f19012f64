/* Stand-in for Google Play services (not available on this machine): only the members the app calls. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass, myLocationButton;

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
