/* Stand-in for Google Play services (not available on this machine): only the members the app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
