/*
 * Runs the driver's waiting screen: it shows the driver's details from the launch extras, lets the
 * driver send an availability status and polls the server for a new order. Three seconds after
 * start, an order poll sends the taxi position and current status. An R34 reply schedules another
 * poll, and an R33 reply fills the order fields and opens a confirmation dialog with a ringtone
 * and a ten-second countdown. While that dialog is up, a second poll checks the order's status
 * every second, and accepting, rejecting or letting the countdown run out sends a reply code to
 * the server. The fields status, setTaxi, respon and ID_Order carry values between the click
 * handlers, the polls and the AsyncTask requests.
 */
package id.co.lormelia.taxi.Driver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import id.co.lormelia.taxi.Model.CircleTransform;
import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.R;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class initTaxi extends Activity {
	TextView textView7, textView4, textView5, textView6, textView8;
	RatingBar rating;
	DrawerLayout drawerLayout;
	LinearLayout linearLayout, linearLayout2;
	ImageButton btnIsi, btnKosong;
	ImageView imageView5, imageView3, imageView4;
	/**
	 * Read once in onCreate. The polls ask the tracker again for each request, so these fields are
	 * not what the server receives.
	 */
	double latitude, longitude;
	/**
	 * Customer rating from an R33 reply, shown by the dialog's RatingBar and widened to float by
	 * setRating.
	 */
	private long rate;
	/**
	 * Ringtone played by alarm(). It is null when none could be obtained, so every stop() call
	 * checks for null first.
	 */
	private Ringtone r;
	TextView textView3, textView, textView2;
	/**
	 * Driver status sent with each poll. It starts from the launch extra and is replaced by the
	 * server's ST reply code after a status change.
	 */
	private String status;
	private Dialog dialog;
	/**
	 * respon is the reply code that connectToserver2 sends. The other fields come from the last
	 * R33 order reply and fill the dialog, and ID_Order is also sent by the order-specific
	 * requests.
	 */
	private String nama, alamat, detail, respon, Jarak, ID_Order;
	/**
	 * Status code chosen by the last tapped control (ST00, ST01 or ST04), read by connectToserver3
	 * when it runs.
	 */
	private String setTaxi;
	private CountDownTimer countDownTimer;
	/**
	 * Holds only the most recently created one-shot Timer. Each call to TimerSever or TimerSever2
	 * replaces it.
	 */
	private Timer timer;
	/**
	 * A 10000 ms countdown that ticks every 1000 ms, so the dialog starts from 10 and counts down
	 * one second at a time.
	 */
	private final long starTime = 10000, interval = 1000;
	JSONParser jsonParser = null;
	GlobalFunction globalFunction = null;
	private GPSTracker gps;
	String url;
	String url2;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_taxi);
		jsonParser = new JSONParser();
		// The application object must be a GlobalFunction, or this cast throws ClassCastException.
		// It supplies the device ID sent with each request.
		globalFunction = (GlobalFunction) this.getApplicationContext();
		gps = new GPSTracker(this);
		gps.canGetLocation();
		latitude = gps.getLatitude();
		longitude = gps.getLongitude();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerDriver);
		textView = (TextView) findViewById(R.id.idnamaDriver);
		textView2 = (TextView) findViewById(R.id.textView8);
		textView3 = (TextView) findViewById(R.id.etNomor);
		btnKosong = (ImageButton) findViewById(R.id.btnKosong);
		btnKosong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTaxi = "ST00";
				new connectToserver3().execute();
			}
		});
		btnIsi = (ImageButton) findViewById(R.id.btnIsi);
		btnIsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTaxi = "ST01";
				new connectToserver3().execute();
			}
		});
		// Only btnKosong is offered at start. A later ST00 or ST01 reply swaps which of the two
		// buttons is visible.
		btnIsi.setVisibility(View.GONE);
		linearLayout = (LinearLayout) findViewById(R.id.DrawerLogOut);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTaxi = "ST04";
				new connectToserver3().execute();
			}
		});
		linearLayout2 = (LinearLayout) findViewById(R.id.DrawerHome);
		linearLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawers();
			}
		});
		imageView3 = (ImageView) findViewById(R.id.profilTaxi);
		imageView4 = (ImageView) findViewById(R.id.ivLogoDriver);
		imageView5 = (ImageView) findViewById(R.id.driverTaxiProfile);
		imageView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.START);
			}
		});
		// The launch intent must carry extras, because getExtras() returns null otherwise and the
		// next line would throw.
		Bundle bundle = this.getIntent().getExtras();
		textView.setText(bundle.getString("namaDriver"));
		textView2.setText(bundle.getString("nopol"));
		textView3.setText(bundle.getString("numberTaxi"));
		// The starting status goes to the first order poll, which TimerSever schedules next.
		status = bundle.getString("status");
		TimerSever();
		url = "http://www.hollywoodreporter.com/sites/default/files/custom/Aaron/THR_Kevin_Hart_2_embed.jpg";
		url2 = JSONParser.server() + "imgTaxiApp/comp/HHlogo.png";
		Picasso.with(this).load(url)
				.transform(new CircleTransform())
				.into(imageView3);
		Picasso.with(this).load(url2)
				.transform(new CircleTransform())
				.into(imageView4);
	}

	/**
	 * Each call creates a new one-shot Timer that fires once after 3000 ms, replacing the timer
	 * field. TimerTask runs on the Timer's own thread, so the AsyncTask is started through
	 * runOnUiThread, because AsyncTask must be executed from the UI thread. Once this screen is
	 * finishing, the poll is not sent.
	 */
	public void TimerSever() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The screen is gone: stop polling.
						if (isFinishing()) return;
						connectToserver connect = new connectToserver();
						connect.execute();
					}
				});
			}
		}, 3000);
	}

	/**
	 * Works like TimerSever, but fires after 1000 ms and runs the order status poll,
	 * connectToserver4. The isFinishing check skips it once accepting the order has finished this
	 * screen.
	 */
	public void TimerSever2() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;
						connectToserver4 connect = new connectToserver4();
						connect.execute();
					}
				});
			}
		}, 1000);
	}

	/**
	 * Called from the order poll's R33 branch after nama, alamat, detail, Jarak, rate and ID_Order
	 * are set. If the distance is not a number, parseDouble throws NumberFormatException, which
	 * that caller catches, so no dialog appears.
	 */
	public void konfirmasi() {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.confirmcus);
		textView4 = (TextView) dialog.findViewById(R.id.tvTimer);
		textView5 = (TextView) dialog.findViewById(R.id.tvnamaPelanggan);
		textView5.setText(nama.toUpperCase());
		textView6 = (TextView) dialog.findViewById(R.id.tvalamatPelanggan);
		textView6.setText(alamat);
		textView7 = (TextView) dialog.findViewById(R.id.tvdetailPelanggan);
		textView7.setText(detail);
		textView8 = (TextView) dialog.findViewById(R.id.tvJarakPelanggan);
		// Shows at most one decimal: a distance of "3.47" shows as 3.5km and "12" as 12km.
		DecimalFormat df = new DecimalFormat("#.#");
		textView8.setText(df.format(Double.parseDouble(Jarak)) + "km");
		rating = (RatingBar) dialog.findViewById(R.id.ratingPelanggan);
		rating.setRating(rate);
		FrameLayout button = (FrameLayout) dialog.findViewById(R.id.btnOK);
		countDownTimer = new MycountDownTimer(starTime, interval);
		// Appends 10 (10000 / 1000) to the label's layout text. The first tick then replaces it.
		textView4.setText(" " + textView4.getText().toString() + starTime / interval);
		// alarm() also starts the countdown, so countDownTimer must be assigned before this call.
		// A device without a ringtone gets the countdown alone.
		alarm();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept: the R08 reply opens Penjemputan. finish() is called at once, so any
				// timed poll that fires afterwards sees isFinishing() and does nothing.
				respon = "R08";
				connectToserver2 connect2 = new connectToserver2();
				connect2.execute();
				if (r != null) r.stop();
				countDownTimer.cancel();
				finish();
				dialog.cancel();
			}
		});
		FrameLayout buttonCancel = (FrameLayout) dialog
				.findViewById(R.id.btnCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reject: the activity stays open, and the server's R10 or R34 reply restarts the
				// order poll through TimerSever.
				respon = "R10";
				connectToserver2 connect2 = new connectToserver2();
				connect2.execute();
				if (r != null) r.stop();
				countDownTimer.cancel();
				dialog.cancel();
			}
		});
		// The dialog can close only through its buttons, the countdown or a status reply.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Counts down the dialog timer in textView4 and treats expiry as a rejection.
	 */
	public class MycountDownTimer extends CountDownTimer {
		public MycountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// poll the order status while the countdown runs
			TimerSever2();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds: 6999 ms left shows 6.
			textView4.setText("" + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {

			// Expiry sends the same R10 as the cancel button. The timer needs no cancel here
			// because it has already finished.
			respon = "R10";
			connectToserver2 connect2 = new connectToserver2();
			connect2.execute();
			if (r != null) r.stop();
			dialog.cancel();
		}
	}

	/**
	 * Plays the default ringtone and starts the countdown created in konfirmasi.
	 */
	public void alarm() {
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			r = RingtoneManager.getRingtone(getApplication(), notification);
			if (r != null) r.play();
			// This call is inside the try, so an exception from the ringtone lookup or playback
			// skips start(). The dialog then has no countdown and closes only through a button or
			// a status reply.
			countDownTimer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order status poll for the order in ID_Order. It sends the current position and status to
	 * repeatStatusReq, and any reply other than R33 or R10 ends the poll without closing the
	 * dialog.
	 */
	private class connectToserver4 extends AsyncTask<String, String, String> {
		String rc;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject curOrder = new JSONObject();
			try {
				curOrder.put("txn-type", "T02");
				curOrder.put("id-order", ID_Order);
				curOrder.put("taxi-latitude", gps.getLatitude());
				curOrder.put("taxi-longitude", gps.getLongitude());
				curOrder.put("status", status);
				curOrder.put("imei", globalFunction.getDeviceID(globalFunction
						.getContext()));
				json = jsonParser.getJSONFromUrl(curOrder, "repeatStatusReq");
				rc = json.getString("rc");
			} catch (JSONException e) {
				Log.d("Taxi", "Error Object : " + e.getMessage().toString());
			}
			return rc;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String strRspCode) {
			// Each request class picks its branch by reading rc from json again, and strRspCode is
			// only logged.
			Log.d("Taxi", "strRspCode" + strRspCode);
			try {
				// The status poll keeps running only while the server answers R33. An R10 reply
				// closes the dialog and stops the poll and the ringtone. The countdown runs on, and
				// its onFinish answers R10, whose reply restarts the order poll.
				if (json.getString("rc").equals("R33")) {
					TimerSever2();
				} else if (json.getString("rc").equals("R10")) {
					dialog.dismiss();
					if (r != null) r.stop();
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
	 * Sends the driver's chosen status from setTaxi to setStatusTaxi. The reply code is the status
	 * the server accepted.
	 */
	private class connectToserver3 extends AsyncTask<String, String, String> {
		String rc;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject curOrder = new JSONObject();
			try {
				curOrder.put("txn-type", "T07");
				curOrder.put("imei", globalFunction.getDeviceID(globalFunction
						.getContext()));
				curOrder.put("status", setTaxi);
				json = jsonParser.getJSONFromUrl(curOrder, "setStatusTaxi");
				rc = json.getString("rc");
			} catch (JSONException e) {
				Log.d("Taxi", "Error Object : " + e.getMessage().toString());
			}
			return rc;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String strRspCode) {
			Log.d("Taxi", "strRspCode" + strRspCode);
			try {
				if (json.getString("rc").equals("ST00")) {
					btnKosong.setVisibility(View.GONE);
					btnIsi.setVisibility(View.VISIBLE);
					// The accepted code becomes status, which the next order poll sends.
					status = json.getString("rc");
				} else if (json.getString("rc").equals("ST01")) {
					btnKosong.setVisibility(View.VISIBLE);
					btnIsi.setVisibility(View.GONE);
					status = json.getString("rc");
				} else if (json.getString("rc").equals("ST04")) {
					status = json.getString("rc");
					// Logout ends the whole app process at once, with no finish() or lifecycle
					// callbacks afterwards.
					android.os.Process.killProcess(android.os.Process.myPid());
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
	 * Sends the driver's answer in respon for ID_Order to confirmOrder: R08 comes from the OK
	 * button, and R10 comes from cancel or expiry.
	 */
	private class connectToserver2 extends AsyncTask<String, String, String> {
		String rc;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject curOrder = new JSONObject();
			try {
				curOrder.put("txn-type", "T03");
				curOrder.put("id-order", ID_Order);
				curOrder.put("status", respon);
				curOrder.put("imei", globalFunction.getDeviceID(globalFunction
						.getContext()));
				json = jsonParser.getJSONFromUrl(curOrder, "confirmOrder");
				rc = json.getString("rc");
			} catch (JSONException e) {
				Log.d("Taxi", "Error Object : " + e.getMessage().toString());
			}
			return rc;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String strRspCode) {
			Log.d("Taxi", "strRspCode" + strRspCode);
			try {
				// An R08 reply carries both positions and the customer's details, which are passed
				// to Penjemputan. The buttons switch to the ST00 layout and the dialog closes
				// before the activity switch.
				if (json.getString("rc").equals("R08")) {
					Intent i = new Intent(initTaxi.this, Penjemputan.class);
					i.putExtra("taxi-lat", json.getDouble("taxi-latitude"));
					i.putExtra("taxi-long", json.getDouble("taxi-longitude"));
					i.putExtra("cus-lat", json.getDouble("customer-latitude"));
					i.putExtra("cus-long", json.getDouble("customer-longitude"));
					i.putExtra("id-order", ID_Order);
					i.putExtra("customer-location",
							json.getString("customer-location"));
					i.putExtra("phone", json.getString("phone"));
					i.putExtra("name", json.getString("username"));
					i.putExtra("detail", json.getString("detail-location"));
					i.putExtra("company", json.getString("taxi-company"));
					btnKosong.setVisibility(View.GONE);
					btnIsi.setVisibility(View.VISIBLE);
					dialog.cancel();
					startActivity(i);
				} else if (json.getString("rc").equals("R34")) {
					// R34 and R10 both put this screen back to waiting for a new order.
					TimerSever();
				} else if (json.getString("rc").equals("R10")) {
					TimerSever();
				} else if (json.getString("rc").equals("R11")) {
					Intent i = new Intent(getApplicationContext(),
							Penjemputan.class);
					i.putExtra("taxi-lat", json.getDouble("taxi-latitude"));
					i.putExtra("taxi-long", json.getDouble("taxi-longitude"));
					i.putExtra("cus-lat", json.getDouble("customer-latitude"));
					i.putExtra("cus-long", json.getDouble("customer-longitude"));
					i.putExtra("id-order", ID_Order);
					i.putExtra("customer-location",
							json.getString("customer-location"));
					i.putExtra("phone", json.getString("phone"));
					i.putExtra("name", json.getString("username"));
					i.putExtra("detail", json.getString("detail-location"));
					finish();
					startActivity(i);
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
	 * The order poll sends position, status and device ID to repeatCekReq and reschedules itself
	 * only on R34. Any code other than R33, R34, R32 or R11 leaves the poll stopped.
	 */
	private class connectToserver extends AsyncTask<String, String, String> {
		String rc;
		JSONObject json = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject curOrder = new JSONObject();
			try {
				curOrder.put("txn-type", "T02");
				curOrder.put("taxi-latitude", gps.getLatitude());
				curOrder.put("taxi-longitude", gps.getLongitude());
				curOrder.put("status", status);
				curOrder.put("imei", globalFunction.getDeviceID(globalFunction
						.getContext()));
				json = jsonParser.getJSONFromUrl(curOrder, "repeatCekReq");
				// A reply without rc throws here and is only logged. onPostExecute then throws
				// again on json.getString, the exception is caught, no branch runs and the poll
				// chain stops.
				rc = json.getString("rc");
			} catch (JSONException e) {
				Log.d("Taxi", "Error Object : " + e.getMessage().toString());
			}
			return rc;
		}

		@SuppressWarnings({ "deprecation", "unused" })
		@Override
		protected void onPostExecute(String strRspCode) {
			Log.d("Taxi", "strRspCode" + strRspCode);
			try {
				// R33 means a new order: its fields are stored for the dialog and the confirmation
				// requests. The poll is not rescheduled here, because the answer sent from the
				// dialog restarts it.
				if (json.getString("rc").equals("R33")) {
					nama = json.getString("username").toUpperCase();
					alamat = json.getString("customer-location");
					detail = json.getString("detail-location");
					Jarak = json.getString("distance");
					rate = json.getLong("rate");
					ID_Order = json.getString("id-order");
					konfirmasi();
				} else if (json.getString("rc").equals("R34")) {
					TimerSever();
				} else if (json.getString("rc").equals("R32")) {
					// R32 replaces this activity with a fresh instance showing the same driver and
					// the current status.
					Intent i = new Intent(getApplicationContext(),
							initTaxi.class);
					// putExtras(Intent) copies every launch extra, and the put after it overwrites
					// only status.
					i.putExtras(getIntent());
					i.putExtra("status", status);
					finish();
					startActivity(i);
				} else if (json.getString("rc").equals("R11")) {
					Intent i = new Intent(getApplicationContext(),
							Penjemputan.class);
					i.putExtra("taxi-lat", json.getDouble("taxi-latitude"));
					i.putExtra("taxi-long", json.getDouble("taxi-longitude"));
					i.putExtra("cus-lat", json.getDouble("customer-latitude"));
					i.putExtra("cus-long", json.getDouble("customer-longitude"));
					i.putExtra("id-order", ID_Order);
					i.putExtra("customer-location",
							json.getString("customer-location"));
					i.putExtra("phone", json.getString("phone"));
					i.putExtra("name", json.getString("username"));
					i.putExtra("detail", json.getString("detail-location"));
					i.putExtra("company", json.getString("taxi-company"));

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

}
