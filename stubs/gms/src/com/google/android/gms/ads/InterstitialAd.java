/* Stand-in for Google Play services (not available on this machine): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** Never has an ad: loadAd does nothing and isLoaded is always false. */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd(AdRequest request) { }
    public boolean isLoaded() { return false; }
}
