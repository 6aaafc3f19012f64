/*
 * Startup screen for the driver side. It goes fullscreen, reads the device ID and a GPS fix, and
 * offers to open location settings if the GPS provider is off. One second later it posts a T01
 * request to "initTaxi" with the latitude, longitude and device ID. The server's rc code picks the
 * next screen: R30, R31 and R32 open initTaxi with driver details, nothing extra, or the whole
 * reply. R11 opens LokasiPenjemputanDriver with positions and order details, and R40 shows a
 * dialog asking for the device ID to be registered.
 */
package id.co.lormelia.taxi.Driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.R;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingDriver extends Activity {
    /**
     * Device ID read in onCreate and shown in the R40 dialog message.
     */
    String imei;
    GlobalFunction gF = null;
    JSONParser jsonParser = null;
    private GPSTracker gps;
    /**
     * Read once in onCreate; the request reads gps again at send time, so these fields are not the
     * values that get sent.
     */
    double latitude;
    double longitude;
    LatLng currentLocation;
    LocationManager locationManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_driver);
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars; without an immersive flag the system clears these
        // as soon as the user touches the screen.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // Requires the app's Application class to be GlobalFunction or a subclass, otherwise this
        // cast throws ClassCastException.
        gF = (GlobalFunction) getApplicationContext();
        imei = gF.getDeviceID(gF.getContext());
        jsonParser = new JSONParser();
        gps = new GPSTracker(this);
        gps.canGetLocation();
        latitude = gps.getLatitude();
        longitude = gps.getLongitude();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. If it is off, the dialog appears, but the timed
        // request below is still scheduled and runs with whatever coordinates gps returns.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            showGPSDisabledAlertToUser();
        }

        // Waits 1000 ms before sending. The TimerTask runs on the Timer's own thread, so the
        // request is started on the main thread, unless this screen has been closed by then.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) inputData();
                    }
                });
            }
        }, 1000);
    }

    /**
     * The dialog cannot be dismissed with the back button. The positive button opens the system
     * location-settings screen over this one, and Cancel only closes the dialog. Neither choice
     * stops the pending request.
     */
    private void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Goto Settings Page To Enable GPS",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Creates a new task on every call, because an AsyncTask instance can be executed only once.
     */
    public void inputData(){
        connectToServer connect = new connectToServer();
        connect.execute();
    }
    /**
     * Shown for rc R40 and cannot be dismissed with the back button; both buttons finish this
     * screen, leaving the device ID in the message as the only output.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Imei klarifikasi");
        builder.setMessage("Tolong daftarkan imei ini ke admin company anda,\ndengan imei : " + imei);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.show();
    }

    /**
     * Posts the T01 request off the main thread, then routes by the reply in onPostExecute on the
     * main thread; json is shared between the two methods.
     */
    private class connectToServer extends AsyncTask<String, String, String> {

        /**
         * Stays null if an exception occurs before getJSONFromUrl returns.
         */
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
                object.put("txn-type","T01");
                // Coordinates are read from gps at send time, about one second after onCreate, not
                // from the fields set there.
                object.put("latitude", gps.getLatitude());
                object.put("longitude", gps.getLongitude());
                object.put("imei", gF.getDeviceID(gF.getContext()));
                json = jsonParser.getJSONFromUrl(object,"initTaxi");

                // A JSONException here or while building the request is only logged, leaving rc
                // null, which is then passed to onPostExecute.
                rc  = json.getString("rc");
            }
            catch (JSONException e) {
                Log.d("Taxi", "Error object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {
            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // Each branch reads rc from json again instead of using strRspCode. A code not
                // listed here starts no screen, and this one stays open.
                if(json.getString("rc").equals("R30"))
                {
                    // R30 passes driver details to initTaxi. If any of the four keys is missing,
                    // getString throws JSONException, which is caught below, so nothing is started
                    // and this screen stays open.
                    Intent i = new Intent(getApplicationContext(), initTaxi.class);
                    i.putExtra("namaDriver",json.getString("name-driver"));
                    i.putExtra("nopol",json.getString("police-number"));
                    i.putExtra("numberTaxi",json.getString("number-taxi"));
                    i.putExtra("status",json.getString("status-driver"));
                    // finish() comes before startActivity, so this screen is removed from the back
                    // stack and pressing back on the next screen does not return here.
                    finish();
                    startActivity(i);

                }
                else if(json.getString("rc").equals("R31"))
                {
                    // R31 opens initTaxi with no extras at all.
                    Intent i = new Intent(getApplicationContext(), initTaxi.class);
                    finish();
                    startActivity(i);

                }
                else if(json.getString("rc").equals("R32"))
                {
                    Intent i = new Intent(getApplicationContext(), initTaxi.class);
                    // R32 passes the entire reply as one JSON string under "respon", for the next
                    // screen to parse itself.
                    i.putExtra("respon", json.toString());
                    finish();
                    startActivity(i);

                }else if(json.getString("rc").equals("R11"))
                {
                    // R11 opens the pickup screen. getDouble also accepts numeric strings but
                    // throws JSONException for missing or non-numeric values, so one bad field
                    // cancels the whole navigation.
                    Intent i = new Intent(getApplicationContext(), LokasiPenjemputanDriver.class);

                    i.putExtra("taxi-lat", json.getDouble("taxi-latitude"));
                    i.putExtra("taxi-long", json.getDouble("taxi-longitude"));
                    i.putExtra("cus-lat", json.getDouble("customer-latitude"));
                    i.putExtra("cus-long", json.getDouble("customer-longitude"));
                    i.putExtra("id-order", json.getString("id-order"));
                    i.putExtra("phone", json.getString("phone"));
                    i.putExtra("company", json.getString("taxi-company"));
                    finish();
                    startActivity(i);

                } else if(json.getString("rc").equals("R40"))
                {
                    // R40 keeps this screen open until a dialog button finishes it.
                    showDialog();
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
