/*
 * Shows the driver a map with a route line between a customer point and the taxi's point, both
 * first read from the launching intent's extras, and reports the ride's progress to the server.
 * AsyncTaskDirection fetches the route on a background thread into listDirections, and
 * gambarDirection draws it with two markers on the UI thread. After the first route arrives, a
 * 4-second timer in cekGPSBerkala updates the distance and time labels and queues new routes.
 * updatePos posts the GPS position and, on success, schedules itself again. Two sliders then drive
 * a fixed chain of calls: setArrivedTaxi, then setTaxiEmpty, then a rating dialog, then rateCust.
 */
package id.co.lormelia.taxi.Driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.R;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONHelper;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LokasiPenjemputanDriver extends FragmentActivity implements SeekBar.OnSeekBarChangeListener, GoogleMap.OnMyLocationChangeListener, LocationListener {


    Activity activity;
    private GoogleMap googleMap;
    /**
     * Starts as the taxi position from the extras. It is overwritten with GPSTracker readings
     * whenever a position report gets rc "00", so the timers and routes follow the live position.
     */
    private double taxi_lat;
    private double taxi_long;
    /**
     * Holds the pickup point until setArrivedTaxi answers "ST02". From then on it holds the trip's
     * end point, so later distances and routes measure to the destination.
     */
    private double cus_lat;
    private double cus_long;
    private String id_order;
    private String lokasi;
    private String no_telpon;
    private JSONHelper json;
    /**
     * Base of the directions query. AsyncTaskDirection appends origin, destination, sensor and
     * units parameters to it.
     */
    private final String URL = "http://maps.googleapis.com/maps/api/directions/json?";
    /**
     * Written on the AsyncTask background thread in doInBackground and read on the UI thread in
     * gambarDirection. This works because onPostExecute runs only after doInBackground has
     * returned.
     */
    private List<LatLng> listDirections;
    private LatLng Taxi;
    private LatLng Cus;
    PolylineOptions lineOptions;
    private GPSTracker gps;
    GlobalFunction globalFunction;
    //interface untuk mengirim data dari server ke dalam program dengan bentuk json
    JSONParser jsonParser = null;
    /**
     * Decides in AsyncTaskDirection.onPostExecute whether a finished route also starts the
     * periodic timer ("firstRefresh") or only redraws ("refresh"). cekGPSBerkala sets it to
     * "refresh" on each tick.
     */
    private String state = "firstRefresh";

    ImageButton btnCall;
    ImageButton btnSms;
    ImageButton btnBack;

    /**
     * Holds the two markers drawn last, so drawMarker can build camera bounds from their
     * positions.
     */
    ArrayList<Marker> markers = new ArrayList<Marker>();

    private String nama;
    private String phone;
    SeekBar sb;
    SeekBar sb2;
    Location mCurrentLocation;

    /**
     * The map is set up before the extras are read. updatePos only schedules a timer that first
     * fires after 5 seconds, so the coordinates are in place by the time it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lokasi_penjemputan_driver);

        jsonParser = new JSONParser();
        json = new JSONHelper();
        globalFunction = (GlobalFunction) getApplicationContext();
        gps = new GPSTracker(this);

        setUpMapIfNeeded();

        final Bundle bundle = getIntent().getExtras();

        updatePos();

        //extras
        taxi_lat = bundle.getDouble("taxi-lat");
        taxi_long = bundle.getDouble("taxi-long");
        cus_lat = bundle.getDouble("cus-lat");
        cus_long = bundle.getDouble("cus-long");
        id_order = bundle.getString("id-order");
        no_telpon = bundle.getString("phone");
        // drawMarker compares this string to pick the taxi icon, so it must be set before the
        // first route finishes drawing.
        taxiCompany = bundle.getString("company");

        tvALamat = (TextView) findViewById(R.id.tvAlamatLokasi);
        tvALamat.setText(bundle.getString("customer-location"));

        lokasi = bundle.getString("customer-location");
        phone = bundle.getString("phone");
        nama = bundle.getString("name");

        tvWaktu = (TextView) findViewById(R.id.tvWaktu);
        tvJarak = (TextView) findViewById(R.id.tvJarak);
        tvLokasi = (TextView) findViewById(R.id.tvLokasi);

        // The first AsyncTaskDirection reads Taxi and Cus in its background step, so both must be
        // built before the task starts two lines below.
        Taxi = new LatLng(taxi_lat, taxi_long);
        Cus = new LatLng(cus_lat, cus_long);

        state = "firstRefresh";
        new AsyncTaskDirection().execute();

        // Sets up both sliders and sliderText. Only sb2, the arrival slider, stays visible at
        // first.
        Initialization();

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        btnCall = (ImageButton) findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is put after "tel: " in the URI. Only ActivityNotFoundException is
                // caught, and it shows a toast.
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(Uri.parse("tel: " + no_telpon));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "yourActivity is not founded", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSms = (ImageButton) findViewById(R.id.btnsms);
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "address" extra fills in the recipient in the messaging app that handles
                // this MIME type.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", no_telpon);
                startActivity(sendIntent);
            }
        });

        btnBack = (ImageButton) findViewById(R.id.btnBackpenjemputan);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on every extra this screen received, with the current values of its
                // fields, so Penjemputan can build itself again. Once setArrivedTaxi has answered
                // "ST02", cus-lat and cus-long hold the end point and no longer the pickup point.
                Intent i = new Intent(LokasiPenjemputanDriver.this, Penjemputan.class);
                i.putExtra("taxi-lat", taxi_lat);
                i.putExtra("taxi-long", taxi_long);
                i.putExtra("cus-lat", cus_lat);
                i.putExtra("cus-long", cus_long);
                i.putExtra("id-order", id_order);
                i.putExtra("customer-location", lokasi);
                i.putExtra("phone", phone);
                i.putExtra("name", nama);
                i.putExtra("company", taxiCompany);
                startActivity(i);
                finish();
            }
        });
    }

    private ProgressDialog pDialog;
    TextView sliderText;

    /**
     * sb is handled by this activity's own SeekBar callbacks and starts hidden. sb2 gets its own
     * anonymous listener, so the same gesture rules trigger different requests depending on which
     * slider is showing.
     */
    private void Initialization() {

        sb = (SeekBar) findViewById(R.id.myseek);
        sb.setOnSeekBarChangeListener(this);

        sb2 = (SeekBar) findViewById(R.id.myseek2);
        // Handler for the arrival slider. A completed slide sends the setArrivedTaxi request
        // through connectToserver3.
        sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Past 95 percent the thumb drawable is swapped. Nothing swaps it back when the
                // slider snaps to 0.
                if (progress > 95) {
                    seekBar.setThumb(getResources().getDrawable(R.drawable.slider_icon));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                sliderText.setVisibility(View.VISIBLE);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

                // Releasing below 80 counts as cancelled and snaps back to 0. Releasing at 80 or
                // more snaps to 100 and sends the request, so a release at 85 sends it but one at
                // 79 does not.
                if (seekBar.getProgress() < 80) {
                    seekBar.setProgress(0);
                    sliderText.setVisibility(View.VISIBLE);
                    sliderText.setText("Sampai di lokasi tujuan");
                } else {
                    seekBar.setProgress(100);
                    new connectToserver3().execute();
                }
            }
        });
        // The listener above only reads sliderText on touch, so assigning it after registration
        // is fine as long as it happens in this method.
        sliderText = (TextView) findViewById(R.id.slider_text);
        // The finish slider stays hidden until connectToserver3 gets rc "ST02" or "R01".
        sb.setVisibility(View.GONE);
    }

    TextView tvJarak;
    TextView tvWaktu;
    TextView tvLokasi;

    /**
     * Started only from the first finished AsyncTaskDirection, so one timer exists per first
     * route. Each tick runs on the UI thread because it touches views and starts AsyncTasks.
     */
    private void cekGPSBerkala() {

        final Timer timer = new Timer();
        // First tick after 100 ms, then every 4000 ms until isFinishing reports true.
        timer.schedule(new TimerTask() {
            boolean statusCek = true;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen is gone: stop ticking.
                        if (isFinishing()) {
                            timer.cancel();
                            return;
                        }
                        // Rebuilt from taxi_lat and taxi_long on each tick, so positions saved by
                        // connectToserver2 reach the next route request.
                        Taxi = new LatLng(taxi_lat, taxi_long);
                        double jarak;
                        jarak = CalculationByDistance(new LatLng(cus_lat, cus_long), new LatLng(taxi_lat, taxi_long));
                        // Distances under 1 km are shown in whole meters, truncated. For example,
                        // 0.4567 km becomes "456 meter", and 2.345 km becomes "2.35 km" through
                        // %.2f in the default locale.
                        if (jarak < 1) {
                            int jrk = (int) (jarak * 1000); //dalam meter
                            tvJarak.setText(String.valueOf(jrk) + " meter");
                        } else {
                            tvJarak.setText(String.format("%.2f", jarak) + " km");
                        }

                        // The time assumes a steady 20 km/h. For example, 3.5 km gives 0.175 h,
                        // which is 10.5 minutes and truncates to 10, shown as "10 min".
                        double waktu = jarak / 20;
                        int wktHsl = (int) (waktu * 60);
                        String wktuShow;
                        // Under an hour the time is shown in minutes, and a truncated 0 is shown
                        // as "1 min". At 120 minutes or more, whole hours show as "2 jam", and
                        // leftover minutes are added after the hour text.
                        if (wktHsl < 60) {
                            wktuShow = String.valueOf(wktHsl) + " min";
                            if (wktHsl == 0) {
                                wktuShow = "1 min";
                            }
                        } else {
                            if (wktHsl % 60 == 0) {
                                wktuShow = String.valueOf(wktHsl / 60) + " jam";
                            } else {
                                wktuShow = String.valueOf(wktHsl / 60) + " jam";
                                wktuShow = wktuShow + String.valueOf(wktHsl % 60) + " min";
                            }
                        }

                        tvWaktu.setText(wktuShow);
                        state = "refresh";
                        // Each tick queues another route request. AsyncTask.execute runs tasks one
                        // after another, so slow responses pile up behind each other rather than
                        // running in parallel.
                        new AsyncTaskDirection().execute();

                        if (statusCek == false) {
                            timer.cancel();
                        }
                    }
                });
            }
        }, 100, 4000);
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km. For example,
     * two points 0.01 degrees of latitude apart give dLat ≈ 0.0001745 rad, so c ≈ 0.0001745 and
     * the result ≈ 1.11 km.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle in radians. asin of sqrt(a) keeps it between 0 and π for a
        // between 0 and 1.
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        // The "####" pattern rounds to a whole-number string with no grouping, which
        // Integer.valueOf can parse. These values only feed the log line, and the returned value
        // is computed again below.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        return Radius * c;
    }


    /**
     * getMap can return null while the fragment's map is not ready. In that case setUpMap is
     * skipped, and gambarDirection calls this again before each draw.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (googleMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapJemputdriver)).getMap();
            // Check if we were successful in obtaining the map.
            if (googleMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Registers this activity for my-location changes. That callback is empty, so only the blue
     * dot and the one-time camera move come from here.
     */
    private void setUpMap() {

        googleMap.setMyLocationEnabled(true);

        googleMap.setOnMyLocationChangeListener(this);
        moveToMyLocation();
    }

    private void moveToMyLocation() {
        //Getting LocationManager object from System Service LOCATION_SERVICE
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        //creating a criteria object to retrieve provider
        Criteria criteria = new Criteria();

        // If neither fine nor coarse location permission is granted, the camera simply stays where
        // it is.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // getBestProvider with enabledOnly false can return a disabled provider. Its last known
        // location may be null, in which case the camera does not move.
        Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

        if (location != null) {

            // Centers on the last known fix at zoom 13, with a small bearing and tilt.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(13f)
                    .bearing(12f)
                    .tilt(20f)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);

        }
    }

    /**
     * Each time the screen returns, it checks that Play Services is available and shows the
     * library's error dialog with request code 1 if not.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int resCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resCode, this, 1).show();
        }
    }

    /**
     * Required by the LocationListener interface. Taxi positions come from GPSTracker in
     * connectToserver2 instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Called after each route fetch. It redraws everything from scratch, so each call replaces the
     * previous line and markers instead of adding to them.
     */
    public void gambarDirection() {
        // The map may not have been ready in onCreate; without it there is nothing to draw on.
        setUpMapIfNeeded();
        if (googleMap == null) return;
        // clear removes every polyline and marker from the map, which is why drawMarker has to add
        // both markers again.
        googleMap.clear();
        PolylineOptions line = new PolylineOptions().width(5).color(Color.BLUE);

        // Route points are joined in list order into one blue polyline, 5 pixels wide.
        for (int i = 0; i < listDirections.size(); i++) {
            line.add(listDirections.get(i));
        }

        googleMap.addPolyline(line);

        drawMarker();
    }


    /**
     * Adds the customer marker and the taxi marker, then fits the camera to them. Cus and Taxi are
     * read through their coordinate fields here, not through the LatLng fields.
     */
    public void drawMarker() {

        // Empties the list of markers from the last draw. Those markers are already off the map
        // after clear, and the list must only hold the two new ones before the bounds are built.
        markers.removeAll(markers);

        LatLng latLng = new LatLng(cus_lat, cus_long);
        Marker m = googleMap.addMarker(new MarkerOptions().position(latLng)
                .title(" your Location ")
                .snippet("")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.maker)));
        m.setDraggable(true);
        markers.add(m);
        // The icon depends on the company string from the extras: "RR" and "HH" each have their
        // own drawable, and any other value leaves the id at 0.
        int taxiIcon = 0;
        if (taxiCompany.equals("RR")) {
            taxiIcon = R.drawable.iconbawah;
        } else if (taxiCompany.equals("HH")) {
            taxiIcon = R.drawable.iconhh;
        }

        LatLng latLng2 = new LatLng(taxi_lat, taxi_long);
        Marker m2 = googleMap.addMarker(new MarkerOptions().position(latLng2)
                .title(" Taxi Location ")
                .snippet("")
                .icon(BitmapDescriptorFactory.fromResource(taxiIcon)));
        m2.setDraggable(true);
        markers.add(m2);


        // Bounds cover exactly the two marker positions, with a 40-pixel inset so neither marker
        // sits on the map edge.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        int padding = 40; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMap.setMyLocationEnabled(true);
        // newLatLngBounds animations throw if the map view has not been laid out yet. Any
        // exception is swallowed, and the camera keeps its current position.
        try {
            googleMap.animateCamera(cu);
        } catch (Exception e) {
        }
    }


    /**
     * Fetches route points on the background thread and draws them on the UI thread. It is started
     * from onCreate, from each cekGPSBerkala tick and from each updatePos firing.
     */
    private class AsyncTaskDirection extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Origin is Cus: the pickup point, then the trip destination once arrival is
            // confirmed. Destination is the current Taxi position.
            String uri = URL
                    + "origin=" + Cus.latitude + "," + Cus.longitude
                    + "&destination=" + Taxi.latitude + "," + Taxi.longitude
                    + "&sensor=true&units=metric";

            // JSONHelper turns the directions response into a list of LatLng points for
            // gambarDirection.
            JSONObject jObject = json.getJSONFromURL(uri);
            listDirections = json.getDirection(jObject);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only the first completed route starts the 4-second timer. Later completions arrive
            // with state "refresh" and only redraw.
            if (state.equals("firstRefresh")) {
                gambarDirection();
                cekGPSBerkala();
            } else if (state.equals("refresh")) {
                gambarDirection();
            }
        }
    }

    /**
     * Sends the finish-ride request to the "setTaxiEmpty" endpoint, with the order id and the
     * device id from GlobalFunction. It is started when the sb slider is released at 80 or more.
     */
    private class connectToserver extends AsyncTask<String, String, String> {
        String rc;
        JSONObject json = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * The txn-type and status codes are fixed values sent as they are. rc takes
         * "status-driver" from the reply, and it stays null if building or parsing the JSON
         * throws.
         */
        protected String doInBackground(String... args) {

            JSONObject object = new JSONObject();
            try {
                object.put("txn-type", "T04");
                object.put("status", "ST01");
                object.put("id-order", id_order);
                object.put("imei", globalFunction.getDeviceID(globalFunction.getContext()));

                // JSONParser posts the object to the named endpoint and returns the parsed reply.
                // This call blocks, which is why it runs in doInBackground.
                json = jsonParser.getJSONFromUrl(object, "setTaxiEmpty");

                rc = json.getString("status-driver");

            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }

            return rc;

        }

        /**
         * strRspCode is only logged, and the decision reads the stored reply object again.
         */
        protected void onPostExecute(final String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // Stores the driver details from the reply so connectToserver4 can pass them to
                // initTaxi once the rating is accepted. Then it opens the rating dialog.
                if (json.getString("status-driver").equals("ST01")) {
                    nameDriver = json.getString("name-driver");
                    noPolisiDriver = json.getString("police-number");
                    numberTaxi = json.getString("number-taxi");
                    statusDriver = json.getString("status-driver");

                    ratingBar();

                }else if(json.getString("rc").equals("R34")){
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

    RelativeLayout relativeLayout;
    /**
     * Reports the GPSTracker position to "repeatUpdateTaxi". Each updatePos firing starts one of
     * these, and a success starts the next firing, so the reports form a chain roughly 5 seconds
     * apart.
     */
    private class connectToserver2 extends AsyncTask<String, String, String> {
        String rc;
        JSONObject json = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Latitude and longitude are read from GPSTracker at send time. Txn-type "T05" and the
         * device id go with them.
         */
        protected String doInBackground(String... args) {

            JSONObject object = new JSONObject();
            try {
                object.put("taxi-latitude", gps.getLatitude());
                object.put("taxi-longitude", gps.getLongitude());
                object.put("txn-type", "T05");
                object.put("imei", globalFunction.getDeviceID(globalFunction.getContext()));
                // The reply's "status-driver" becomes the logged result, while onPostExecute
                // branches on "rc".
                json = jsonParser.getJSONFromUrl(object, "repeatUpdateTaxi");
                rc = json.getString("status-driver");

            } catch (JSONException e) {

                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }

            return rc;

        }

        /**
         * rc "00" keeps the chain going, and rc "01" ends it with a toast. Any other rc, or a
         * JSONException, also ends the chain, because no new updatePos is scheduled.
         */
        protected void onPostExecute(final String strRspCode) {
            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // On success the GPS position is copied into taxi_lat and taxi_long, which the
                // 4-second timer and the next route request pick up.
                if (json.getString("rc").equals("00")) {
                    taxi_lat = gps.getLatitude();
                    taxi_long = gps.getLongitude();

                    // Schedules the next report and route 5 seconds from now, replacing the timer
                    // field.
                    updatePos();

                } else if (json.getString("rc").equals("01")) {
                    // The position report failed, and no further report is scheduled from this
                    // branch.
                    Toast.makeText(getApplicationContext(), "Gagal update posisi", Toast.LENGTH_LONG).show();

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

    TextView tvALamat;
    /**
     * Sends the arrival request to "setArrivedTaxi" when the sb2 slider is released at 80 or more.
     * The reply switches the screen from the arrival slider to the finish slider.
     */
    private class connectToserver3 extends AsyncTask<String, String, String> {
        String rc;
        JSONObject json = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Sends txn-type "T06", status "ST02", the order id and the device id. rc stays null if
         * the request or the parsing throws.
         */
        protected String doInBackground(String... args) {

            JSONObject object = new JSONObject();
            try {
                object.put("txn-type", "T06");
                object.put("status", "ST02");
                object.put("id-order", id_order);
                object.put("imei", globalFunction.getDeviceID(globalFunction.getContext()));
                // The reply is stored in the task's own json field and shadows the activity's
                // JSONHelper of the same name inside this class.
                json = jsonParser.getJSONFromUrl(object, "setArrivedTaxi");

                rc = json.getString("status-driver");

            } catch (JSONException e) {

                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }

            return rc;

        }

        /**
         * Both branches below swap sb2 for sb and restyle the layout. They differ only in whether
         * the target point moves.
         */
        protected void onPostExecute(final String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // With rc "ST02", the reply's end location replaces the customer point in cus_lat,
                // cus_long and Cus, and the address label shows it. From then on, distances, times
                // and routes are measured to the trip's end.
                if (json.getString("rc").equals("ST02")) {
                    sb.setVisibility(View.VISIBLE);
                    sb.setBackground(getResources().getDrawable(R.drawable.rounded));
                    sliderText.setText("Slide jika selesai mengantar");
                    sb2.setVisibility(View.GONE);
                    relativeLayout.setBackground(getResources().getDrawable(R.drawable.rounded));
                    tvALamat.setText(json.getString("end-location"));

                    // getDouble throws JSONException if a key is missing. The catch below then
                    // leaves the point and the labels half updated.
                    cus_lat = json.getDouble("end-latitude");
                    cus_long = json.getDouble("end-longitude");
                    Cus = new LatLng(cus_lat, cus_long);
                    tvLokasi.setText("Lokasi Tujuan : ");
                    // Starts a new report and route cycle, so the route to the new end point is
                    // drawn after the next 5-second delay.
                    updatePos();

                } else if (json.getString("rc").equals("R01")) {
                    // With rc "R01", only the slider swap and styling happen. The target point
                    // stays at the pickup location.
                    sb.setVisibility(View.VISIBLE);
                    sb.setBackground(getResources().getDrawable(R.drawable.rounded));
                    sliderText.setText("Slide jika selesai mengantar");
                    sb2.setVisibility(View.GONE);
                    relativeLayout.setBackground(getResources().getDrawable(R.drawable.rounded));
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

    /**
     * Shared SeekBar callbacks for sb. They swap the thumb past 95 percent, just like sb2's
     * listener does.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress > 95) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.slider_icon));
        }
    }

    /**
     * Unlike sb2's listener, which shows the label, this hides the label while the finish slider
     * is being dragged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        sliderText.setVisibility(View.INVISIBLE);
    }

    /**
     * The same 80 percent threshold as the arrival slider. A completed slide here sends the
     * setTaxiEmpty request through connectToserver.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (seekBar.getProgress() < 80) {
            seekBar.setProgress(0);
            sliderText.setVisibility(View.VISIBLE);
            sliderText.setText("Sampai di lokasi tujuan");
        } else {
            seekBar.setProgress(100);
            new connectToserver().execute();
        }
    }

    /**
     * Sends the chosen rating to "rateCust" with txn-type "C07" and the order id. Unlike the other
     * requests, it sends no device id.
     */
    private class connectToserver4 extends AsyncTask<String, String, String> {
        String rc;
        JSONObject json = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * The rating is read from the dialog's TextView, which the rating bar listener fills. The
         * TextView is read on this background thread.
         */
        protected String doInBackground(String... args) {

            JSONObject object = new JSONObject();
            try {
                object.put("txn-type", "C07");
                // For example, a four-star choice sends "4.0", the text set by
                // String.valueOf(rating).
                object.put("rate", textView.getText().toString());
                object.put("id-order", id_order);
                json = jsonParser.getJSONFromUrl(object, "rateCust");
                rc = json.getString("rc");

            } catch (JSONException e) {

                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }

            return rc;

        }

        /**
         * Only rc "R00" leaves this screen. Any other reply keeps the activity open with the
         * dialog already dismissed.
         */
        protected void onPostExecute(final String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // Starts initTaxi with the driver details saved by connectToserver, then finishes
                // this activity.
                if (json.getString("rc").equals("R00")) {

                    Intent i = new Intent(LokasiPenjemputanDriver.this, initTaxi.class);
                    i.putExtra("namaDriver", nameDriver);
                    i.putExtra("nopol", noPolisiDriver);
                    i.putExtra("numberTaxi", numberTaxi);
                    i.putExtra("status", statusDriver);
                    startActivity(i);
                    finish();
                    // Ends the whole process right after the new activity is started and this one
                    // is finished.
                    System.exit(0);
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

    /**
     * Required by OnMyLocationChangeListener and registered in setUpMap, but it does nothing.
     */
    @Override
    public void onMyLocationChange(Location location) {

    }

    /**
     * Reassigned by every updatePos call, so it only refers to the most recently scheduled
     * one-shot timer.
     */
    Timer timer;
    /**
     * These four fields are filled from the setTaxiEmpty reply and passed on to initTaxi after a
     * successful rating.
     */
    private String nameDriver;
    private String noPolisiDriver;
    private String numberTaxi;
    private String statusDriver;
    private String taxiCompany;


    RatingBar ratingBar;
    TextView textView;
    EditText editText;
    Toolbar toolbar;

    /**
     * Builds the rating dialog. ratingBar, textView and editText are stored in fields so
     * connectToserver4 can read the chosen value after the dialog is gone.
     */
    public void ratingBar() {

        final Dialog dialog = new Dialog(LokasiPenjemputanDriver.this);
        dialog.setContentView(R.layout.ratingbar);
        dialog.setTitle("Rating Customer");
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar2);
        textView = (TextView) dialog.findViewById(R.id.tvRating);
        editText = (EditText) dialog.findViewById(R.id.tVratingBar);

        Button btnRating = (Button) dialog.findViewById(R.id.btnRating);

        // Mirrors each rating change into textView as a float string, and connectToserver4 sends
        // that text.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                textView.setText(String.valueOf(rating));
            }
        });

        // The request starts before the dialog is cancelled. The task reads textView, which is
        // still set in its field after cancel.
        btnRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new connectToserver4().execute();

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Schedules a single run 5 seconds later, with no repeat. The next run is scheduled only by a
     * successful position report in connectToserver2.
     */
    public void updatePos() {

        timer = new Timer();
        // The Timer thread cannot touch views or start AsyncTasks safely, so the work is posted to
        // the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen is gone: no more reports or routes.
                        if (isFinishing()) return;
                        // Queues a position report and a route refresh together. Because
                        // AsyncTask.execute runs tasks serially, the route request runs after the
                        // report's network call.
                        new connectToserver2().execute();
                        new AsyncTaskDirection().execute();
                    }
                });
            }
        }, 5000);
    }


    /**
     * Empty override, so the system back press does nothing. Leaving goes through btnBack, which
     * opens Penjemputan with the current extras, or through the rating chain.
     */
    @Override
    public void onBackPressed() {

    }
}
