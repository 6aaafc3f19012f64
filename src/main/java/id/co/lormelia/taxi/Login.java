/*
 * Sign-in screen. The login button, and inputData again, refuse to continue while the email or
 * password is empty. Otherwise connectToServer posts a C03 login request with the credentials, the
 * GPS position read once in onCreate, and the device ID. A progress dialog stays up while the
 * request runs. The reply code either shows a toast and keeps the user here, or opens Taxi_Map and
 * finishes. The registration and forgot-password controls start their activities and finish this
 * one.
 */
package id.co.lormelia.taxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import id.co.lormelia.taxi.Model.DBHelper;
import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity{
    private FloatingActionButton btnRegistrasi;
    private FrameLayout btnlogin;
    private EditText etEmail, etPassword;
    private TextView etForget;
    private ImageButton btnDaftar;
    DBHelper mydb;
    private GlobalFunction globalFunction = null;
    private JSONParser jsonParser = null;
    LatLng currentLocation;
    private GPSTracker gps;
    double latitude, longitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_taxi);
        globalFunction = (GlobalFunction)getApplicationContext();
        jsonParser = new JSONParser();
        gps = new GPSTracker(this);
        // Read once here; every login attempt sends this same position.
        this.latitude = gps.getLatitude();
        this.longitude = gps.getLongitude();
        etForget = (TextView) findViewById(R.id.etForget);
        etEmail = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnlogin = (FrameLayout) findViewById(R.id.btnLogin);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is not trimmed, so a field holding only spaces counts as filled.
                if (!etEmail.getText().toString().equals("") && ! etPassword.getText().toString().equals("")) {
                    inputData();
                } else {
                    Toast.makeText(getApplicationContext(), "Isi data terlebih dahulu", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnRegistrasi = (FloatingActionButton) findViewById(R.id.btnRegistrasi);
        btnRegistrasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        etForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, Forgot_pass.class);
                startActivity(i);
                finish();
            }
        });

    }
    public void inputData(){
        // Repeats the empty check, so a direct call to inputData also refuses empty fields.
        if (!etPassword.getText().toString().equals("") && !etEmail.getText().toString().equals("")){
            connectToServer connect = new connectToServer();
            connect.execute();

        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Data tidak boleh kosong", Toast.LENGTH_LONG);
            toast.show();
        }


    }
    private class connectToServer extends AsyncTask<String, String, String> {
        String rc;
        /**
         * Built with the activity when the task object is created, on the main thread that calls
         * inputData.
         */
        ProgressDialog pDialog = new ProgressDialog(Login.this);
        JSONObject json = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle("Pesan Taxi");
            pDialog.setMessage("Loading...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject object = new JSONObject();
            try {

                object.put("txn-type", "C03");
                object.put("email", etEmail.getText().toString());
                object.put("password", etPassword.getText().toString());
                object.put("latitude", latitude);
                object.put("longitude", longitude);
                object.put("imei",globalFunction.getDeviceID(globalFunction.getContext()));
                json = jsonParser.getJSONFromUrl(object, "login");
                rc = json.getString("rc");

            } catch (JSONException e) {
                Log.d("Taxi", "Error object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode){
            Log.d("Taxi", "strRspCode" + strRspCode);
            // Dismissed before the reply is examined, so the dialog closes even when reading the
            // reply throws below.
            pDialog.dismiss();
            try {
                // R01, R02 and R41 only show a toast and keep the user on this screen. R00 opens
                // Taxi_Map with an empty "respon", the ad unit id and the username. Unlike the
                // start-up screen, no CLEAR_TOP flag is set. Other codes do nothing.
                if (json.getString("rc").equals("R01")) {
                    Toast.makeText(Login.this, "Email atau Password salah", Toast.LENGTH_LONG).show();

                } else if (json.getString("rc").equals("R02")){
                    Toast.makeText(Login.this, "Email belum terdaftar", Toast.LENGTH_LONG).show();
                } else if (json.getString("rc").equals("R00")){
                    Intent i = new Intent(getApplicationContext(), Taxi_Map.class);
                    i.putExtra("respon", "");
                    i.putExtra("iklan", json.getString("id-admob"));
                    i.putExtra("username",json.getString("username"));
                    // Finishing first takes Login off the back stack, so Back from Taxi_Map does
                    // not return here.
                    finish();
                    startActivity(i);
                } else if (json.getString("rc").equals("R41")){
                    Toast.makeText(Login.this, "Akun belum di verifikasi..! Harap buka email anda untuk verifikasi", Toast.LENGTH_LONG).show();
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
