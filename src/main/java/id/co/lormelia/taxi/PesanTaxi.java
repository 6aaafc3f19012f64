/*
 * Shows a taxi order screen: a map with a route from the pickup point to the destination, both
 * passed in as intent extras, and a list of taxis parsed from the "respon" extra. onCreate reads
 * the extras, sets up the map, starts AsyncTaskDirection when a destination is given and fills the
 * RecyclerView. The task fetches a route from the Google Maps Directions API in the background and
 * hands the points through listDirections to gambarDirection. gambarDirection draws the line and
 * calls drawMarker, which places two markers and fits the camera around them.
 */
package id.co.lormelia.taxi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import id.co.lormelia.taxi.Data.DaftarTaxi;
import id.co.lormelia.taxi.Data.IdPesan;
import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.Model.MyAdapter3;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONHelper;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesanTaxi extends FragmentActivity{
    private GoogleMap googleMap;
    /**
     * Base of the Directions request; doInBackground appends the origin, the destination and the
     * sensor and units parameters.
     */
    private final String URL = "http://maps.googleapis.com/maps/api/directions/json?";
    //loading
    private ProgressDialog pDialog;
    /**
     * Picks how AsyncTaskDirection behaves: "firstRefresh" shows a blocking dialog before the
     * request and dismisses it before drawing, while "refresh" draws with no dialog.
     */
    private  String state = "firstRefresh";
    // memasukkan nilai ke JSON Helper
    private JSONHelper json;
    int Gambar=0;

    private GlobalFunction globalFunction = null;
    private JSONParser jsonParser = null;

    private TextView tvLokasi,tvPenjemputan;
    private Picasso picasso;
    // Location
    private GPSTracker gps;
    double myLatitude;
    double myLongitude;
    private LatLng start;
    private LatLng end;

    private Double endLatitude ;
    private Double endLongitude ;

    private String pesan;

    private String url;

    //list untuk isi direction
    private List<LatLng> listDirections;
    /**
     * Markers placed by drawMarker, kept so their positions can be fed into the camera bounds.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    // data di ambil dari JSON
    private Double Latitude ;
    private Double Longitude ;
    private static final String TAG_COMPANY = "company";
    private static final String TAG_RESPOND = "respondent";
    private static final String TAG_MINTarif = "min-payment";
    private static final String TAG_RATE = "company-rate";
    private static final String TAG_ID = "imei-taxi";
    private static final String TAG_TIME = "time";
    private static final String TAG_INFO = "information";
    private static final String TAG_LIST = "list-taxi";
    private static final String TAG_SUCCES = "order-success";
    String taxiCompany;
    /**
     * Request code matched in onActivityResult to tell place picker results apart from other
     * results.
     */
    private int PLACE_PICKER_REQUEST = 1;


    //list view
    private List<DaftarTaxi> taxiList;
    ArrayList<DaftarTaxi> daftar = new ArrayList<DaftarTaxi>();
    private RecyclerView recyclerView3;
    //json respon Post
    IdPesan idPesan ;
    private List<IdPesan> pesanList;
    //timer
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pesan_taxi);
        globalFunction = (GlobalFunction) getApplicationContext();
        jsonParser = new JSONParser();
        json = new JSONHelper();

        //Collaps Detail
        CollapsingToolbarLayout collapsingToolbarLayout =  (CollapsingToolbarLayout) findViewById(R.id.collapse_pesantaksi);
        collapsingToolbarLayout.setTitleEnabled(false);
        //terima intent
        Bundle bundle = this.getIntent().getExtras();
        // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate arrives here as
        // 0.0.
        pesan = bundle.getString("idResquest");
        Latitude = bundle.getDouble("Latitude");
        Longitude = bundle.getDouble("Longitude");
        endLatitude = bundle.getDouble("endLatitude");
        endLongitude = bundle.getDouble("endLongitude");
        start = new LatLng(Latitude, Longitude);
        end = new LatLng(endLatitude, endLongitude);




        //setring map

        setUpMapIfNeeded();
        // The route is fetched only when both destination coordinates are nonzero. With
        // endLatitude 0.0 the user gets a toast, and the map keeps only the pickup marker from
        // setUpMap.
        if (endLatitude != 0.0 && endLongitude != 0.0){
            new AsyncTaskDirection().execute();
        }else {
            Toast.makeText(PesanTaxi.this, "Tujuan tidak di tentukan", Toast.LENGTH_SHORT).show();
        }
        url = "http://i.dailymail.co.uk/i/pix/2015/04/28/15/2819600D00000578-0-image-a-1_1430232776356.jpg";


        setRecyclerView3();
    }



    private void IdRequest(){
        pesanList.add(new IdPesan(pesan));
    }

    /**
     * Both lists must exist before initializeData fills taxiList and before initializeTaxi hands
     * both lists to MyAdapter3; IdRequest then adds the request id to pesanList.
     */
    private void setRecyclerView3(){
        recyclerView3 = (RecyclerView)findViewById(R.id.recycleView3);

        LinearLayoutManager mLayoutmanager =  new LinearLayoutManager(this);
        recyclerView3.setLayoutManager(mLayoutmanager);
        recyclerView3.setHasFixedSize(true);

        taxiList =  new ArrayList<DaftarTaxi>();
        pesanList = new ArrayList<IdPesan>();



        initializeData();
        initializeTaxi();
        IdRequest();


    }
    /**
     * Rebuilds taxiList from the list-taxi array in the JSON string of the "respon" extra.
     * company-rate is read twice, once as a string and once as an int, and the last argument is
     * the fixed text "15.000". A missing key or a value that is not a number throws JSONException,
     * which ends the loop and keeps the entries added so far.
     */
    private void initializeData(){
        try{
            JSONObject response = new JSONObject(getIntent().getStringExtra("respon"));

            JSONArray listdata = response.getJSONArray(TAG_LIST);
            // Emptying the list first keeps a second call from duplicating entries.
            taxiList.removeAll(taxiList);

            for (int i=0;i<listdata.length();i++) {

                JSONObject data = listdata.getJSONObject(i);
                // The logo is picked by exact company name. An unmatched name gets the plain taxi
                // icon.
                if(data.getString("company").equals("Gemah Ripah")){
                    Gambar = R.drawable.taxigemah;

                }
                else if(data.getString("company").equals("Rina-Rini")){
                    Gambar = R.drawable.taxirinarini;
                }
                else if(data.getString("company").equals("AA")){
                    Gambar = R.drawable.taxiaa;
                }
                else if(data.getString("company").equals("Blue Bird")){
                    Gambar = R.drawable.taxibluebird;
                }
                else if(data.getString("company").equals("Putra")){
                    Gambar = R.drawable.taxiputra;
                }
                else if(data.getString("company").equals("HH")){
                    Gambar = R.drawable.hhlogo;
                }
                else {
                    Gambar = R.drawable.taxiicon;
                }

                taxiList.add(new DaftarTaxi(data.getString(TAG_ID),
                        data.getString(TAG_COMPANY), data.getString(TAG_RATE), data.getString(TAG_RESPOND), data.getInt(TAG_SUCCES), data.getString(TAG_MINTarif), data.getInt(TAG_RATE), data.getString(TAG_TIME), Gambar,"15.000"));

            }
        }catch (JSONException e){
            e.printStackTrace();
        }



    }
    private void initializeTaxi(){

        MyAdapter3 adapter3 = new MyAdapter3(taxiList, pesanList, PesanTaxi.this);
        recyclerView3.setAdapter(adapter3);


    }

    /**
     * getMap returns null while the map fragment is not ready, so setUpMap runs on a later call
     * instead; once googleMap is set, it does not run again.
     */
    private void setUpMapIfNeeded(){
        if(googleMap == null){
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapGetTaxi)).getMap();
            if (googleMap != null){
                setUpMap();
            }
        }
    }
    private void setUpMap(){
        // The device position read here goes into myLatitude and myLongitude, while the camera and
        // the marker below use the pickup point from the intent.
        gps = new GPSTracker(this);
        gps.canGetLocation();
        myLatitude = gps.getLatitude();
        myLongitude = gps.getLongitude();
        LatLng latLong = new LatLng(Latitude, Longitude);
        //Add Traffic
        googleMap.setTrafficEnabled(true);
        //Uisetting
        UiSettings uiSettings = googleMap.getUiSettings();
        //setting compas
        uiSettings.setCompassEnabled(true);
        //setMyLocationButtonEnabled
        uiSettings.setMyLocationButtonEnabled(true);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLong)
                .zoom(10)
                .bearing(10)
                .tilt(0)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
        // Zooms to four levels below the map's maximum, for example level 17 when the maximum is
        // 21.
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLong, googleMap.getMaxZoomLevel()-4);
        googleMap.moveCamera(center);
        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(Latitude, Longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.maker)));
    }








    /**
     * Fetches the route in the background. listDirections is written in doInBackground and read by
     * gambarDirection on the UI thread only after the fetch finishes.
     */
    private class AsyncTaskDirection extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(state.equals("firstRefresh")){
                pDialog = new ProgressDialog(PesanTaxi.this);
                pDialog.setMessage("Loading....");
                pDialog.setCancelable(false);
                pDialog.show();
            }else if(state.equals("refresh")){

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // For a pickup at -6.2,106.8 and a destination at -6.3,106.9, this appends
            // origin=-6.2,106.8&destination=-6.3,106.9&sensor=true&units=metric to the base URL.
            String uri = URL + "origin="
                    + start.latitude
                    + ","
                    + start.longitude
                    + "&destination="
                    + end.latitude
                    + ","
                    + end.longitude + "&sensor=true&units=metric";

            JSONObject jObject = json.getJSONFromURL(uri);
            listDirections = json.getDirection(jObject);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(state.equals("firstRefresh")){
                pDialog.dismiss();
                gambarDirection();
            }else if(state.equals("refresh")){
                gambarDirection();
            }

        }

    }




    public void gambarDirection(){

        // The map may not have been ready in onCreate; without it there is nothing to draw on.
        setUpMapIfNeeded();
        if (googleMap == null) return;

        // Clearing first removes the earlier line and markers, including the one from setUpMap, so
        // a redraw does not stack copies.
        googleMap.clear();
        PolylineOptions line = new PolylineOptions().width(5).color(Color.BLUE);

        for (int i = 0; i < listDirections.size(); i++) {
            line.add(listDirections.get(i));
        }
        googleMap.addPolyline(line);
        drawMarker();
    }

    /**
     * Places draggable markers at the pickup point and at the destination, then moves the camera
     * so both fit with 40 pixels of padding.
     */
    public void drawMarker(){

        // Emptied on each call so the bounds cover only the two markers just added.
        markers.removeAll(markers);

        LatLng latLng1 = new LatLng(Latitude, Longitude);
        Marker m = googleMap.addMarker(new MarkerOptions()
                .position(latLng1)
                        .title(" your Location ")
                        .snippet("")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.maker))

        );
        m.setDraggable(true);
        markers.add(m);

        LatLng latLng2 =  new LatLng(endLatitude, endLongitude);
        Marker m2 = googleMap.addMarker(new MarkerOptions()
                        .position(latLng2)
                        .title(" Taxi Location ")
                        .snippet("")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxiicon))
        );

        m2.setDraggable(true);
        markers.add(m2);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();

        //pxel
        int padding = 40;

        // A bounds update needs the map view to have been laid out; if it has not, animateCamera
        // throws and the empty catch leaves the camera where it is.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        googleMap.setMyLocationEnabled(true);

        try{
            googleMap.animateCamera(cu);
        }catch (Exception e){

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful place picker result is handled; its place name is shown in tvLokasi.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {

                Place place = PlacePicker.getPlace(data, this);
                String toastMsg = String.format(place.getName() + "");
                tvLokasi.setText(toastMsg);
            }
        }
    }


    @Override
    public void onBackPressed(){
        // super.onBackPressed already finishes this screen; the Taxi_Map screen is then started
        // with an empty "respon" extra.
        super.onBackPressed();
        Intent i = new Intent(this, Taxi_Map.class);
        i.putExtra("respon","");
        startActivity(i);
        finish();
    }



}
