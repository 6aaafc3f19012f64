/*
 * Tracks a booked taxi on a map for the customer until the ride ends and the driver is rated.
 * onCreate reads the customer position, taxi position, order id and driver details from the
 * launching intent. It then fetches and draws a Directions route between the two positions and
 * starts a server poll keyed by the order id. Each position reply moves the taxi end of the route,
 * refreshes the distance and time labels in cekGPSBerkala and fetches a fresh route to redraw. An
 * arrival reply posts a notification, and a finish reply stops polling and opens a rating dialog
 * whose accepted submission returns to Taxi_Map.
 */
package id.co.lormelia.taxi;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import id.co.lormelia.taxi.Model.CircleTransform;
import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONHelper;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionTaxi extends FragmentActivity implements GoogleMap.OnMyLocationChangeListener {

    private Button focusBtn;
    /**
     * Base of the Directions request; AsyncTaskDirection appends origin, destination and query
     * options to it.
     */
    private final String URL = "http://maps.googleapis.com/maps/api/directions/json?";
    /**
     * start stays at the customer's position from the intent, while end is rebuilt from
     * desLatitude/desLongitude each time cekGPSBerkala runs, so each route request uses the latest
     * taxi position.
     */
    private LatLng start, end;
    private List<LatLng> listDirections;
    private GoogleMap map;
    GPSTracker gps;
    InterstitialAd interstitialAd;
    ImageButton imageButton, imageButton2;
    RatingBar ratingBar;
    TextView textView;
    EditText editText;
    private ProgressDialog pDialog;
    String taxiCompany;
    private TextView tvLokasi,tvcusJarak,tvcusWaktu,tvNamadriver,tvPhoneDriver,tvnoMobil;
    private JSONHelper json;
    double myLatitude, myLongitude, desLatitude, desLongitude;
    String phone;
    ScheduledExecutorService scheduledExecutorService;
    /**
     * Selects what AsyncTaskDirection does when it finishes: "firstRefresh" draws and then
     * computes the labels, which sets "refresh" so later routes are only redrawn.
     */
    private String state = "firstRefresh";
    String url;
    private String id_order, nama;
    ImageView imageView;
    String distance = "", duration = "";
    private GlobalFunction globalFunction = null;
    private JSONParser jsonParser = null;
    /**
     * Holds the customer and taxi markers that drawMarker just added, so the camera bounds cover
     * exactly those two points.
     */
    ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Extras are read before start and end are built, so the first route request already has both
     * positions; a launching intent without extras makes the bundle null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direction_taxi);
        jsonParser = new JSONParser();
        globalFunction = (GlobalFunction) getApplicationContext();
        json = new JSONHelper();
        gps = new GPSTracker(DirectionTaxi.this);
        setupMapIfNeeded();
        Bundle bundle = getIntent().getExtras();
        myLatitude = bundle.getDouble("cus-lat");
        myLongitude = bundle.getDouble("cus-long");
        desLatitude = bundle.getDouble("taxi-lat");
        desLongitude = bundle.getDouble("taxi-long");
        id_order = bundle.getString("id-order");
        taxiCompany = bundle.getString("company");

        start = new LatLng(myLatitude, myLongitude);
        end = new LatLng(desLatitude, desLongitude);
        state = "firstRefresh";
        // Starts the first route fetch; its completion runs cekGPSBerkala, which in turn queues
        // the second, redraw-only fetch.
        new AsyncTaskDirection().execute();
        tvLokasi = (TextView) findViewById(R.id.tvLokasi);
        tvcusJarak = (TextView) findViewById(R.id.tvcusJarak);
        tvcusWaktu= (TextView) findViewById(R.id.tvcusWaktu);
        tvNamadriver= (TextView) findViewById(R.id.tvNamaDriver);
        tvNamadriver.setText(bundle.getString("nama"));
        tvPhoneDriver= (TextView) findViewById(R.id.tvPhoneDriver);
        tvPhoneDriver.setText(bundle.getString("policeNumber"));
        phone = bundle.getString("phone");
        tvnoMobil= (TextView) findViewById(R.id.tvNomobile);
        tvnoMobil.setText(bundle.getString("numberTaxi"));
        imageView= (ImageView) findViewById(R.id.imageDriver);
        url = bundle.getString("url");
        Picasso.with(this).load(url).transform(new CircleTransform()).into(imageView);
        // This creates interstitialAd, so it must run before requestNewInterstitial loads into it.
        initializeInterstitial();
        requestNewInterstitial();
        imageButton = (ImageButton) findViewById(R.id.btnCallDriver);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v){
                // ACTION_CALL dials the number at once instead of opening the dialer; when no
                // activity handles it, a toast is shown instead.
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(Uri.parse("tel:" + phone));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(),
                            "yourActivity is not founded", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        imageButton2 = (ImageButton) findViewById(R.id.btnSmsDriver);
        imageButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v){
                // The mms-sms type plus the "address" extra opens the messaging screen with the
                // driver's number as recipient.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", phone);
                startActivity(sendIntent);
            }

        });
        // Poll the server for the taxi position every 7 seconds
        scheduledExecutorService = Executors.newScheduledThreadPool(7);
        // The first tick runs at once because the initial delay is 0, and each tick hands the
        // AsyncTask start to the main thread through runOnUiThread.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new connectToserver().execute();
                    }
                });
            }
        }, 0L, 7L, TimeUnit.SECONDS);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This stops further ticks; a poll still under way sends its request but ignores the reply.
        scheduledExecutorService.shutdown();


    }
    /**
     * Creates the interstitial and reloads a new ad whenever one is closed, so another is ready
     * afterwards.
     */
    private void initializeInterstitial() {
        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }

        });
    }
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("devci id").build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Runs after each route fetch in the first state and after each position reply, so the labels
     * follow the latest taxi coordinates. The time is the straight-line distance over 20 km/h,
     * truncated to whole minutes. For example, 0.4 km shows "400 m" and 0.02 h, which is 1.2 and
     * then 1 min; 25 km gives 75 min and shows "1 jam,15 min"; 40 km gives 120 min, which has no
     * remainder and so shows "120 min".
     */
    private void cekGPSBerkala() {

        // Rebuilding end here is what lets the route fetched at the end of this method reach the
        // taxi's new position.
        end = new LatLng(desLatitude, desLongitude);

        double jarak = CalculationByDistance(new LatLng(myLatitude, myLongitude), new LatLng(desLatitude, desLongitude));

        // Below one kilometre the value is shown in whole metres, truncated, so 0.9876 km becomes
        // "987 m"; otherwise two decimals are shown.
        if (jarak < 1) {
            int jrk = (int) (jarak * 1000);
            tvcusJarak.setText(String.valueOf(jrk) + " m");
        } else {
            tvcusJarak.setText(String.format("%.2f", jarak) + " km");
        }
        // Estimated time at an average speed of 20 km/h
        double waktu = (jarak / 20.00);
        int wktHsl = (int) (waktu * 60);

        String wktuShow = "";

        if (wktHsl < 60) {
            wktuShow = String.valueOf(wktHsl) + " min";
            // Distances under about 0.0167 km truncate to zero minutes, so "1 min" is shown
            // instead of "0 min".
            if (wktHsl == 0)
                wktuShow = "1 min";
        } else {

            // Whole hours stay in minutes, so 60 shows "60 min"; other values split into hours and
            // the remaining minutes.
            if (wktHsl % 60 == 0)
                wktuShow = String.valueOf(wktHsl) + " min";
            else {
                wktuShow = String.valueOf(wktHsl / 60) + " jam,";
                wktuShow += String.valueOf(wktHsl % 60) + " min";
            }
        }

        tvcusWaktu.setText(wktuShow);
        // From here on, route fetches only redraw; this stops the first-state completion from
        // calling back into this method in a loop.
        state = "refresh";

        new AsyncTaskDirection().execute();
    }


    /**
     * Haversine great-circle distance in kilometres on a 6371 km sphere. For example, two points
     * 0.009 degrees of latitude apart give dLat ≈ 1.5708e-4 rad and c ≈ 1.5708e-4, so the result
     * is about 1.0007 km.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        // The whole-number values formatted here feed only the log line, and the returned value is
        // the unrounded distance.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        return Radius * c;
    }

    /**
     * Only looks the map up while none is held, so repeated calls from gambarDirection are cheap.
     * The map is configured only when the fragment has one to give.
     */
    private void setupMapIfNeeded() {
        if (map == null) {

            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapsdirections);

            map = supportMapFragment.getMap();

            if (map != null)
                setupMap();
        }
    }

    private void setupMap() {
        map.setOnMyLocationChangeListener(this);
        moveToMyLocation();
    }

    /**
     * With either location permission granted, zooms to level 20 on the last known fix of the best
     * provider. Passing false to getBestProvider also allows disabled providers, so the fix can be
     * null and the camera then stays put.
     */
    private void moveToMyLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            if (location != null)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 20));
        }
    }

    /**
     * When Google Play services is not available, the platform's error dialog is shown with
     * request code 1.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int resCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (resCode != ConnectionResult.SUCCESS)
            GooglePlayServicesUtil.getErrorDialog(resCode, this, 1).show();


    }

    public void gambarDirection() {
        // The map may not have been ready in onCreate; without it there is nothing to draw on.
        setupMapIfNeeded();
        if (map == null) return;
        // Clearing removes the previous polyline and both markers, so each refresh redraws the
        // whole scene from scratch.
        map.clear();

        PolylineOptions line = new PolylineOptions().width(5).color(Color.BLUE);

        for (int i = 0; i < listDirections.size(); i++)
            line.add(listDirections.get(i));

        map.addPolyline(line);

        drawMarker();
    }

    /**
     * Adds a customer marker and a taxi marker, whose icon is chosen by the company code "RR" or
     * "HH". The camera is then fitted to both with 80 px padding. The fit, and turning on the
     * my-location layer, only happen when a location permission is granted.
     */
    public void drawMarker() {

        // Empties the list so that the bounds built below cover only the two markers added in this
        // call.
        markers.removeAll(markers);

        LatLng latLng = new LatLng(myLatitude, myLongitude);

        Marker m = map.addMarker(new MarkerOptions().position(latLng).title(" your Location ").snippet("").icon(BitmapDescriptorFactory.fromResource(R.drawable.maker)));
        m.setDraggable(true);
        markers.add(m);

        int taxiIcon = 0;

        if (taxiCompany.equals("RR")) {
            taxiIcon = R.drawable.iconbawah;
        }else if(taxiCompany.equals("HH")){
            taxiIcon = R.drawable.iconhh;
        }

        latLng = new LatLng(desLatitude, desLongitude);

        m = map.addMarker(new MarkerOptions().position(latLng).title(" Taksi Lokasi ").snippet("").icon(BitmapDescriptorFactory.fromResource(taxiIcon)));
        m.setDraggable(true);
        markers.add(m);


        // A bounds update like this can throw while the map view has not been laid out yet; the
        // catch below then leaves the camera unchanged.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();

        int padding = 80;

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                .PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);

            try {
                map.animateCamera(cu);
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows a dialog that cannot be dismissed by back or by touching outside it. Moving the bar
     * writes the numeric rating into textView, and that text is sent as "rate" together with the
     * typed feedback.
     */
    public void ratingBar(){

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_supir);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBarSupir);
        textView = (TextView) dialog.findViewById(R.id.tvRatingSupir);
        editText = (EditText) dialog.findViewById(R.id.tVratingBarSupir);
        Button button = (Button) dialog.findViewById(R.id.btnRatingSupir);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                textView.setText(String.valueOf(rating));

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is refused while the label holds the prompt text rather than a rating
                // value; otherwise the rating request starts and the dialog closes without waiting
                // for its reply.
                if(textView.getText().toString().equals("Rating anda sangat bearti bagi kami")){
                    Toast.makeText(DirectionTaxi.this,"Komentar dan rating harap di isi.",Toast.LENGTH_SHORT).show();
                }else{
                    new connectToserver2().execute();
            dialog.cancel();}}});
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    /**
     * One poll: sends transaction C06 with the order id to "cekPosTaxi" and acts on the reply code
     * on the main thread.
     */
    private class connectToserver extends AsyncTask<String, String, String> {
        String rc;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            JSONObject jsonObjSend = new JSONObject();
            try {
                jsonObjSend.put("txn-type", "C06");
                jsonObjSend.put("id-order", id_order);
                json = jsonParser.getJSONFromUrl(jsonObjSend, "cekPosTaxi");
                rc = json.getString("rc");
            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);
            // A poll queued before polling stopped has nothing left to answer.
            if (scheduledExecutorService.isShutdown()) return;

            try {

                // R12 carries the taxi's new coordinates, R13 ends the trip and R14 reports
                // arrival; any other code is ignored until the next tick.
                if (json.getString("rc").equals("R12")) {

                    desLatitude = json.getDouble("taxi-latitude");
                    desLongitude = json.getDouble("taxi-longitude");
                    cekGPSBerkala();
                } else if (json.getString("rc").equals("R13")) {
                    // Polling stops before the dialog opens, so later ticks cannot open another
                    // rating dialog.
                    scheduledExecutorService.shutdown();
                    ratingBar();
                } else if(json.getString("rc").equals("R14")) {
                    // The arrival notification is posted on every R14 reply, and reusing id 1
                    // replaces the one already shown.
                    notifTaxi();
                    tvLokasi.setText("Taksi sudah tiba");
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
     * Sends the rating and feedback as transaction C07 to "rateTaxi". On R00 it clears the arrival
     * notification, opens Taxi_Map with an empty "respon" extra and finishes this activity; other
     * codes leave the screen as it is.
     */
    private class connectToserver2 extends AsyncTask<String, String, String> {
        String rc;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            JSONObject jsonObjSend = new JSONObject();

            try {
                // The dialog's views are read here on the background thread, after the dialog has
                // been cancelled.
                jsonObjSend.put("feedback",editText.getText().toString());
                jsonObjSend.put("txn-type", "C07");
                jsonObjSend.put("rate",textView.getText().toString());
                jsonObjSend.put("id-order", id_order);
                json = jsonParser.getJSONFromUrl(jsonObjSend, "rateTaxi");
                rc = json.getString("rc");
            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);

            try {

                if (json.getString("rc").equals("R00")) {

                    NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 1 matches the arrival notification posted by notifTaxi.
                    notif.cancel(1);
                    Toast.makeText(getApplicationContext(), "Penggunaan taksi selesai", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(DirectionTaxi.this, Taxi_Map.class);
                    i.putExtra("respon", "");
                    startActivity(i);
                    finish();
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
     * Posts a high-priority, sounding notification under id 1. It is ongoing, so it can't be
     * swiped away, and auto-cancel removes it when tapped. Tapping opens Loading with
     * FLAG_ACTIVITY_CLEAR_TOP through a one-shot pending intent.
     */
    public void notifTaxi(){
        Intent i = new Intent(this, Loading.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                i, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Pesan Taksi ")
                .setContentText("Pesan Taksi")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Pesan Taksi telah berada di tempat penjemputan"))
                .setAutoCancel(true)
                .setOngoing(true)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify( 1 /* ID of notification */, notificationBuilder.build() );
    }
    /**
     * Back finishes at once, and onDestroy then stops the polling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Fetches a driving route from start to end in the background and stores the decoded points in
     * listDirections. The completion step then draws it as chosen by state.
     */
    private class AsyncTaskDirection extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (state.equals("firstRefresh")) {

            } else if (state.equals("refresh")) {

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Coordinates are appended as decimal text in latitude,longitude order, with metric
            // units requested.
            String uri = URL + "origin=" + start.latitude + "," + start.longitude + "&" + "destination=" + end.latitude + "," + end.longitude + "&" + "sensor=true&units=metric";

            JSONObject jObject = json.getJSONFromURL(uri);

            listDirections = json.getDirection(jObject);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (state.equals("firstRefresh")) {
                gambarDirection();
                cekGPSBerkala();
            } else if (state.equals("refresh")) {
                gambarDirection();
            }
        }
    }
}
