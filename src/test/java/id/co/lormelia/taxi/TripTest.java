package id.co.lormelia.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TripTest extends TaxiTestBase {
    private static final String BUDI = "350000000000001";

    /**
     * Reads the text of a TextView on the trip screen.
     */
    private static String label(DirectionTaxi trip, int id) {
        return ((TextView) trip.findViewById(id)).getText().toString();
    }

    @Test
    public void followTheTaxiUntilTheTripIsRated() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        setLocation(-7.78, 110.37);
        // The taxi is placed 0.03 degrees of latitude south of the customer's fix before the order
        // exists.
        send("repeatUpdateTaxi", "taxi-latitude", -7.81, "taxi-longitude", 110.37, "imei", BUDI);
        String order = order("111", BUDI);
        // The same driver answer finishedTrip gives, after which the launcher is expected to open
        // the trip screen.
        confirm(BUDI, order, "R08");
        Loading loading = Robolectric.setupActivity(Loading.class);
        until(() -> shadowOf(loading).peekNextStartedActivity() != null, 10000);
        // The trip screen is built from the intent Loading started, so it gets the extras Loading
        // put in it.
        DirectionTaxi trip = Robolectric.buildActivity(DirectionTaxi.class, shadowOf(loading).getNextStartedActivity()).setup().get();
        assertEquals("Budi Santoso", label(trip, R.id.tvNamaDriver));
        assertEquals("RR-01", label(trip, R.id.tvNomobile));
        // The driver's photo is set asynchronously.
        until(() -> ((ImageView) trip.findViewById(R.id.imageDriver)).getDrawable() != null, 10000);

        // 0.03 degrees of latitude between them, 3.34 km at 20 km/h
        until(() -> label(trip, R.id.tvcusJarak).equals("3.34 km"), 10000);
        // 3.34 km at 20 km/h is 0.167 h, shown as 10 min.
        assertEquals("10 min", label(trip, R.id.tvcusWaktu));
        GoogleMap map = ((SupportMapFragment) trip.getSupportFragmentManager().findFragmentById(R.id.mapsdirections)).getMap();
        assertEquals(R.drawable.iconbawah, map.getMarkers().get(1).getIcon().resourceId);

        // Moving the taxi to -7.79 leaves 0.01 degrees, 1.11 km. At 20 km/h that is 3.3 min, shown
        // as 3 min. The longer timeout lets the app pick up the new position.
        send("repeatUpdateTaxi", "taxi-latitude", -7.79, "taxi-longitude", 110.37, "imei", BUDI);
        until(() -> label(trip, R.id.tvcusJarak).equals("1.11 km"), 15000);
        assertEquals("3 min", label(trip, R.id.tvcusWaktu));

        // Arrival must change the status label and post exactly one notification.
        send("setArrivedTaxi", "status", "ST02", "id-order", order, "imei", BUDI);
        until(() -> label(trip, R.id.tvLokasi).equals("Taksi sudah tiba"), 15000);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        send("setTaxiEmpty", "status", "ST01", "id-order", order, "imei", BUDI);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRatingSupir) != null, 15000);
        Dialog rating = ShadowDialog.getLatestDialog();
        // Saving with no rating and no comment only shows a toast, and the dialog stays usable.
        rating.findViewById(R.id.btnRatingSupir).performClick();
        assertEquals("Komentar dan rating harap di isi.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.ratingBarSupir)).setRating(5);
        ((EditText) rating.findViewById(R.id.tVratingBarSupir)).setText("Cepat");
        rating.findViewById(R.id.btnRatingSupir).performClick();
        // Once both are filled in, saving ends the trip screen, goes back to Taxi_Map and clears
        // the arrival notification.
        until(() -> trip.isFinishing(), 10000);
        assertEquals("Penggunaan taksi selesai", ShadowToast.getTextOfLatestToast());
        assertEquals(".Taxi_Map", nextScreen(trip));
        assertEquals(0, shadowOf(notifications).size());
        // The review is stored under Rina-Rini, the company the server gives for this driver's
        // taxi.
        JSONArray reviews = send("getReviewComp", "company", "Rina-Rini").getJSONArray("all-review");
        assertEquals("Cepat", reviews.getJSONObject(0).getString("feedback"));
        assertEquals(5, reviews.getJSONObject(0).getInt("rate"));
    }

    @Test
    public void historyListsFinishedTripsWithTheirDetail() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        // Two trips with two drivers give rows in this order: Rina-Rini from Tugu, then HH.
        finishedTrip("111", BUDI);
        finishedTrip("111", "350000000000002");
        Taxi_Map map = TaxiMapTest.open();
        map.findViewById(R.id.menuHistori).performClick();
        until(() -> map.findViewById(R.id.recycleView2) != null && ((RecyclerView) map.findViewById(R.id.recycleView2)).getAdapter() != null, 10000);
        RecyclerView list = (RecyclerView) map.findViewById(R.id.recycleView2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shows(row(list, 0), "Rina-Rini"));
        assertTrue(shows(row(list, 0), "Tugu"));
        assertTrue(shows(row(list, 1), "HH"));
        // The row is a fresh holder from row(), so clicking it shows that the adapter's binding
        // sets the listener that opens the detail dialog.
        row(list, 1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(shows(detail.getWindow().getDecorView(), "Detail"));
        assertEquals("HH", ((TextView) detail.findViewById(R.id.tvDialogCompany)).getText().toString());
        assertEquals("Malioboro", ((TextView) detail.findViewById(R.id.tvDialogLokasiTujuan)).getText().toString());

        // Device 999 was never registered, so its history request fails and the app reports it
        // with a toast.
        setDevice("999");
        Taxi_Map stranger = TaxiMapTest.open();
        stranger.findViewById(R.id.menuHistori).performClick();
        until(() -> "Gagal ambil History".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void favouriteFleetsAreChosenAndLimitTheNextOrder() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        Taxi_Map map = TaxiMapTest.open();
        map.findViewById(R.id.menuArmada).performClick();
        until(() -> map.findViewById(R.id.rvArmada) != null && ((RecyclerView) map.findViewById(R.id.rvArmada)).getAdapter() != null, 10000);
        RecyclerView list = (RecyclerView) map.findViewById(R.id.rvArmada);
        // A new customer starts with no favourite fleets.
        assertEquals(0, list.getAdapter().getItemCount());

        assertTrue(onScreen(map.findViewById(R.id.btnAllArmada)));
        map.findViewById(R.id.btnAllArmada).performClick();
        until(() -> list.getAdapter().getItemCount() == 6, 10000);
        // After choosing all fleets, the first of the six rows comes checked.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cbArmadaFav)).isChecked());
        // a save that gets no answer, then a smaller choice saved
        String address = System.getProperty("taxi.server");
        System.setProperty("taxi.server", "http://127.0.0.1:1/");
        map.findViewById(R.id.btnSetArmada).performClick();
        // Waits for the unanswered save's background work before the address is restored, so the
        // later save cannot go to port 1.
        tasksRun();
        System.setProperty("taxi.server", address);
        View rinaRini = row(list, 1);
        assertTrue(shows(rinaRini, "Rina-Rini"));
        // Unticks Rina-Rini, leaving five fleets to save.
        rinaRini.findViewById(R.id.cbArmadaFav).performClick();
        map.findViewById(R.id.btnSetArmada).performClick();
        until(() -> "Daftar telah di atur".equals(ShadowToast.getTextOfLatestToast()), 10000);
        until(() -> list.getAdapter().getItemCount() == 5, 10000);
        for (int i = 0; i < 5; i++) {
            assertFalse(shows(row(list, i), "Rina-Rini"));
        }
        // The server holds the five saved favourites.
        assertEquals(5, send("getFavorit", "imei", "111").getJSONArray("favorit").length());

        // With Rina-Rini no longer a favourite, the same start that listed Rina-Rini and HH now
        // offers HH alone.
        JSONArray taxis = send("reqStart", "start-latitude", -7.78, "start-longitude", 110.37, "imei", "111").getJSONArray("list-taxi");
        assertEquals(1, taxis.length());
        assertEquals("HH", taxis.getJSONObject(0).getString("company"));
    }
}
