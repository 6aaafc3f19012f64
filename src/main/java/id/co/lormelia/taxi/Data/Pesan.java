/*
 * A screen with no layout that hands off to PesanTaxi. onCreate starts a background request and,
 * without waiting for it, opens PesanTaxi with a copy of its own extras and finishes itself. The
 * request is a JSON object with transaction type C04, the incoming "respon" extra placed under
 * "start-latitude", and the device ID, posted through JSONParser to "reqStart". The reply's rc
 * code is logged when it arrives.
 */
package id.co.lormelia.taxi.Data;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import id.co.lormelia.taxi.PesanTaxi;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class Pesan extends AppCompatActivity {

    private GlobalFunction globalFunction = null;
    private JSONParser jsonParser = null;
    private String pesan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // goServer must run before finish(), because it reads this screen's intent and starts the
        // task; an AsyncTask keeps running after its activity finishes.
        goServer();
        Intent i =new Intent(getApplicationContext(), PesanTaxi.class);
        // Copies every extra of the incoming intent, so PesanTaxi receives the same "respon" value
        // that was sent.
        i.putExtras(getIntent());
        finish();
        startActivity(i);

    }

    private void goServer(){
        // Requires the app's Application class to be GlobalFunction or a subclass, otherwise this
        // cast throws ClassCastException.
        globalFunction = (GlobalFunction) getApplicationContext();
        jsonParser = new JSONParser();
        // Requires the launching intent to carry extras; the "respon" string, null if absent, is
        // sent unchanged.
        pesan = getIntent().getExtras().getString("respon");

        connectToServer conect = new connectToServer();
        conect.execute();
    }


    /**
     * Sends the request off the main thread. json is written in doInBackground and read again in
     * onPostExecute on the main thread.
     */
    private class connectToServer extends AsyncTask<String, String, String> {

        JSONObject json = null;
        String rc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject object = new JSONObject();

            try {
                object.put("txn-type","C04");
                object.put("start-latitude", pesan);
                object.put("imei", globalFunction.getDeviceID(globalFunction.getContext()));
                json = jsonParser.getJSONFromUrl(object,"reqStart");

                // If building the request or reading rc throws JSONException, the error is only
                // logged and rc stays null, which is what gets returned.
                rc  = json.getString("rc");
            }
            catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {
            // Only the returned code is logged here; the branches below read rc from json again.
            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                if(json.getString("rc").equals("R05"))
                {
                }
                else if(json.getString("rc").equals("R07"))
                {
                }
                else if(json.getString("rc").equals("R08"))
                {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
            catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}
