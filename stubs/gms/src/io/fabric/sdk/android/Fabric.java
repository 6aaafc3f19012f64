/* Stand-in for Fabric (not served here): with() does nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
