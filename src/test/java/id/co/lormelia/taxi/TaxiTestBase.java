package id.co.lormelia.taxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.lormelia.taxi.ToServer.JSONParser;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taxiserver.TaxiServer;

/** Starts the server stand-in on a free port and points both settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TaxiTestBase {
    protected TaxiServer server;

    @Before
    public void startServer() throws Exception {
        server = startServer(60000);
    }

    protected TaxiServer startServer(long lapseMillis) throws Exception {
        TaxiServer started = new TaxiServer(0, lapseMillis);
        System.setProperty("taxi.server", "http://127.0.0.1:" + started.getPort() + "/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(started.getPort()));
        return started;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setDevice(String imei) {
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    protected static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    /** Sends a request as one of the apps would, through the app's own JSONParser. */
    protected static JSONObject send(String endpoint, Object... keysAndValues) throws Exception {
        JSONObject request = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONParser().getJSONFromUrl(request, endpoint);
    }

    /** A registered, verified customer, logged in on the device imei (which this test now is). */
    protected static void customer(String imei, String username, String email, String password) throws Exception {
        send("regCust", "username", username, "password", password, "email", email, "phone", "0812" + imei, "imei", imei);
        new URL(System.getProperty("taxi.server") + "verify?email=" + email).openStream().close();
        send("login", "email", email, "password", password, "imei", imei);
        setDevice(imei);
    }

    /** A request from the customer's position to Malioboro, ordered from the driver: the order id. */
    protected static String order(String customerImei, String driverImei) throws Exception {
        JSONObject request = send("reqStart", "start-latitude", -7.78, "start-longitude", 110.37, "start-location", "Tugu",
                "end-latitude", -7.7925, "end-longitude", 110.3658, "end-location", "Malioboro", "imei", customerImei);
        return send("orderTaxi", "id-request", request.getString("id-request"), "imei", driverImei).getString("id-order");
    }

    /** The driver's answer to an order, as the driver app sends it. */
    protected static JSONObject confirm(String driverImei, String order, String status) throws Exception {
        return send("confirmOrder", "id-order", order, "status", status, "imei", driverImei);
    }

    /** An order that the driver accepted, picked up and finished: the order id. */
    protected static String finishedTrip(String customerImei, String driverImei) throws Exception {
        String order = order(customerImei, driverImei);
        confirm(driverImei, order, "R08");
        send("setArrivedTaxi", "status", "ST02", "id-order", order, "imei", driverImei);
        send("setTaxiEmpty", "status", "ST01", "id-order", order, "imei", driverImei);
        return order;
    }

    /** Row i of a list, made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Whether a visible TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Whether a user can see and tap the view: shown, and laid out with a width and a height. */
    protected static boolean onScreen(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    protected static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
    }

    /** Lets the seconds pass in real time, running the main looper meanwhile. */
    protected static void waitSeconds(double seconds) throws Exception {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        until(() -> System.nanoTime() > end, (long) (seconds * 1000) + 3000);
    }

    /** Waits until the app's AsyncTasks started so far have done their background work. */
    protected static void tasksRun() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Moves the main looper's clock a little and waits a little real time until the condition holds. */
    protected static void until(Callable<Boolean> condition, long timeoutMs) throws Exception {
        until(condition, timeoutMs, 50);
    }

    /** The same, moving the main looper's clock stepMs at a time. */
    protected static void until(Callable<Boolean> condition, long timeoutMs, long stepMs) throws Exception {
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.call()) return;
            if (System.nanoTime() > deadline) throw new AssertionError("not within " + timeoutMs + " ms");
            Thread.sleep(10);
        }
    }
}
