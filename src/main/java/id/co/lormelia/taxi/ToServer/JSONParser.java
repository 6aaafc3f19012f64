package id.co.lormelia.taxi.ToServer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request object as JSON to the server address (the system property "taxi.server") plus
 * an endpoint, and returns the reply object. A reply that cannot be had comes back as
 * {"rc":"ERROR"}, never null.
 */
public class JSONParser {

    /** The server address that requests and the server's pictures are fetched from. */
    public static String server() {
        return System.getProperty("taxi.server", "http://127.0.0.1:8080/");
    }

    public JSONObject getJSONFromUrl(JSONObject request, String endpoint) {
        try {
            URL url = new URL(server() + endpoint);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            try {
                return new JSONObject(readAll(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("Taxi", "No reply from " + endpoint + ": " + e);
            try {
                return new JSONObject().put("rc", "ERROR");
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
