/*
 * Binds a list of taxi offers to rows that show logo, rating, company, time, rate, fare and an
 * optional promo price, and drives ordering from each row. The order button opens a confirmation
 * dialog; on OK, connectToServer posts the order, and an R09 reply stores the order id and calls
 * showConfirm. showConfirm starts a 61-second countdown dialog and a once-per-second poll
 * (connectToServer2) that ends on R08 (success alert, then DirectionTaxi), on R10 (failure dialog)
 * or when the countdown finishes. The dialogs, timer, executor and flags are adapter fields shared
 * by every holder, so an order started from a second row replaces the first row's references. The
 * review icon fetches and lists company reviews through connectToServer3.
 */
package id.co.lormelia.taxi.Model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import id.co.lormelia.taxi.Data.DaftarTaxi;
import id.co.lormelia.taxi.Data.IdPesan;
import id.co.lormelia.taxi.Data.ReviewTaxi;
import id.co.lormelia.taxi.DirectionTaxi;
import id.co.lormelia.taxi.R;
import id.co.lormelia.taxi.Taxi_Map;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row count follows the taxi list; every row shares the single IdPesan taken from the start of
 * pesans.
 */
public class MyAdapter3 extends RecyclerView.Adapter<MyAdapter3.ViewHolder> {
    /**
     * Stored by reference, so changes the caller makes to the list appear after the next bind.
     */
    private List<DaftarTaxi> Taxi;
    Activity activity;
    /**
     * The application object is cast to GlobalFunction, so construction throws ClassCastException
     * if the app's Application class is anything else.
     */
    private GlobalFunction globalFunction = null;
    private JSONParser jsonParser = null;
    /**
     * dialog is the countdown dialog, dialog2 the connection-error dialog and dialogFailed the
     * order-failed dialog; each is rebuilt on every show, so these fields always point at the
     * newest one.
     */
    public Dialog dialog,dialog2,dialogFailed;
    /**
     * Countdown label inside dialog; onTick writes the remaining seconds into it.
     */
    private TextView textView;
    private CountDownTimer countDownTimer;
    /**
     * When either isPaused or isCanceled is true, the next tick cancels the countdown instead of
     * updating the label.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Set once showAlert has built dialog2; checked so dialog2 is only dismissed when it exists.
     */
    private boolean isShown=false;
    /**
     * Set once showDialogFailed has built dialogFailed, for the same non-null guarantee.
     */
    private boolean Showing=false;
    /**
     * 61 000 ms with 1 000 ms ticks, so the label starts at 61000/1000 = 61.
     */
    private final long starTime=61 * 1000;
    private final long interval=1 * 1000;
    /**
     * Remaining milliseconds recorded at the last tick that updated the label.
     */
    private long timeRemaining=0;
    /**
     * Polling executor; a shutdown executor is the signal that stops connectToServer2 from acting
     * on late replies.
     */
    private ScheduledExecutorService schedule;
    /**
     * Only the element at index 0 is read.
     */
    private List<IdPesan> pesans;
    private AlertDialog dialogError;

    /**
     * Keeps the activity for dialogs, system services and navigation between screens.
     */
    public MyAdapter3(List<DaftarTaxi> baru,List<IdPesan> pesans, Activity activity) {
        Taxi =baru;
        this.pesans=pesans;
        this.activity=activity;
        this.globalFunction=(GlobalFunction)this.activity.getApplicationContext();
        this.jsonParser=new JSONParser();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public MyAdapter3.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_view3, parent , false);
        MyAdapter3.ViewHolder vh = new MyAdapter3.ViewHolder(v);
        return vh;
    }

    /**
     * Each holder stores the entry and IdPesan it was last bound to, so its click handlers act on
     * the row currently shown.
     */
    @Override
    public void onBindViewHolder(MyAdapter3.ViewHolder holder, int position) {
        DaftarTaxi df=Taxi.get(position);
        // Throws IndexOutOfBoundsException when pesans is empty.
        IdPesan iP=pesans.get(0);
        holder.imageView.setImageResource(Taxi.get(position).ImageTaxi);
        holder.ratingBar.setRating(Taxi.get(position).ratingS);
        holder.textView1.setText(Taxi.get(position).company);
        holder.textView2.setText(Taxi.get(position).time);
        holder.textView3.setText(Taxi.get(position).rate);
        // A percent sign is appended, e.g. a value of 95 shows as "95%".
        holder.textView4.setText(Taxi.get(position).order_sukses+"%");
        holder.textView5.setText("Rp "+Taxi.get(position).Tarif);
        holder.textView6.setText(": "+Taxi.get(position).responrate+" ulasan");
        // Both branches set visibility because recycled holders keep the previous row's state;
        // "EMPTY" also hides, and e.g. "5000" shows "Rp 5000".
        if (Taxi.get(position).information.equalsIgnoreCase("empty")){
            holder.textView7.setVisibility(View.GONE);
            holder.textView8.setVisibility(View.GONE);
        }else {
            holder.textView7.setVisibility(View.VISIBLE);
            holder.textView8.setVisibility(View.VISIBLE);
            holder.textView7.setText("Rp "+Taxi.get(position).information);
        }
        holder.daftarTaxi=df;
        holder.idPesan=iP;
    }

    @Override
    public int getItemCount() {
        return Taxi.size();
    }

    /**
     * Inner, not static, so it can reach the adapter's activity, parser and shared dialog and
     * timer fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView,imageView2;
        TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8;
        AppCompatRatingBar ratingBar;
        ImageButton imageButton;
        public DaftarTaxi daftarTaxi;
        public IdPesan idPesan;
        /**
         * Order id from the order reply; connectToServer2 sends it on each poll and it is passed
         * on to DirectionTaxi.
         */
        public String id_order;
        /**
         * Created per holder; it is only cancelled when an order succeeds.
         */
        public ProgressDialog pDialog;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.pDialog=new ProgressDialog(activity);
            imageView=(ImageView) itemView.findViewById(R.id.iVLogo);
            imageView2=(ImageView) itemView.findViewById(R.id.ImageUlasan);
            textView1=(TextView) itemView.findViewById(R.id.nam_company);
            textView2=(TextView) itemView.findViewById(R.id.tvTime);
            textView3=(TextView) itemView.findViewById(R.id.tvRate);
            textView4=(TextView) itemView.findViewById(R.id.tvresponrate);
            textView5=(TextView) itemView.findViewById(R.id.tvMinimumTarif);
            textView6=(TextView) itemView.findViewById(R.id.tvResponden);
            textView7=(TextView) itemView.findViewById(R.id.textPromo);
            textView8=(TextView) itemView.findViewById(R.id.textketerangan);
            imageButton=(ImageButton) itemView.findViewById(R.id.iBPesan);
            ratingBar=(AppCompatRatingBar) itemView.findViewById(R.id.rbRating);
         imageButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 showDialog();
             }
         });
            // Loads reviews for this row's company on each tap.
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new connectToServer3().execute();
                }
            });

        }

        // Checks the order status on the server every second.
        public void timer() {
            // A new single-thread executor is created on every call and replaces the field's
            // previous reference.
            schedule = Executors.newScheduledThreadPool(1);
            // Each tick hops to the UI thread because dialogs and AsyncTask.execute must be used
            // there; initial delay is zero and the period one second.
            schedule.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

                            // While offline, every tick dismisses the previous error dialog and
                            // shows a fresh one, so only one stays on screen.
                            if (networkInfo == null || !networkInfo.isConnected()) {
                                if (isShown == true) {
                                    dialog2.dismiss();
                                    showAlert();
                                } else {
                                    showAlert();
                                }
                            } else {
                                // A new status request starts every tick whether or not earlier
                                // ones have finished.
                                new connectToServer2().execute();
                            }
                        }
                    });
                }
            }, 0, 1, TimeUnit.SECONDS);
        }

        /**
         * Returns false in every case.
         */
        public boolean showAlert() {
            dialog2 = new Dialog(activity);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.activity_error_connect);

            isShown = true;

            dialog2.show();
            return false;
        }


        /**
         * Must run after id_order is set, since polling starts with zero delay.
         */
        public void showConfirm(){
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_request_taxi);
            dialog.closeOptionsMenu();
            timer();
            textView = (TextView)dialog.findViewById(R.id.tvTimerRequest);
            countDownTimer = new countDownTimer(starTime,interval);
            // Prepends a space and appends the starting seconds to the layout's text, e.g. "61" at
            // the end; the first tick then replaces the whole text with the number alone.
            textView.setText(" "+textView.getText()+String.valueOf(starTime/interval));
            countDownTimer.start();
            dialog.show();
            // Not cancellable, so the dialog closes only when the countdown finishes, on R08 or on
            // R10.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

        }



        /**
         * Shares its name with the adapter field; in a new expression the name refers to this
         * class.
         */
        public class countDownTimer extends CountDownTimer{

            public countDownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 60 500 ms left shows 60.
                if(isPaused==false && isCanceled==false){
                    textView.setText(""+millisUntilFinished/1000);
                    timeRemaining=millisUntilFinished;
                }else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                schedule.shutdown();
                // Calling onCancelled directly on an unexecuted task just runs its failure-dialog
                // logic on the current thread.
                new connectToServer2().onCancelled();
            }
        }

        /**
         * The back button reopens Taxi_Map with an empty "respon" extra and finishes this
         * activity; returns false in every case.
         */
        public boolean showDialogFailed(){
            dialogFailed = new Dialog(activity);
            dialogFailed.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogFailed.setContentView(R.layout.activity_dialog_failed);
            Button btnBack=(Button) dialogFailed.findViewById(R.id.btnback);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFailed.dismiss();
                    Intent i =new Intent(activity, Taxi_Map.class);
                    i.putExtra("respon","");
                    activity.startActivity(i);
                    activity.finish();
                }
            });
            Showing=true;
            dialogFailed.show();
            dialogFailed.setCancelable(false);
            dialogFailed.setCanceledOnTouchOutside(false);
            return false;
        }

        /**
         * Confirmation step before any request is sent; OK checks connectivity first.
         */
        public  void showDialog(){
            final Dialog dialogOrder=new Dialog(activity);
            dialogOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogOrder.setContentView(R.layout.order_taksi);

            Button buttonOk=(Button) dialogOrder.findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogOrder.dismiss();
                    ConnectivityManager connManager=(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo=connManager.getActiveNetworkInfo();
                    // This offline path shows the error dialog without setting isShown.
                    if (networkInfo==null||!networkInfo.isConnected()){
                        dialog2=new Dialog(activity);
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setContentView(R.layout.activity_error_connect);
                        dialog2.show();
                    }else {
                        connectToServer connect=new connectToServer();
                        connect.execute();
                    }


                }
            });
            Button buttonCancel=(Button) dialogOrder.findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogOrder.dismiss();

                }
            });
            dialogOrder.setCancelable(false);
            dialogOrder.setCanceledOnTouchOutside(false);
            dialogOrder.show();
        }


        /**
         * Posts the order; rc stays null if building or reading the JSON throws JSONException.
         */
        class connectToServer extends AsyncTask<String,String,String> {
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

                    object.put("txn-type","C05");
                    // The request id comes from the bound IdPesan and the taxi's ID is sent under
                    // "imei".
                    object.put("id-request",idPesan.getID_request());
                    object.put("imei",daftarTaxi.getID());
                    json = jsonParser.getJSONFromUrl(object, "orderTaxi");
                    rc = json.getString("rc");
                } catch (JSONException e) {
                    Log.d("Taxi", "Error Object : " + e.getMessage().toString());

                }
                return rc;
            }

            @Override
            protected void onPostExecute(final String strRspCode) {
                Log.d("Taxi", "strRspCode" + strRspCode);
                try {

                    // Only R09 and R10 act here; R08, R11 and any other code leave the screen
                    // unchanged.
                    if (json.getString("rc").equals("R08")) {


                    }else if (json.getString("rc").equals("R09")) {
                         // id_order is stored before showConfirm because polling reads it
                         // immediately.
                         id_order=json.getString("id-order");
                        showConfirm();
                    }else if (json.getString("rc").equals("R10")) {
                        showDialogFailed();
                    }else if (json.getString("rc").equals("R11")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }}
        /**
         * Polls the order status by id_order until a final reply, the countdown's end or an
         * "ERROR" code.
         */
        class connectToServer2 extends AsyncTask<String,String,String> {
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

                    object.put("txn-type","C05");
                    object.put("id-order",id_order);
                    json = jsonParser.getJSONFromUrl(object, "cekOrderTaxi");
                    rc = json.getString("rc");
                } catch (JSONException e) {
                    Log.d("Taxi", "Error Object : " + e.getMessage().toString());

                }
                return rc;
            }

            @Override
            protected void onPostExecute(final String strRspCode) {
                Log.d("Taxi", "strRspCode" + strRspCode);
                // A status request queued before polling stopped has nothing left to answer.
                if (schedule.isShutdown()) return;
                try {

                    // Polling stops first so queued replies return early; then the countdown
                    // dialog, timer and any failure dialog are cleared.
                    if (json.getString("rc").equals("R08")) {
                        schedule.shutdown();
                        dialog.dismiss();
                        countDownTimer.cancel();
                        if(Showing==true){
                            dialogFailed.dismiss();
                        }
                        AlertDialog alertDialog=new AlertDialog.Builder(activity).create();
                        alertDialog.setTitle("Pesan Taksi");
                        alertDialog.setMessage("Taksi berhasil di pesan, Taksi dalam perjalanan");
                        // All extras come from this same reply; a missing key throws
                        // JSONException, which skips the remaining extras, but DirectionTaxi still
                        // opens.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i=new Intent( activity,DirectionTaxi.class);
                                try {
                                    i.putExtra("taxi-lat",json.getDouble("taxi-latitude"));
                                    i.putExtra("taxi-long",json.getDouble("taxi-longitude"));
                                    i.putExtra("cus-lat",json.getDouble("customer-latitude"));
                                    i.putExtra("cus-long",json.getDouble("customer-longitude"));
                                    i.putExtra("id-order",id_order);
                                    i.putExtra("phone",json.getString("phone"));
                                    i.putExtra("nama",json.getString("name-driver"));
                                    i.putExtra("company",json.getString("taxi-company"));
                                    i.putExtra("numberTaxi",json.getString("number-taxi"));
                                    i.putExtra("policeNumber",json.getString("police-number"));
                                    i.putExtra("url",json.getString("url-picture"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                activity.finish();
                                activity.startActivity(i);
                            }
                        });


                        pDialog.cancel();
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }else if (json.getString("rc").equals("R09")) {
                      // Order still pending; a reply arriving means the network is back, so any
                      // connection-error dialog is closed.
                      if(isShown==true){
                          dialog2.dismiss();
                      }
                    }else if (json.getString("rc").equals("R10")){
                        // Any earlier failure dialog is replaced by a new one before the countdown
                        // and polling stop.
                        dialog.dismiss();
                        if(Showing==true){
                            dialogFailed.dismiss();
                        showDialogFailed();
                        }else{
                            showDialogFailed();
                        }
                        countDownTimer.cancel();
                        schedule.shutdown();
                    }
                    else if (json.getString("rc").equals("R11")) {
                    } else{
                        // For other codes polling continues unless the returned code is exactly
                        // "ERROR".
                        if(strRspCode.equals("ERROR")){
                            schedule.shutdown();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if(Showing==true){
                    dialogFailed.dismiss();
                    showDialogFailed();
                }else{
                    showDialogFailed();
                }

            }
        }
        /**
         * Fetches reviews for the bound taxi's company.
         */
        class connectToServer3 extends AsyncTask<String,String,String> {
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

                    object.put("txn-type","C05");
                    object.put("company",daftarTaxi.getCompany());
                    json = jsonParser.getJSONFromUrl(object, "getReviewComp");
                    rc = json.getString("rc");
                } catch (JSONException e) {
                    Log.d("Taxi", "Error Object : " + e.getMessage().toString());

                }
                return rc;
            }

            @Override
            protected void onPostExecute(final String strRspCode) {
                Log.d("Taxi", "strRspCode" + strRspCode);
                try {

                    // R00 shows a review list dialog, R01 a short toast, and other codes nothing.
                    if (json.getString("rc").equals("R00")) {
                        try {
                            // This local dialog shadows the adapter's countdown dialog field,
                            // leaving that reference untouched.
                            final Dialog dialog=new Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.conten_ulasan);
                            RecyclerView recyclerView=(RecyclerView)dialog.findViewById(R.id.list_item_ulasan);
                            LinearLayoutManager mLayoutmanager = new LinearLayoutManager(activity);
                            recyclerView.setLayoutManager(mLayoutmanager);
                            recyclerView.setHasFixedSize(true);

                            List <ReviewTaxi> reviews=new ArrayList<>();
                            JSONArray listData = json.getJSONArray("all-review");
                            reviews.removeAll(reviews);
                            for (int i = 0; i < listData.length(); i++) {

                                final JSONObject data = listData.getJSONObject(i);
                                // Each review needs username, date-rate, an integer rate and
                                // feedback; a missing key aborts the whole dialog.
                                reviews.add(new ReviewTaxi(data.getString("username"),data.getString("date-rate"),data.getInt("rate"),data.getString("feedback")));
                            }
                            AdapterReview adapterReview=new AdapterReview(reviews);
                            recyclerView.setAdapter(adapterReview);
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (json.getString("rc").equals("R01")) {
                        Toast.makeText(activity,"Gagal ambil ulasan", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
    }}
}
