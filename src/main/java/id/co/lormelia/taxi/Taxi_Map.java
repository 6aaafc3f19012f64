/*
 * Drives the customer's booking screen. onCreate reads one position from GPSTracker and uses it
 * for the map marker and for every later order. onActivityResult stores the destination the place
 * picker returns. A tap on the order button runs connectToServer off the main thread, which posts
 * both points to the server and reacts to its response code. The drawer items either start
 * ChangePasword or swap a fragment into the map's container.
 */
package id.co.lormelia.taxi;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's home screen: the map at the customer's position, the destination chosen with
 * PlacePicker, the order (reqStart, C04) that opens PesanTaxi, and a drawer with the profile,
 * history, favourite fleets and change of password.
 */
public class Taxi_Map extends FragmentActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to tell the place picker's answer apart from
     * other results.
     */
    private int PLACE_PICKER_REQUEST = 1;
    private GoogleMap googleMap;
    private GPSTracker gps;
    /**
     * Taken once in onCreate and not refreshed afterwards; both are 0 when the tracker has no fix
     * yet.
     */
    private double latitude, longitude;
    /**
     * These stay 0, and tujuan stays empty, until a place is picked, and they are sent that way if
     * the customer orders first.
     */
    private double endLatitude, endLongitude;
    private String tujuan = "";
    private TextView tvUsername, tvTujuan;
    private FrameLayout btnTujuan, btnPesan;
    private DrawerLayout drawerLayout;
    InterstitialAd interstitialAd;
    private GlobalFunction globalFunction = null;
    private JSONParser jsonParser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_map);
        // The Application object is cast to GlobalFunction, which supplies the device id sent as
        // imei.
        globalFunction = (GlobalFunction) getApplicationContext();
        jsonParser = new JSONParser();
        gps = new GPSTracker(this);
        // The result is not used; the position below is whatever fix the tracker already had.
        gps.canGetLocation();
        latitude = gps.getLatitude();
        longitude = gps.getLongitude();

        tvUsername = (TextView) findViewById(R.id.tvUsername);
        tvUsername.setText(getIntent().getStringExtra("username"));
        tvTujuan = (TextView) findViewById(R.id.tvTujuan);
        btnTujuan = (FrameLayout) findViewById(R.id.btnTujuan);
        btnTujuan.setOnClickListener(this);
        btnPesan = (FrameLayout) findViewById(R.id.btnPesan);
        btnPesan.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerCustomer);
        findViewById(R.id.ibMenu).setOnClickListener(this);
        findViewById(R.id.menuProfil).setOnClickListener(this);
        findViewById(R.id.menuHistori).setOnClickListener(this);
        findViewById(R.id.menuArmada).setOnClickListener(this);
        findViewById(R.id.menuPassword).setOnClickListener(this);

        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapTaxi)).getMap();
        LatLng latLng = new LatLng(latitude, longitude);
        // Zooms relative to the map's own maximum: with a maximum of 21 the camera opens at 17.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getMaxZoomLevel() - 4));
        googleMap.addMarker(new MarkerOptions().position(latLng).title(" your Location ")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.maker)));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getIntent().getStringExtra("iklan"));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onClick(View v) {
        if (v == btnTujuan) {
            // The picked place comes back through onActivityResult under PLACE_PICKER_REQUEST.
            startActivityForResult(new PlacePicker.IntentBuilder().build(this), PLACE_PICKER_REQUEST);
        } else if (v == btnPesan) {
            // A new task is built for each tap, since an AsyncTask can run only once.
            new connectToServer().execute();
        } else if (v.getId() == R.id.ibMenu) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (v.getId() == R.id.menuPassword) {
            drawerLayout.closeDrawers();
            startActivity(new Intent(this, ChangePasword.class));
        } else {
            Fragment fragment = v.getId() == R.id.menuProfil ? new ListProfile()
                    : v.getId() == R.id.menuHistori ? new histori_taxi() : new ArmadaFavorit();
            // replace drops whatever fragment the container held, so only one drawer page shows at
            // a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.containerTaxiMap, fragment).commit();
            drawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the earlier destination in place.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(data, this);
            // The name comes as a CharSequence; valueOf turns it into the text that is both shown
            // and sent as end-location.
            tujuan = String.valueOf(place.getName());
            endLatitude = place.getLatLng().latitude;
            endLongitude = place.getLatLng().longitude;
            tvTujuan.setText(tujuan);
        }
    }

    /**
     * reqStart (C04): R05 opens PesanTaxi with the list of free taxis, R07 says none is free.
     */
    private class connectToServer extends AsyncTask<String, String, String> {
        /**
         * Written by doInBackground and read by onPostExecute, which the AsyncTask runs afterwards
         * on the main thread.
         */
        JSONObject json = null;
        String rc;

        @Override
        protected String doInBackground(String... params) {
            JSONObject object = new JSONObject();
            try {
                object.put("txn-type", "C04");
                object.put("start-latitude", latitude);
                object.put("start-longitude", longitude);
                // The start is sent both as numbers and as text such as "-7.78, 110.37".
                object.put("start-location", latitude + ", " + longitude);
                object.put("end-latitude", endLatitude);
                object.put("end-longitude", endLongitude);
                object.put("end-location", tujuan);
                object.put("imei", globalFunction.getDeviceID(globalFunction.getContext()));
                // JSONParser answers {"rc":"ERROR"} when the server cannot be reached, so json is
                // set even then.
                json = jsonParser.getJSONFromUrl(object, "reqStart");
                // A reply without rc throws here; rc stays null and the error is only logged.
                rc = json.getString("rc");
            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {
            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // Reads rc again from json rather than using the returned strRspCode; any other
                // code, ERROR included, shows nothing.
                if (json.getString("rc").equals("R05")) {
                    Intent i = new Intent(Taxi_Map.this, PesanTaxi.class);
                    i.putExtra("idResquest", json.getString("id-request"));
                    i.putExtra("Latitude", latitude);
                    i.putExtra("Longitude", longitude);
                    i.putExtra("endLatitude", endLatitude);
                    i.putExtra("endLongitude", endLongitude);
                    // The whole reply goes along as text, so PesanTaxi gets the list of free taxis
                    // without asking the server again.
                    i.putExtra("respon", json.toString());
                    startActivity(i);
                } else if (json.getString("rc").equals("R07")) {
                    Toast.makeText(Taxi_Map.this, "Tidak ada taksi yang tersedia", Toast.LENGTH_LONG).show();
                } else if (json.getString("rc").equals("R08")) {
                    Toast.makeText(Taxi_Map.this, "Lokasi anda tidak diketahui", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A missing rc or id-request ends here with only a stack trace.
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
