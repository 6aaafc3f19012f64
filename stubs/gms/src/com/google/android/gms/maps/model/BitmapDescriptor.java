/* Stand-in for Google Play services (not available on this machine): only the members the app calls. */
package com.google.android.gms.maps.model;

/** An icon, known here by its drawable resource id. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
