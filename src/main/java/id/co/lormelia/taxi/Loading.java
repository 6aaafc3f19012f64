/*
 * Start-up screen that chooses where the app goes next. onCreate reads the GPS position once, asks
 * the user to enable GPS if that provider is off, and checks the network. When connected, a timer
 * calls inputData after one second. inputData sends an initUser request with the position and
 * device ID, and the reply code picks the next screen: Login, Taxi_Map, DirectionTaxi or a rating
 * dialog. The rating dialog sends the score for the order id from that reply, and on success the
 * initUser request is repeated. When offline, a dialog offers the system settings, and onResume
 * checks again on return.
 */
package id.co.lormelia.taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import id.co.lormelia.taxi.Model.ConectionDetector;
import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Loading extends Activity{
    /**
     * Becomes true once goToSettingNetwork shows its dialog. Later offline paths use it to dismiss
     * that dialog before building a new one, so two dialogs are not stacked.
     */
    private boolean isShown = false;
    AlertDialog.Builder dialog;
    AlertDialog alertDialog;
    private GPSTracker gps;
    /**
     * Read once in onCreate; every initUser request sends these stored values.
     */
    double latitude, longitude;
    LatLng currentLocation;
    /**
     * Set from the id-order of an R13 reply and sent with the rating by connectToserver2.
     */
    private String id_order;
    LocationManager locationManager;
    RatingBar ratingBar;
    TextView textView;
    EditText editText;
    private ConectionDetector cd;
    GlobalFunction gF = null;
    JSONParser jsonParser = null;
    /** The pending start-up request; only the latest one is kept. */
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        gF = (GlobalFunction)getApplicationContext();
        jsonParser = new JSONParser();
        gps = new GPSTracker(this);

        gps.canGetLocation();
        this.latitude = gps.getLatitude();
        this.longitude = gps.getLongitude();
        locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // Only the GPS provider is checked. The alert is informational, and start-up continues
        // whether or not the user enables it.
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            showGPSDisabledAlertToUser();
        }

        ConnectivityManager connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connect.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so the null test must
        // come before isConnected.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (connected == true) {
            // Calls inputData once, after 1000 ms, on the main thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {

                public void run() {
                    // TimerTask runs on the Timer's own thread. AsyncTask.execute must be called
                    // on the main thread, so inputData is posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            inputData();
                        }
                    });
                }

            }, 1000);
        } else {
            // Both branches show the settings dialog. The first one also closes the dialog shown
            // earlier.
            if (isShown) {
                alertDialog.dismiss();
                goToSettingNetwork();
            } else
                goToSettingNetwork();
        }
    }
    /**
     * This also runs right after onCreate, so on launch the connectivity check happens twice; the
     * request it schedules replaces the one from onCreate, so it is sent once. It runs again when
     * returning from the settings screens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ConnectivityManager connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connect.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (connected == true) {
            // Cancelling the old Timer drops its pending inputData call before a new one is
            // scheduled.
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {

                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            inputData();
                        }
                    });
                }

            }, 1000);
        } else {
            if (isShown) {
                alertDialog.dismiss();
                goToSettingNetwork();
            } else
                goToSettingNetwork();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending inputData from starting a request, or navigating, after this activity is
        // destroyed.
        if (timer != null) timer.cancel();
    }
    /**
     * The positive button opens the general settings screen. The negative button only closes the
     * dialog, and no retry happens until the next onResume.
     */
    private void goToSettingNetwork() {
        dialog = new AlertDialog.Builder(Loading.this);
        dialog.setMessage("Tidak ada koneksi internet");
        dialog.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Batal",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialog = dialog.create();
        // Only an outside touch is blocked; the dialog stays cancelable, so the back key can still
        // close it.
        alertDialog.setCanceledOnTouchOutside(false);
        isShown = true;
        alertDialog.show();
    }
    /**
     * Not cancelable, so the user must pick a button. The positive button opens the
     * location-source settings.
     */
    private void showGPSDisabledAlertToUser(){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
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
     * A new task object is needed on every call because an AsyncTask instance can be executed only
     * once.
     */
    public void inputData(){
        connectToServer connect = new connectToServer();
        connect.execute();
    }
    /**
     * The rating listener writes the score into textView as text, for example 3.5 stars gives
     * "3.5". That text, not the RatingBar value, is what gets sent as "rate". The dialog cannot be
     * cancelled, so it closes only through its button.
     */
    public void ratingBar(){
        final Dialog dialog = new Dialog(this);
        // The no-title feature must be requested before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ratingbar);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar2);
        textView = (TextView) dialog.findViewById(R.id.tvRating);
        editText = (EditText) dialog.findViewById(R.id.tVratingBar);
        Button button = (Button) dialog.findViewById(R.id.btnRating);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                textView.setText(String.valueOf(rating)
                );
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dialog closes; its background thread reads the
                // feedback and score from the editText and textView fields.
                new connectToserver2().execute();
                dialog.cancel();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    private class connectToserver2 extends AsyncTask<String, String, String> {
        String rc;

        JSONObject json = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject object = new JSONObject();
            try {
                // Body: the free-text feedback, type C07, the score text, and the order id
                // remembered from the R13 reply.
                object.put("feedback",editText.getText().toString());
                object.put("txn-type", "C07");
                object.put("rate", textView.getText().toString());
                object.put("id-order", id_order);
                json = jsonParser.getJSONFromUrl(object, "rateTaxi");
                rc = json.getString("rc");


            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode){
            Log.d("Taxi", "strRspCode" + strRspCode);

            try {
                // On R00 initUser is sent again, so the next screen is chosen from the server's
                // new state. Any other code leaves the user on this screen with the dialog closed.
                if (json.getString("rc").equals("R00")) {
                       inputData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }

    }
    private class connectToServer extends AsyncTask<String, String, String> {
        String rc;

        JSONObject json = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject object = new JSONObject();
            try {
                object.put("txn-type", "C01");
                object.put("latitude", latitude);
                object.put("longitude", longitude);
                object.put("imei",gF.getDeviceID(gF.getContext()));
                json = jsonParser.getJSONFromUrl(object, "initUser");
                rc = json.getString("rc");


            } catch (JSONException e) {
                Log.d("Taxi", "Error object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode){
            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // Each reply code leads to one action. R01, R02 and R41 go to Login. R00 goes to
                // Taxi_Map. R11 and R12 go to DirectionTaxi. R13 opens the rating dialog, and R20
                // repeats the GPS prompt. Any other code leaves the loading screen as it is.
                if (json.getString("rc").equals("R01")) {
                    Intent i = new Intent(getApplicationContext(), Login.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                    startActivity(i);
                } else if (json.getString("rc").equals("R02")){
                    Intent i = new Intent(getApplicationContext(), Login.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                    startActivity(i);
                } else if (json.getString("rc").equals("R00")){
                    // Passes an empty "respon" extra, the ad unit id from id-admob, and the
                    // username.
                    Intent i = new Intent(getApplicationContext(), Taxi_Map.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("respon", "");
                    i.putExtra("iklan", json.getString("id-admob"));
                    i.putExtra("username",json.getString("username"));
                    finish();
                    startActivity(i);
                }else if (json.getString("rc").equals("R11")){
                    // R11 and R12 pass the same extras: the taxi and customer coordinates as
                    // doubles, the order id, and the driver's phone, name, company, taxi and
                    // police numbers and picture URL. If any key is missing, the exception is
                    // caught below and no screen is started.
                    Intent i = new Intent(getApplicationContext(),DirectionTaxi.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("taxi-lat",json.getDouble("taxi-latitude"));
                    i.putExtra("taxi-long",json.getDouble("taxi-longitude"));
                    i.putExtra("cus-lat",json.getDouble("customer-latitude"));
                    i.putExtra("cus-long",json.getDouble("customer-longitude"));
                    i.putExtra("id-order",json.getString("id-order"));
                    i.putExtra("phone",json.getString("phone"));
                    i.putExtra("nama",json.getString("name-driver"));
                    i.putExtra("company",json.getString("taxi-company"));
                    i.putExtra("numberTaxi",json.getString("number-taxi"));
                    i.putExtra("policeNumber",json.getString("police-number"));
                    i.putExtra("url",json.getString("url-picture"));
                    finish();
                    startActivity(i);
                }else if (json.getString("rc").equals("R13")){
                    // This branch is the only one that stays on this activity. It keeps the order
                    // id for connectToserver2 and asks for a rating.
                    id_order = json.getString("id-order");
                    ratingBar();
                }else if (json.getString("rc").equals("R12")){
                    Intent i = new Intent(getApplicationContext(),DirectionTaxi.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("taxi-lat",json.getDouble("taxi-latitude"));
                    i.putExtra("taxi-long",json.getDouble("taxi-longitude"));
                    i.putExtra("cus-lat",json.getDouble("customer-latitude"));
                    i.putExtra("cus-long",json.getDouble("customer-longitude"));
                    i.putExtra("id-order",json.getString("id-order"));
                    i.putExtra("phone",json.getString("phone"));
                    i.putExtra("nama",json.getString("name-driver"));
                    i.putExtra("company",json.getString("taxi-company"));
                    i.putExtra("numberTaxi",json.getString("number-taxi"));
                    i.putExtra("policeNumber",json.getString("police-number"));
                    i.putExtra("url",json.getString("url-picture"));
                    finish();
                    startActivity(i);
                }
                else if (json.getString("rc").equals("R41")){
                    Intent i = new Intent(Loading.this, Login.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }else if (json.getString("rc").equals("R20")){
                    showGPSDisabledAlertToUser();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}
