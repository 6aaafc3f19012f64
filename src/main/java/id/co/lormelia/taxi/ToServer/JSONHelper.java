package id.co.lormelia.taxi.ToServer;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a Google Directions reply and turns it into the points of the route.
 */
public class JSONHelper {

    /** GETs a URL into a JSONObject; null when it fails. */
    public JSONObject getJSONFromURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                return new JSONObject(JSONParser.readAll(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("Taxi", "No route from " + url + ": " + e);
            return null;
        }
    }

    /** The points of routes[0], leg after leg and step after step; empty when there is no route. */
    public List<LatLng> getDirection(JSONObject json) {
        List<LatLng> points = new ArrayList<LatLng>();
        try {
            JSONArray legs = json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
            for (int i = 0; i < legs.length(); i++) {
                JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    decodePolyline(steps.getJSONObject(j).getJSONObject("polyline").getString("points"), points);
                }
            }
        } catch (JSONException | NullPointerException e) {
            Log.d("Taxi", "No route: " + e.getMessage());
        }
        return points;
    }

    /** Google's encoded-polyline format: zigzag-encoded deltas of 1e-5 degrees in 5-bit groups. */
    private static void decodePolyline(String encoded, List<LatLng> points) {
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
    }
}
