/*
 * Runs the driver's screen for one order, from pickup through drop-off to rating the customer.
 * onCreate reads the order from the intent extras, fills the customer views and starts a
 * position-report chain: updatePos waits 5 s, then connectToserver3 posts the GPS fix and calls
 * updatePos again on rc "00". Two sliders move the trip forward. sb2 posts arrival
 * (connectToserver) and on ST02 or R01 swaps itself for sb. sb posts drop-off (connectToserver2),
 * whose ST01 reply opens the rating dialog; the rating goes out through connectToserver4, which on
 * R00 opens initTaxi and ends the process.
 */
package id.co.lormelia.taxi.Driver;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.R;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for sb, the second-stage slider; sb2 has its own anonymous
 * listener.
 */
public class Penjemputan extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{

    /**
     * Created in onCreate and used by all four server tasks; each task keeps its own parsed reply
     * in its json field.
     */
    JSONParser jsonParser  = null;
    TextView textLokasi,sliderText,textNama,textView,textDetails,textPhone,textTujuan;
    ImageButton imageCall,imageSms;
    ImageView imagePhoto;
    EditText editText;
    /**
     * nameDriver, noPolisiDriver, numberTaxi and statusDriver are filled only from the
     * connectToserver2 reply, then passed on to initTaxi by connectToserver4.
     */
    private String nama,phone,location,id_order,nameDriver,noPolisiDriver,numberTaxi,statusDriver,detailsLocation,taxiCompany;
    private GoogleMap googleMap;
    RatingBar ratingBar;
    private GPSTracker gps;
    /**
     * Replaced by every updatePos call, so it always refers to the newest Timer.
     */
    Timer timer;
    /**
     * taxi_* start from the extras and are overwritten after each accepted report; cus_* start as
     * the pickup point and become the destination after an ST02 arrival reply.
     */
    private double taxi_lat,taxi_long,cus_lat,cus_long;
    GlobalFunction globalFunction=null;
    /**
     * sb2 is the first-stage slider shown at start; sb stays hidden until the arrival reply.
     */
    SeekBar sb,sb2;
    RelativeLayout relativeLayout;
    FloatingActionButton btnGodirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penjemputan);

        gps = new GPSTracker(Penjemputan.this);
        // This can run before the extras are read because the first report fires 5 s later on the
        // UI thread, after onCreate has set jsonParser and globalFunction, which connectToserver3
        // uses.
        updatePos();


        // The launching intent must carry extras, or bundle is null and the next line throws; an
        // absent double key reads as 0.0 and an absent string as null.
        Bundle bundle   = getIntent().getExtras();
        taxi_lat        = bundle.getDouble("taxi-lat");
        taxi_long       = bundle.getDouble("taxi-long");
        cus_lat         = bundle.getDouble("cus-lat");
        cus_long        = bundle.getDouble("cus-long");
        id_order        = bundle.getString("id-order");
        nama            = bundle.getString("name");
        phone           = bundle.getString("phone");
        location        = bundle.getString("customer-location");
        detailsLocation = bundle.getString("detail");
        taxiCompany     = bundle.getString("company");


        jsonParser      = new JSONParser();
        // Needs the application object to be a GlobalFunction, or the cast throws
        // ClassCastException.
        globalFunction  = (GlobalFunction) getApplicationContext();


        // Must come after the extras are read, because findById copies location, nama, phone and
        // detailsLocation into the views.
        findById();
        Initialization();

    }

    public void findById(){
        textLokasi = (TextView) findViewById(R.id.etPenjemputan);
        textLokasi.setText(location);

        textNama = (TextView) findViewById(R.id.tvNamaCustomer);
        textNama.setText(nama);

        textPhone = (TextView) findViewById(R.id.tvTeleponCus);
        textPhone.setText(phone);

        textDetails = (TextView) findViewById(R.id.etDetailPenjemputan);
        textDetails.setText(detailsLocation);

        textTujuan = (TextView) findViewById(R.id.tvLokasiTujuan);

        imagePhoto = (ImageView) findViewById(R.id.ivCustomer);

        imageCall = (ImageButton) findViewById(R.id.ibCalling);
        imageCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once instead of opening the dialer, which needs the
                // CALL_PHONE permission.
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(Uri.parse("tel: "+phone));
                try
                {
                    startActivity(i);
                }
                catch (ActivityNotFoundException ex)
                {
                    Toast.makeText(getApplicationContext(),"yourActivity is not founded", Toast.LENGTH_SHORT).show();
                }
            }
        });
        imageSms = (ImageButton) findViewById(R.id.ibSmsm);
        imageSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // The "address" extra pre-fills the recipient in the messaging app matched by this
                // MIME type.
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", phone);
                startActivity(sendIntent);
            }
        });

        imageCall = (ImageButton)findViewById(R.id.ibCalling);
        imageSms = (ImageButton)findViewById(R.id.ibSmsm);


        btnGodirect = (FloatingActionButton)findViewById(R.id.btnGoDirect);
        btnGodirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current GPS fix, not taxi_lat and taxi_long, as the taxi position for
                // the next screen.
                Intent i = new Intent(Penjemputan.this,LokasiPenjemputanDriver.class);
                // Thread.interrupted only reads and clears the UI thread's interrupt flag. The
                // position reports stop because this screen finishes.
                Thread.interrupted();
                i.putExtra("taxi-lat",gps.getLatitude());
                i.putExtra("taxi-long",gps.getLongitude());
                i.putExtra("cus-lat",cus_lat);
                i.putExtra("cus-long",cus_long);
                i.putExtra("id-order",id_order);
                i.putExtra("customer-location",location);
                i.putExtra("phone",phone);
                i.putExtra("name",nama);
                i.putExtra("company",taxiCompany);
                startActivity(i);
                // finish() makes isFinishing() true, so the report already scheduled by updatePos
                // returns without sending.
                finish();

            }
        });


    }

    private void Initialization() {
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeJemput);
        sb = (SeekBar) findViewById(R.id.myseekJemput);
        sb2 = (SeekBar) findViewById(R.id.myseek2Jemput);
        sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Swaps the thumb image once the slider passes 95 of its 0–100 range.
                if (progress > 95) {
                    seekBar.setThumb(getResources().getDrawable(R.drawable.slider_icon));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sliderText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Released below 80, the slider snaps back to 0 and shows the hint. At 80 or more
                // it locks at 100 and posts arrival. For example, a release at 79 resets, and one
                // at 85 sends the request.
                if (seekBar.getProgress() < 80) {
                    seekBar.setProgress(0);
                    sliderText.setVisibility(View.VISIBLE);
                    sliderText.setText("Sampai di lokasi tujuan");
                } else {
                    seekBar.setProgress(100);
                    // Each release at 80 or more starts a new arrival request.
                    new connectToserver().execute();

                }
            }
        });
        sb.setOnSeekBarChangeListener(this);
        // sliderText is set after sb2's listener is attached. The listener reads it only on a
        // touch, which cannot come before onCreate returns.
        sliderText = (TextView) findViewById(R.id.slider_textJemput);
        // sb stays hidden until connectToserver makes it visible.
        sb.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(progress > 95) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.slider_icon));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Hides the hint while the driver drags sb.
        sliderText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same 80 threshold as sb2; reaching it posts the drop-off through connectToserver2.
        if(seekBar.getProgress() < 80) {
            seekBar.setProgress(0);
            sliderText.setVisibility(View.VISIBLE);
            sliderText.setText("Sampai di lokasi tujuan");
        }else {
            seekBar.setProgress(100);
            new connectToserver2().execute();
        }
    }

    /**
     * Reports arrival at the pickup point. doInBackground returns status-driver only for the log;
     * onPostExecute decides on the rc field of the same reply.
     */
    private class connectToserver extends AsyncTask<String, String, String> {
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
                object.put("txn-type", "T06");
                object.put("status", "ST02");
                object.put("id-order", id_order);
                object.put("imei",globalFunction.getDeviceID(globalFunction.getContext()));

                json = jsonParser.getJSONFromUrl(object, "setArrivedTaxi");
                // If this key is missing, the JSONException is logged and rc stays null, but json
                // still holds the reply for onPostExecute.
                rc = json.getString("status-driver");

            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // ST02 swaps the sliders and also replaces the pickup text and cus_* with the
                // destination; R01 only swaps the sliders.
                if(json.getString("rc").equals("ST02")){
                    sb.setVisibility(View.VISIBLE);
                    sb.setBackground(getResources().getDrawable(R.drawable.rounded));
                    sliderText.setText("Slide jika selesai mengantar");
                    sb2.setVisibility(View.GONE);
                    relativeLayout.setBackground(getResources().getDrawable(R.drawable.rounded));

                    textLokasi.setText(json.getString("end-location"));
                    cus_lat = json.getDouble("end-latitude");
                    cus_long = json.getDouble("end-longitude");
                    textTujuan.setText("Lokasi tujuan : ");

                    // Starts a further report chain alongside any still running, and timer now
                    // points to this new Timer.
                    updatePos();

                }else if(json.getString("rc").equals("R01")){
                    sb.setVisibility(View.VISIBLE);
                    sb.setBackground(getResources().getDrawable(R.drawable.rounded));
                    sliderText.setText("Slide jika selesai mengantar");
                    sb2.setVisibility(View.GONE);
                    relativeLayout.setBackground(getResources().getDrawable(R.drawable.rounded));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e){
                e.printStackTrace();
            } catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the rating dialog. It repoints textView at the dialog's label, which shows the star
     * value, such as "4.0" for four stars, and connectToserver4 sends that label's text as the
     * rate.
     */
    public void ratingBar(){
        final Dialog dialog = new Dialog(Penjemputan.this);
        dialog.setContentView(R.layout.ratingbar);
        dialog.setTitle("Rating Customer");
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar2);
        textView = (TextView)dialog.findViewById(R.id.tvRating);
        editText = (EditText)dialog.findViewById(R.id.tVratingBar);

        Button btnRating = (Button)dialog.findViewById(R.id.btnRating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                textView.setText(String.valueOf(rating));

            }
        });
        btnRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new connectToserver4().execute();
                // Closes the dialog as soon as the request starts; the activity stays open until
                // an R00 reply.
                dialog.cancel();
            }
        });
        dialog.show();

    }


    /**
     * Reports the end of the trip. A status-driver of ST01 in the reply opens the rating dialog
     * and stores the driver fields for initTaxi.
     */
    private class connectToserver2 extends AsyncTask<String, String, String> {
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
                object.put("txn-type", "T04");
                object.put("status", "ST01");
                object.put("id-order", id_order);
                object.put("imei",globalFunction.getDeviceID(globalFunction.getContext()));

                json = jsonParser.getJSONFromUrl(object, "setTaxiEmpty");
                rc = json.getString("status-driver");

            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                if(json.getString("status-driver").equals("ST01")){
                    // The dialog opens before the driver fields are read. If any key is missing,
                    // the fields after it stay null and later reach initTaxi as null extras.
                    ratingBar();

                    nameDriver = json.getString("name-driver");
                    noPolisiDriver = json.getString("police-number");
                    numberTaxi = json.getString("number-taxi");
                    statusDriver = json.getString("status-driver");

                }else if(json.getString("rc").equals("R34")){



                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e){
                e.printStackTrace();
            } catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
    }

    // Sends the taxi position to the server once after a 5 second delay
    public void updatePos(){

        // Each call schedules one run, and the 5 s delay is measured from this call; repetition
        // comes only from connectToserver3 calling back here.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Moves to the UI thread because an AsyncTask has to be created and executed
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen is gone (go-direct or finished trip): no more reports.
                        if (isFinishing()) return;
                        new connectToserver3().execute();

                    }
                });
            }
        }, 5000L);
    }

    /**
     * Posts one position report. Only an rc of "00" reschedules, so reports repeat about every 5 s
     * plus request time until the chain breaks.
     */
    private class connectToserver3 extends AsyncTask<String, String, String> {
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
                // The fix is read on the background thread when the request is built.
                object.put("taxi-latitude", gps.getLatitude());
                object.put("taxi-longitude", gps.getLongitude());
                object.put("txn-type", "T05");
                object.put("imei",globalFunction.getDeviceID(globalFunction.getContext()));

                json = jsonParser.getJSONFromUrl(object, "repeatUpdateTaxi");
                rc = json.getString("status-driver");

            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);
            try {
                // "00" records the fix and schedules the next report. "01" shows a toast and the
                // chain stops, as it does for any other rc.
                if(json.getString("rc").equals("00") ){
                    // Reads the GPS again after the reply, so the stored value can differ from the
                    // one sent.
                    taxi_lat = gps.getLatitude();
                    taxi_long = gps.getLongitude();

                    updatePos();

                }else if(json.getString("rc").equals("01")){
                    Toast.makeText(getApplicationContext(),"Gagal update posisi",Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e){
                e.printStackTrace();
            } catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the customer rating for the order; only an rc of R00 moves on to initTaxi.
     */
    private class connectToserver4 extends AsyncTask<String, String, String> {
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
                object.put("txn-type", "C07");
                // Reads the dialog label's text from the background thread when the request is
                // built.
                object.put("rate", textView.getText().toString());
                object.put("id-order", id_order);

                json = jsonParser.getJSONFromUrl(object, "rateCust");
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
                if(json.getString("rc").equals("R00")){
                    Intent i = new Intent(Penjemputan.this,initTaxi.class);
                    i.putExtra("namaDriver",nameDriver);
                    i.putExtra("nopol",noPolisiDriver);
                    i.putExtra("numberTaxi",numberTaxi);
                    i.putExtra("status",statusDriver);
                    startActivity(i);
                    // Cancels only the Timer held in timer, the one created most recently.
                    timer.cancel();
                    finish();
                    // Ends the whole app process right after starting initTaxi and finishing this
                    // screen.
                    System.exit(0);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e){
                e.printStackTrace();
            } catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
    }



}
