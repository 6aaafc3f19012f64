/*
 * Tests the driver side of the app against the test server, using two driver devices the server
 * knows. Helpers start LoadingDriver under a given imei and location, drag seek bars through their
 * listener, supply a ringtone and catch the app's requests to exit. The tests follow a driver
 * through start-up routing, the home screen's status buttons and drawer, and an incoming order
 * that is accepted, cancelled or lapses. They go on through the pickup and trip screens to the
 * customer's rating. An @After step leaves leftover timers without a server, so one test's polling
 * cannot reach the next.
 */
package id.co.lormelia.taxi.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import id.co.lormelia.taxi.R;
import id.co.lormelia.taxi.TaxiTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowProcess;

public class DriverTest extends TaxiTestBase {
    /**
     * Imeis the test server knows as drivers; the started intents show BUDI driving for company RR
     * and HH for company HH.
     */
    static final String BUDI = "350000000000001";
    static final String HH = "350000000000002";

    /** LoadingDriver on this device, once it has had the server's answer. */
    static LoadingDriver loading(String imei, double latitude) throws Exception {
        // Clears remembered alert dialogs, so the wait below sees only a dialog that this start-up
        // shows.
        ShadowAlertDialog.reset();
        setDevice(imei);
        setLocation(latitude, 110.37);
        LoadingDriver loading = Robolectric.setupActivity(LoadingDriver.class);
        // LoadingDriver either starts the next screen or shows a dialog; peek leaves the started
        // intent for the caller.
        until(() -> shadowOf(loading).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return loading;
    }

    /** Where LoadingDriver routes this device. */
    static Intent started(String imei) throws Exception {
        // Always starts at latitude -7.78; a test that needs another distance calls loading
        // directly, as the HH test does with -7.81.
        return shadowOf(loading(imei, -7.78)).getNextStartedActivity();
    }

    /** Runs the app until it asks to end the process (System.exit, caught here): whether it asked. */
    static boolean exitAsked() throws Exception {
        final boolean[] asked = {false};
        // Each exit is recorded and then turned into a SecurityException, so the JVM running the
        // tests survives.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                asked[0] = true;
                throw new SecurityException("exit " + status);
            }

            // Left empty, so every other permission check passes while this manager is installed.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            until(() -> asked[0], 10000);
        } catch (SecurityException e) {
            // the app's System.exit, stopped here
        } finally {
            // Removed again whatever happens, so later tests run without it.
            System.setSecurityManager(null);
        }
        return asked[0];
    }

    static void slide(SeekBar bar, int progress) {
        // The listener is taken from the shadow so that the drag can be replayed in the order a
        // finger would make it: start, move, release.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** The device's ringtone, which the order alarm plays. */
    static void ringtone() {
        // A media-store address for the default ringtone; any URI that MediaPlayer can resolve
        // serves here.
        Uri sound = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_RINGTONE, sound);
        for (Uri uri : new Uri[]{sound, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)}) {
            // Both the concrete URI and the settings default URI get a 1000 ms clip with no
            // preparation delay, so the player prepares whichever one the app passes.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Lets the screens' timers run once more against no server, so that no poll outlives its test. */
    @After
    public void endPolling() throws Exception {
        // Nothing listens on port 1, so a poll still running fails quickly instead of reaching the
        // next test's server.
        System.setProperty("taxi.server", "http://127.0.0.1:1/");
        // Waits 3.5 seconds of wall time for those timers to fire once more.
        long end = System.nanoTime() + 3_500_000_000L;
        until(() -> System.nanoTime() > end, 5000, 10);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpRoutesByTheImei() throws Exception {
        // An imei the server does not know.
        LoadingDriver unknown = loading("123456789012345", -7.78);
        assertNull(shadowOf(unknown).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Imei klarifikasi", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("dengan imei : 123456789012345"));
        // Confirming the dialog closes LoadingDriver.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(unknown.isFinishing());

        initTaxi home = Robolectric.buildActivity(initTaxi.class, started(BUDI)).setup().get();
        assertEquals("Budi Santoso", text(home, R.id.idnamaDriver));
        assertEquals("AB 1234 RR", text(home, R.id.textView8));
        assertEquals("RR-01", text(home, R.id.etNomor));
        // The logo is loaded asynchronously, so the test waits for a drawable.
        until(() -> ((ImageView) home.findViewById(R.id.ivLogoDriver)).getDrawable() != null, 10000);
        // a closed home screen polls no more, so its status no longer overwrites the server's
        home.finish();
        // Gives the finished screen time to stop its timer before the server's status is changed.
        Thread.sleep(300);
        send("setStatusTaxi", "status", "ST01", "imei", BUDI);
        // Long enough for a poll that was still running to have sent its own status back.
        waitSeconds(4);
        assertEquals("ST01", send("initTaxi", "imei", BUDI).getString("status-driver"));
        // Back to ST00, so the order below finds the driver free.
        send("setStatusTaxi", "status", "ST00", "imei", BUDI);

        customer("111", "Ani", "ani@example.com", "rahasia");
        // With this driver's order confirmed as R08, start-up goes to the pickup map instead of
        // the home screen.
        confirm(BUDI, order("111", BUDI), "R08");
        Intent pickup = started(BUDI);
        assertEquals(LokasiPenjemputanDriver.class.getName(), pickup.getComponent().getClassName());
        assertEquals("RR", pickup.getStringExtra("company"));
    }

    @Test
    public void availabilityButtonsDrawerAndLogOut() throws Exception {
        initTaxi home = Robolectric.buildActivity(initTaxi.class, started(BUDI)).setup().get();
        // Each button swaps itself for the other, and the test waits for that swap.
        home.findViewById(R.id.btnKosong).performClick();
        until(() -> home.findViewById(R.id.btnIsi).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, home.findViewById(R.id.btnKosong).getVisibility());
        home.findViewById(R.id.btnIsi).performClick();
        until(() -> home.findViewById(R.id.btnKosong).getVisibility() == View.VISIBLE, 10000);
        // After Kosong and then Isi, the server holds ST01.
        assertEquals("ST01", send("initTaxi", "imei", BUDI).getString("status-driver"));

        home.findViewById(R.id.driverTaxiProfile).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerDriver);
        until(() -> {
            drawer.computeScroll(); // what drawing the frame would do
            return drawer.isDrawerOpen(Gravity.START);
        }, 5000);
        home.findViewById(R.id.DrawerLogOut).performClick();
        // Log out ends the process through Process.killProcess, which Robolectric records instead
        // of performing.
        until(() -> ShadowProcess.wasKilled(Process.myPid()), 10000);
        // Logging out reports ST04 to the server.
        assertEquals("ST04", send("initTaxi", "imei", BUDI).getString("status-driver"));
        // Cleared so that a later test's check starts from an empty record.
        ShadowProcess.clearKilledProcesses();
    }

    /** initTaxi for a free driver, and a customer's order for it once it has polled; the device may have no ringtone. */
    private String orderForFreeDriver(initTaxi[] home) throws Exception {
        send("setStatusTaxi", "status", "ST00", "imei", BUDI);
        Intent intent = started(BUDI);
        customer("111", "Ani", "ani@example.com", "rahasia");
        setDevice(BUDI);
        home[0] = Robolectric.buildActivity(initTaxi.class, intent).setup().get();
        // A wall-clock wait of 3.5 seconds, so the home screen's timer polls at least once before
        // the order exists.
        long polled = System.nanoTime() + 3_500_000_000L;
        until(() -> System.nanoTime() > polled, 5000, 10);
        String order = order("111", BUDI);
        // The order dialog is recognised by its customer-name view.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvnamaPelanggan) != null, 10000, 500);
        return order;
    }

    /** Penjemputan as initTaxi opens it when the driver accepts the customer's order. */
    private Intent acceptedPickup() throws Exception {
        initTaxi[] home = new initTaxi[1];
        ringtone();
        orderForFreeDriver(home);
        // btnOK accepts the order, and initTaxi then starts Penjemputan.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        until(() -> shadowOf(home[0]).peekNextStartedActivity() != null, 10000);
        return shadowOf(home[0]).getNextStartedActivity();
    }

    @Test
    public void pickupArrivesFinishesAndRatesTheCustomer() throws Exception {
        Intent intent = acceptedPickup();
        String order = intent.getStringExtra("id-order");
        Penjemputan map = Robolectric.buildActivity(Penjemputan.class, intent).setup().get();
        // Going to the pickup map leaves this screen.
        map.findViewById(R.id.btnGoDirect).performClick();
        Intent direct = shadowOf(map).getNextStartedActivity();
        assertEquals(LokasiPenjemputanDriver.class.getName(), direct.getComponent().getClassName());
        assertEquals(order, direct.getStringExtra("id-order"));
        // the closed screen reports no more positions
        setLocation(-7.79, 110.37);
        waitSeconds(6);
        // After 6 seconds the server still has the first fix at -7.78.
        assertEquals(-7.78, send("cekPosTaxi", "id-order", order).getDouble("taxi-latitude"), 1e-9);

        Penjemputan pickup = Robolectric.buildActivity(Penjemputan.class, intent).setup().get();
        assertEquals("Tugu", text(pickup, R.id.etPenjemputan));
        assertEquals("Tujuan: Malioboro", text(pickup, R.id.etDetailPenjemputan));
        assertEquals("Ani", text(pickup, R.id.tvNamaCustomer));
        assertEquals("0812111", text(pickup, R.id.tvTeleponCus));
        pickup.findViewById(R.id.ibCalling).performClick();
        // The call intent carries the number after "tel: ", including the space.
        assertEquals("tel: 0812111", shadowOf(pickup).getNextStartedActivity().getData().toString());
        pickup.findViewById(R.id.ibSmsm).performClick();
        assertEquals("0812111", shadowOf(pickup).getNextStartedActivity().getStringExtra("address"));

        setLocation(-7.79, 110.37);
        // The open screen reports the new fix to the server within the wait.
        until(() -> send("cekPosTaxi", "id-order", order).getDouble("taxi-latitude") == -7.79, 10000, 20);

        slide((SeekBar) pickup.findViewById(R.id.myseek2Jemput), 50);
        // Released at 50, the bar springs back to 0 and nothing happens; released at 90, it counts
        // as a full slide.
        assertEquals(0, ((SeekBar) pickup.findViewById(R.id.myseek2Jemput)).getProgress());
        slide((SeekBar) pickup.findViewById(R.id.myseek2Jemput), 90);
        until(() -> text(pickup, R.id.etPenjemputan).equals("Malioboro"), 10000);
        // The pickup bar gives way to the trip bar, and the server's rc for the order becomes R14.
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.myseekJemput).getVisibility());
        assertEquals(View.GONE, pickup.findViewById(R.id.myseek2Jemput).getVisibility());
        assertEquals("R14", send("cekPosTaxi", "id-order", order).getString("rc"));

        slide((SeekBar) pickup.findViewById(R.id.myseekJemput), 95);
        // Sliding the trip bar to 95 finishes the trip and opens the rating dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRating) != null, 10000);
        // The finished trip is in the customer's history with its destination.
        assertEquals("Malioboro", send("getHistory", "imei", "111").getJSONArray("all-history").getJSONObject(0).getString("end-location"));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(shows(rating.getWindow().getDecorView(), "Rating Customer"));
        ((RatingBar) rating.findViewById(R.id.ratingBar2)).setRating(5);
        rating.findViewById(R.id.btnRating).performClick();
        // Submitting the rating asks to end the process and restarts initTaxi with status ST01 in
        // the intent.
        assertTrue(exitAsked());
        Intent home = shadowOf(pickup).getNextStartedActivity();
        assertEquals(initTaxi.class.getName(), home.getComponent().getClassName());
        assertEquals("Budi Santoso", home.getStringExtra("namaDriver"));
        assertEquals("ST01", home.getStringExtra("status"));
        // the customer's rating, as the driver's next order shows it
        send("setStatusTaxi", "status", "ST00", "imei", BUDI);
        order("111", BUDI);
        // The next order's poll reports the customer's rate as 5, the stars just given.
        assertEquals(5, send("repeatCekReq", "status", "ST00", "imei", BUDI).getInt("rate"));
    }

    @Test
    public void pickupMapDrawsTheRouteAndGoesBack() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        // HH's order is confirmed on the server before start-up, so LoadingDriver routes to
        // LokasiPenjemputanDriver.
        confirm(HH, order("111", HH), "R08");
        // Start-up at -7.81 sets the driver's position for the distance checked below.
        Intent intent = shadowOf(loading(HH, -7.81)).getNextStartedActivity();
        String order = intent.getStringExtra("id-order");
        LokasiPenjemputanDriver pickup = Robolectric.buildActivity(LokasiPenjemputanDriver.class, intent).setup().get();
        GoogleMap map = ((SupportMapFragment) pickup.getSupportFragmentManager().findFragmentById(R.id.mapJemputdriver)).getMap();
        // Waits for the drawn route and the distance text, since both are filled after the route
        // is fetched.
        until(() -> !map.getPolylines().isEmpty() && text(pickup, R.id.tvJarak).length() > 0, 10000);
        assertEquals(R.drawable.maker, map.getMarkers().get(0).getIcon().resourceId);
        assertEquals(R.drawable.iconhh, map.getMarkers().get(1).getIcon().resourceId);
        // 0.03 degrees of latitude between them, 3.34 km at 20 km/h
        assertEquals("3.34 km", text(pickup, R.id.tvJarak));
        // 3.34 km at 20 km/h is 0.167 h, about 10.02 minutes, shown as 10.
        assertEquals("10 min", text(pickup, R.id.tvWaktu));

        // Released at 85, the pickup bar is accepted and the screen switches to the destination.
        slide((SeekBar) pickup.findViewById(R.id.myseek2), 85);
        until(() -> text(pickup, R.id.tvAlamatLokasi).equals("Malioboro"), 10000);
        assertEquals("Lokasi Tujuan : ", text(pickup, R.id.tvLokasi));
        // the route now runs from the trip's destination
        until(() -> !map.getPolylines().isEmpty() && Math.abs(map.getPolylines().get(0).getPoints().get(0).latitude + 7.7925) < 1e-6, 10000);

        // Back passes the order and the company to Penjemputan.
        pickup.findViewById(R.id.btnBackpenjemputan).performClick();
        Intent back = shadowOf(pickup).getNextStartedActivity();
        assertEquals(Penjemputan.class.getName(), back.getComponent().getClassName());
        assertEquals(order, back.getStringExtra("id-order"));
        assertEquals("HH", back.getStringExtra("company"));
        // the closed screen draws no more routes
        waitSeconds(0.3);
        // The map is cleared after the screen has left, so any polyline seen later would come from
        // a leftover timer.
        map.clear();
        waitSeconds(5.5);
        assertTrue(map.getPolylines().isEmpty());

        // The screen's bars still respond after it has started Penjemputan; 30 is too short and
        // leaves the order at R14.
        slide((SeekBar) pickup.findViewById(R.id.myseek), 30);
        assertEquals("R14", send("cekPosTaxi", "id-order", order).getString("rc"));
        // A full slide ends the trip: the rc becomes R13 and the rating dialog opens.
        slide((SeekBar) pickup.findViewById(R.id.myseek), 100);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRating) != null, 10000);
        assertEquals("R13", send("cekPosTaxi", "id-order", order).getString("rc"));
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar2)).setRating(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRating).performClick();
        assertTrue(exitAsked());
        // The driver's home screen is restarted with HH's driver name.
        assertEquals("Bayu Pranata", shadowOf(pickup).getNextStartedActivity().getStringExtra("namaDriver"));
    }

    @Test
    public void orderIsShownAndAccepted() throws Exception {
        initTaxi[] home = new initTaxi[1];
        ringtone();
        String order = orderForFreeDriver(home);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog shows the customer's name upper-cased.
        assertEquals("ANI", text(confirm, R.id.tvnamaPelanggan));
        assertEquals("Tugu", text(confirm, R.id.tvalamatPelanggan));
        assertEquals("Tujuan: Malioboro", text(confirm, R.id.tvdetailPelanggan));
        assertEquals("0km", text(confirm, R.id.tvJarakPelanggan));
        // Zero stars, since this customer has not been rated yet.
        assertEquals(0, ((RatingBar) confirm.findViewById(R.id.ratingPelanggan)).getRating(), 0);
        // The countdown is already running when the dialog is first seen.
        int secondsLeft = Integer.parseInt(text(confirm, R.id.tvTimer));
        assertTrue(secondsLeft > 0 && secondsLeft < 10);
        confirm.findViewById(R.id.btnOK).performClick();
        until(() -> shadowOf(home[0]).peekNextStartedActivity() != null, 10000);
        Intent pickup = shadowOf(home[0]).getNextStartedActivity();
        assertEquals(Penjemputan.class.getName(), pickup.getComponent().getClassName());
        assertEquals("Ani", pickup.getStringExtra("name"));
        // R08 is the server's code for an order the driver has accepted.
        assertEquals("R08", send("cekOrderTaxi", "id-order", order).getString("rc"));
    }

    @Test
    public void orderRefusedByCancelOrTimeoutAndPollingResumes() throws Exception {
        // on a device without a ringtone
        initTaxi[] home = new initTaxi[1];
        String first = orderForFreeDriver(home);
        // The cancel button can be reached even with no ringtone to play.
        assertTrue(onScreen(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Cancelling marks the order R10 on the server.
        until(() -> send("cekOrderTaxi", "id-order", first).getString("rc").equals("R10"), 10000, 500);

        Dialog shown = ShadowDialog.getLatestDialog();
        String second = order("111", BUDI);
        // A second order brings a new dialog, told apart from the earlier one by identity.
        until(() -> ShadowDialog.getLatestDialog() != shown, 10000, 500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Left alone, the dialog closes on its own countdown within 15 seconds, and the order also
        // ends as R10.
        until(() -> !confirm.isShowing(), 15000, 200);
        until(() -> send("cekOrderTaxi", "id-order", second).getString("rc").equals("R10"), 10000, 500);
    }

    @Test
    public void lapsedOrderClosesTheDialog() throws Exception {
        server.stop();
        // The restarted server is given 6000 where the other restart passes 60000.
        server = startServer(6000);
        initTaxi[] home = new initTaxi[1];
        ringtone();
        orderForFreeDriver(home);
        Dialog confirm = ShadowDialog.getLatestDialog();
        until(() -> !confirm.isShowing(), 10000, 10);
        // closed by the server's R10 well before its own countdown could end
        assertTrue(Integer.parseInt(text(confirm, R.id.tvTimer)) >= 5);
    }
}
