/* Stand-in for Google Play services (not available on this machine): only the members the app calls. */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * The picker itself is a Play services screen that is not here: its intent names it, and its
 * result carries the chosen place as the extras EXTRA_NAME, EXTRA_LATITUDE and EXTRA_LONGITUDE.
 */
public final class PlacePicker {
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "place-name";
    public static final String EXTRA_LATITUDE = "place-latitude";
    public static final String EXTRA_LONGITUDE = "place-longitude";

    public static Place getPlace(Intent data, Context context) {
        return new Place(data.getStringExtra(EXTRA_NAME),
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent(ACTION);
        }
    }
}
