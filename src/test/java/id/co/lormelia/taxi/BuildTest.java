/*
 * Checks the app's building blocks under Robolectric against the test server from TaxiTestBase.
 * Every layout file must inflate, a Directions reply must become route points, JSONParser must
 * post and fall back to ERROR, and GPSTracker must pick up the device's last fix.
 */
package id.co.lormelia.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import com.google.android.gms.maps.model.LatLng;

import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.ToServer.JSONHelper;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BuildTest extends TaxiTestBase {

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get());
        // The path is relative to the working directory, so the test has to run from the module's
        // root.
        String[] own = new File("src/main/res/layout").list();
        for (String file : own) {
            String name = file.replace(".xml", "");
            // Turns each file name into its R.layout id by reflection; a file without a matching
            // field fails with NoSuchFieldException.
            assertNotNull(name, inflater.inflate(R.layout.class.getField(name).getInt(null), null));
        }
        // Pins the count, so a layout that is added or removed shows up here.
        assertEquals(32, own.length);
    }

    @Test
    public void directionsReplyBecomesRoutePoints() throws Exception {
        JSONHelper helper = new JSONHelper();
        // Google's own example: (38.5,-120.2), (40.7,-120.95), (43.252,-126.453); each step starts afresh.
        JSONObject reply = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}");
        List<LatLng> points = helper.getDirection(reply);
        // Two points come from the first step and three from the second; point 2 is where the
        // second step begins, back at 38.5.
        assertEquals(5, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.95, points.get(1).longitude, 1e-9);
        assertEquals(38.5, points.get(2).latitude, 1e-9);
        assertEquals(-126.453, points.get(4).longitude, 1e-9);
        // With no routes, getJSONObject(0) throws JSONException, which getDirection catches.
        assertTrue(helper.getDirection(new JSONObject("{\"routes\":[],\"status\":\"ZERO_RESULTS\"}")).isEmpty());
        // A null reply fails with NullPointerException, which getDirection also catches.
        assertTrue(helper.getDirection(null).isEmpty());
        // the Directions stand-in, reached through the proxy setting with the app's own URL
        assertEquals(4, helper.getDirection(helper.getJSONFromURL(
                "http://maps.googleapis.com/maps/api/directions/json?origin=-7.78,110.37&destination=-7.8,110.4&sensor=true&units=metric")).size());
    }

    @Test
    public void jsonParserPostsAndAnswersErrorWithoutServer() throws Exception {
        JSONObject reply = new JSONParser().getJSONFromUrl(new JSONObject().put("imei", "unknown").put("latitude", 1).put("longitude", 1), "initUser");
        assertEquals("R01", reply.getString("rc"));
        // With the server stopped the connection fails and the reply is the ERROR fallback; a new
        // server is then stored in the shared field for later tests.
        server.stop();
        assertEquals("ERROR", new JSONParser().getJSONFromUrl(new JSONObject(), "initUser").getString("rc"));
        server = startServer(60000);
    }

    @Test
    public void gpsTrackerReadsTheDeviceFix() {
        // Built before any location is set, so the getters fall back to 0.
        GPSTracker empty = new GPSTracker(context());
        assertEquals(0, empty.getLatitude(), 0);
        setLocation(-7.78, 110.37);
        GPSTracker gps = new GPSTracker(context());
        assertTrue(gps.canGetLocation());
        assertEquals(-7.78, gps.getLatitude(), 1e-9);
        assertEquals(110.37, gps.getLongitude(), 1e-9);
    }
}
