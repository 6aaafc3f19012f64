/*
 * Registers a new customer account. onCreate binds the form and sets the button to call inputData,
 * which checks the fields and then runs connectToServer. That task posts the form, the device ID
 * and the position read once at start to the server's regCust endpoint. Its onPostExecute acts on
 * the returned rc code by clearing the form and, for some codes, moving to Login. The DBHelper
 * opened in onCreate is closed in onDestroy.
 */
package id.co.lormelia.taxi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import id.co.lormelia.taxi.Model.DBHelper;
import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    private  Button btnDaftar;
    private EditText etfirstName;
    private EditText etPassword;
    private EditText etEmail;
    private EditText etNoTelp;
    private EditText etRetryPas;
    private TextView etSignin;
    private DBHelper mydb;
    private GPSTracker gps;
    double latitude;
    double longitude;
    private LatLng curentpoint;
    private GlobalFunction globalFunction = null;

    private  JSONParser jsonParser = null;

    String name, pasword, email, noTelp;

    private int number=1234;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application object is cast to GlobalFunction, so this throws a ClassCastException
        // unless the app's Application class is GlobalFunction or a subclass of it.
        globalFunction = (GlobalFunction)getApplicationContext();
        jsonParser = new JSONParser();
        // The position is read only once here; the same latitude and longitude are sent with the
        // registration however long the user takes to fill the form.
        gps =  new GPSTracker(this);
         latitude = gps.getLatitude();
         longitude = gps.getLongitude();
        mydb = new DBHelper(this);
        etfirstName = (EditText) findViewById(R.id.etNama);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etNoTelp = (EditText) findViewById(R.id.etTelp);
        etRetryPas = (EditText) findViewById(R.id.etPasswordRe);
        name = etfirstName.getText().toString();
        pasword = etPassword.getText().toString();
        email = etEmail.getText().toString();
        noTelp = etNoTelp.getText().toString();
        btnDaftar = (Button)findViewById(R.id.btnRegistrasi);
        btnDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputData();
            }
        });
    }
    protected void onDestroy(){
        super.onDestroy();
        mydb.close();
    }
    /**
     * Accepts the form when name and password are filled and at least one of email or phone is.
     * For example, name "a", password "x", an empty email and phone "0812" pass, while an empty
     * email and an empty phone together fail with a toast.
     */
    public void inputData(){

        if(!etfirstName.getText().toString().equals("") && !etPassword.getText().toString().equals("") &&
        (!etEmail.getText().toString().equals("") || !etNoTelp.getText().toString().equals(""))){

            // The repeat box must match the password exactly. Only then is the request started, on
            // a new task each time, since an AsyncTask instance can run only once.
            if(!etRetryPas.getText().toString().equals(etPassword.getText().toString())){
                Toast toast = Toast.makeText(getApplicationContext(),"password salah",Toast.LENGTH_LONG);
                toast.show();
            }else {

                connectToServer connect = new connectToServer();
                connect.execute();
            }
        }else{
            Toast toast = Toast.makeText(getApplicationContext(),"Data tidak boleh kosong",Toast.LENGTH_LONG);
            toast.show();
        }

    }
    /**
     * Runs the registration request; the fields json and rc carry the reply from the background
     * thread to onPostExecute.
     */
    private class connectToServer extends AsyncTask<String, String, String>{
        /**
         * Built when the task is constructed in inputData, on the UI thread, and shown in
         * onPreExecute.
         */
        ProgressDialog pDialog = new ProgressDialog(MainActivity.this);
        JSONObject json = null;
        String rc;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle("Pesan Taxi");
            pDialog.setMessage("Loading...");
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // Every value is read from the views at send time, while latitude and longitude are
            // the ones taken in onCreate.
            JSONObject object = new JSONObject();
            try{
                object.put("txn-type", "C02");
                object.put("username", etfirstName.getText().toString());
                object.put("password", etPassword.getText().toString());
                object.put("email", etEmail.getText().toString());
                object.put("phone", etNoTelp.getText().toString());
                object.put("latitude",latitude);
                object.put("longitude",longitude);
                object.put("imei",globalFunction.getDeviceID(globalFunction.getContext()));
                // getJSONFromUrl posts the object to the regCust endpoint; rc keeps the reply
                // code, or stays null if a JSONException is thrown before it is read.
                json = jsonParser.getJSONFromUrl(object, "regCust");
                rc = json.getString("rc");

            }catch (JSONException e){
                Log.d("Taxi", "Error object : "+e.getMessage().toString());
            }
            return rc;
        }
        /**
         * Branches on the rc inside json rather than on the passed strRspCode. R02 and R41 both
         * clear the form, finish this screen and open Login; R03 clears the form but stays; any
         * other code only closes the dialog.
         */
        protected void onPostExecute(String strRspCode){
            Log.d("Taxi", "strRspCode"+strRspCode);
            pDialog.dismiss();
            try{
                if(json.getString("rc").equals("R02")){
                    etRetryPas.setText("");
                    etEmail.setText("");
                    etPassword.setText("");
                    etNoTelp.setText("");
                    etfirstName.setText("");
                    Toast.makeText(MainActivity.this, "Gagal Registrasi",Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getApplicationContext(), Login.class);
                    finish();
                    startActivity(i);
                }else if(json.getString("rc").equals("R03")){
                    etRetryPas.setText("");
                    etEmail.setText("");
                    etPassword.setText("");
                    etNoTelp.setText("");
                    etfirstName.setText("");
                    Toast.makeText(MainActivity.this, "email sudah ada", Toast.LENGTH_LONG).show();
                }else if(json.getString("rc").equals("R41")){
                    etRetryPas.setText("");
                    etEmail.setText("");
                    etPassword.setText("");
                    etNoTelp.setText("");
                    etfirstName.setText("");
                    Toast.makeText(MainActivity.this, "Harap cek email untuk verifikasi akun anda", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getApplicationContext(), Login.class);
                    finish();
                    startActivity(i);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }catch (NumberFormatException e){
                e.printStackTrace();
            }catch(Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
    }
}
