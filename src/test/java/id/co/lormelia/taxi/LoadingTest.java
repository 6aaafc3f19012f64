/*
 * Robolectric tests of the Loading start screen against the test server. They check where Loading
 * routes depending on what the server knows of the device: an unknown device, a registered
 * customer, or a customer with a confirmed order. They also check that a finished trip first shows
 * a rating dialog whose score reaches the server before routing, and that a missing network or
 * disabled GPS brings up an alert. The routed helper takes the first started screen, then makes
 * sure no second one follows.
 */
package id.co.lormelia.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.RatingBar;

import id.co.lormelia.taxi.ToServer.GlobalFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoadingTest extends TaxiTestBase {

    /** Where Loading routes; the server is asked once, so no second screen follows. */
    private static Intent routed(Loading loading) throws Exception {
        // Peeking leaves the queued intent in place, so the getNextStartedActivity call below
        // still returns it.
        until(() -> shadowOf(loading).peekNextStartedActivity() != null, 10000);
        Intent first = shadowOf(loading).getNextStartedActivity();
        // The 1.5 second pause gives a duplicate server reply time to start a second screen, which
        // the null check would then catch.
        waitSeconds(1.5);
        assertNull(shadowOf(loading).getNextStartedActivity());
        return first;
    }

    @Test
    public void routesByWhatTheServerKnowsOfTheDevice() throws Exception {
        setDevice("999");
        setLocation(-7.78, 110.37);
        // No customer has been registered yet, so Loading sends this device to Login.
        assertEquals(Login.class.getName(), routed(Robolectric.setupActivity(Loading.class)).getComponent().getClassName());

        // Once customer "111" (Ani) is registered, Loading routes to Taxi_Map and passes the name
        // as the "username" extra.
        customer("111", "Ani", "ani@example.com", "rahasia");
        Intent home = routed(Robolectric.setupActivity(Loading.class));
        assertEquals(Taxi_Map.class.getName(), home.getComponent().getClassName());
        assertEquals("Ani", home.getStringExtra("username"));

        // An order by customer 111 for driver device 350000000000001, confirmed with code R08,
        // makes Loading open DirectionTaxi with the driver name, company code and order id as
        // extras.
        String order = order("111", "350000000000001");
        confirm("350000000000001", order, "R08");
        Intent trip = routed(Robolectric.setupActivity(Loading.class));
        assertEquals(DirectionTaxi.class.getName(), trip.getComponent().getClassName());
        assertEquals("Budi Santoso", trip.getStringExtra("nama"));
        assertEquals("RR", trip.getStringExtra("company"));
        assertEquals(order, trip.getStringExtra("id-order"));
    }

    @Test
    public void finishedTripIsRatedThenRoutedAgain() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        setLocation(-7.78, 110.37);
        finishedTrip("111", "350000000000001");

        Loading loading = Robolectric.setupActivity(Loading.class);
        // The rating dialog must appear before any screen is started.
        until(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar2)).setRating(4);
        rating.findViewById(R.id.btnRating).performClick();
        until(() -> shadowOf(loading).peekNextStartedActivity() != null, 10000);
        assertEquals(Taxi_Map.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // The 4 stars reach the server: the first review returned for company "Rina-Rini" carries
        // rate 4.
        assertEquals(4, send("getReviewComp", "company", "Rina-Rini").getJSONArray("all-review").getJSONObject(0).getInt("rate"));
    }

    @Test
    public void asksForNetworkAndForGps() throws Exception {
        setDevice("999");
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The check is true with the default active network and false once that network is cleared
        // to null.
        assertTrue(((GlobalFunction) context()).ChekInternetStatus(context()));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(((GlobalFunction) context()).ChekInternetStatus(context()));
        Robolectric.setupActivity(Loading.class);
        // The no-network alert shows the Indonesian message "Tidak ada koneksi internet".
        assertEquals("Tidak ada koneksi internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.setupActivity(Loading.class);
        boolean gpsAsked = false;
        // Every dialog shown so far is scanned, not only the latest, because the network is still
        // off and a no-connection alert may also be shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            gpsAsked |= dialog instanceof android.app.AlertDialog && String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage())
                    .equals("GPS is disabled in your device. Would you like to enable it?");
        }
        assertTrue(gpsAsked);
    }
}
