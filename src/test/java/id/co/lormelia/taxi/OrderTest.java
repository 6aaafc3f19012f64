/*
 * Tests ordering a taxi on PesanTaxi against the test server. pesanTaxi builds the screen from a
 * reqStart reply, the way Taxi_Map would. The tests check the company list with its ratings,
 * tariffs and logos, the route and markers on the map, and the reviews dialog. They also cover a
 * driver accepting with R08, which must show one acceptance and lead to DirectionTaxi even when
 * status checks pile up. A refusal with R10 must return to Taxi_Map, a missing network must show
 * an error, and the Pesan screen must forward to PesanTaxi.
 */
package id.co.lormelia.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends TaxiTestBase {

    /** PesanTaxi as Taxi_Map opens it, from a reqStart reply for this customer. */
    static PesanTaxi pesanTaxi() throws Exception {
        // The reqStart reply supplies the request id, and its whole text is passed as "respon".
        // The extra keys are spelled as PesanTaxi reads them.
        JSONObject reply = send("reqStart", "start-latitude", -7.78, "start-longitude", 110.37, "start-location", "Tugu",
                "end-latitude", -7.7925, "end-longitude", 110.3658, "end-location", "Malioboro", "imei", "111");
        return Robolectric.buildActivity(PesanTaxi.class, new Intent().putExtra("idResquest", reply.getString("id-request"))
                .putExtra("Latitude", -7.78).putExtra("Longitude", 110.37).putExtra("endLatitude", -7.7925)
                .putExtra("endLongitude", 110.3658).putExtra("respon", reply.toString())).setup().get();
    }

    static View row(PesanTaxi pesan, int i) {
        // Rows come from the company list recycleView3.
        return row((RecyclerView) pesan.findViewById(R.id.recycleView3), i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Dialog orderFirstRow(PesanTaxi pesan) throws Exception {
        // Tapping the first row's order button opens a confirmation dialog, and its OK button
        // sends the order. The waiting dialog is recognised by its countdown view tvTimerRequest.
        row(pesan, 0).findViewById(R.id.iBPesan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvTimerRequest) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsFreeCompaniesRouteAndReviews() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        // A finished trip rated 4 with feedback "Ramah" gives Rina-Rini one review. That review
        // drives the rate "4", the ": 1 ulasan" count and the review list checked below.
        String rated = finishedTrip("111", "350000000000001");
        send("rateTaxi", "feedback", "Ramah", "rate", "4.0", "id-order", rated);
        PesanTaxi pesan = pesanTaxi();
        // The server offers two companies, with Rina-Rini first.
        assertEquals(2, ((RecyclerView) pesan.findViewById(R.id.recycleView3)).getAdapter().getItemCount());
        View rr = row(pesan, 0);
        assertEquals("Rina-Rini", text(rr, R.id.nam_company));
        assertEquals("4", text(rr, R.id.tvRate));
        assertEquals("100%", text(rr, R.id.tvresponrate));
        // The minimum tariff is shown with an "Rp " prefix.
        assertEquals("Rp 6.500", text(rr, R.id.tvMinimumTarif));
        assertEquals(": 1 ulasan", text(rr, R.id.tvResponden));
        assertEquals(R.drawable.taxirinarini, shadowOf(((ImageView) rr.findViewById(R.id.iVLogo)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.hhlogo, shadowOf(((ImageView) row(pesan, 1).findViewById(R.id.iVLogo)).getDrawable()).getCreatedFromResId());

        // The route is drawn after the list. Once a polyline appears it should have 4 points, with
        // the pickup marker added before the taxi marker.
        GoogleMap map = ((SupportMapFragment) pesan.getSupportFragmentManager().findFragmentById(R.id.mapGetTaxi)).getMap();
        until(() -> !map.getPolylines().isEmpty(), 10000);
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        assertEquals(R.drawable.maker, map.getMarkers().get(0).getIcon().resourceId);
        assertEquals(R.drawable.taxiicon, map.getMarkers().get(1).getIcon().resourceId);

        // The reviews icon opens a dialog listing that company's reviews. Its single row shows the
        // reviewer's name and the feedback after "Komentar : ".
        rr.findViewById(R.id.ImageUlasan).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_item_ulasan) != null, 10000);
        RecyclerView reviews = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_item_ulasan);
        assertEquals(1, reviews.getAdapter().getItemCount());
        assertTrue(shows(row(reviews, 0), "Ani"));
        assertTrue(shows(row(reviews, 0), "Komentar : Ramah"));
    }

    @Test
    public void driverAcceptingOpensDirectionTaxi() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        PesanTaxi pesan = pesanTaxi();
        Dialog waiting = orderFirstRow(pesan);
        // Seeing "60" and then "59" proves the countdown is running before the status checks are
        // held back.
        until(() -> ((TextView) waiting.findViewById(R.id.tvTimerRequest)).getText().toString().equals("60"), 10000);
        until(() -> ((TextView) waiting.findViewById(R.id.tvTimerRequest)).getText().toString().equals("59"), 10000);
        // status checks answered slowly: several wait behind the one under way
        CountDownLatch slow = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so while this task waits on the latch, any
        // AsyncTask queued on it during the next 3.5 seconds stays queued.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        waitSeconds(3.5);
        // repeatCekReq with status ST00 from the driver device returns the pending order.
        // Confirming it with R08 happens while the checks are still held.
        String order = send("repeatCekReq", "status", "ST00", "imei", "350000000000001").getString("id-order");
        assertEquals("R08", confirm("350000000000001", order, "R08").getString("rc"));
        // Releasing the latch lets all queued checks run, and several of them may then see the
        // acceptance.
        slow.countDown();
        tasksRun();
        until(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog, 10000);
        // Counting support AlertDialogs among all shown dialogs catches a second acceptance
        // dialog, which the latest dialog alone would hide.
        long accepts = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.support.v7.app.AlertDialog).count();
        assertEquals(1, accepts);
        android.support.v7.app.AlertDialog accepted = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Taksi berhasil di pesan, Taksi dalam perjalanan", ((TextView) accepted.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to DirectionTaxi with the driver's name and the order id.
        accepted.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(pesan).peekNextStartedActivity() != null, 5000);
        Intent trip = shadowOf(pesan).getNextStartedActivity();
        assertEquals(DirectionTaxi.class.getName(), trip.getComponent().getClassName());
        assertEquals("Budi Santoso", trip.getStringExtra("nama"));
        assertEquals(order, trip.getStringExtra("id-order"));
    }

    @Test
    public void driverRefusingShowsFailureAndNoNetworkShowsError() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        PesanTaxi pesan = pesanTaxi();
        orderFirstRow(pesan);
        String order = send("repeatCekReq", "status", "ST00", "imei", "350000000000001").getString("id-order");
        // The driver refuses with R10, so the waiting dialog gives way to one with a back button,
        // which returns to Taxi_Map.
        assertEquals("R10", confirm("350000000000001", order, "R10").getString("rc"));
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnback) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnback).performClick();
        assertEquals(".Taxi_Map", nextScreen(pesan));

        PesanTaxi offline = pesanTaxi();
        // With the active network cleared before ordering, OK shows the no-connection message
        // instead of the waiting dialog.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(offline, 0).findViewById(R.id.iBPesan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tidak ada koneksi internet"));
    }

    @Test
    public void pesanSendsReqStartAndOpensPesanTaxiWithTheList() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        // This reqStart has no end location. Pesan reads the reply and forwards it, and the
        // forwarded intent must build a PesanTaxi with the same two companies.
        JSONObject reply = send("reqStart", "start-latitude", -7.78, "start-longitude", 110.37, "imei", "111");
        id.co.lormelia.taxi.Data.Pesan pesan = Robolectric.buildActivity(id.co.lormelia.taxi.Data.Pesan.class, new Intent()
                .putExtra("respon", reply.toString()).putExtra("idResquest", reply.getString("id-request"))
                .putExtra("Latitude", -7.78).putExtra("Longitude", 110.37)).setup().get();
        Intent next = shadowOf(pesan).getNextStartedActivity();
        assertEquals(PesanTaxi.class.getName(), next.getComponent().getClassName());
        PesanTaxi list = Robolectric.buildActivity(PesanTaxi.class, next).setup().get();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycleView3)).getAdapter().getItemCount());
    }
}
