/* Stand-in for Google Play services (not available on this machine): only the members the app calls. */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
