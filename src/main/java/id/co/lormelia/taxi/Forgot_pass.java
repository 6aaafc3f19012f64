/*
 * Sends a password-reset request for the entered email together with the device ID, as transaction
 * C08 to "forgotPassword", and shows a progress dialog while it runs. On reply "00" it returns to
 * Login, "01" shows a wrong-email toast, "03" shows the not-registered snackbar, and other codes
 * leave the screen unchanged.
 */
package id.co.lormelia.taxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_pass extends Activity {
    private TextView etforgetpass;
    private Button btnAccept;
    private GlobalFunction globalFunction = null;
    private Snackbar snackbar;
    private JSONParser jsonParser = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        globalFunction = (GlobalFunction) getApplicationContext();
        jsonParser = new JSONParser();
        btnAccept = (Button)findViewById(R.id.btnAcept);
        etforgetpass = (EditText) findViewById(R.id.etforgetPassword);
        TextView tvForgetpass =(TextView) findViewById(R.id.tvforgetPass);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snackbar is assigned in the same click handler, before onPostExecute can run
                // on the main thread, so it exists when a "03" reply needs it.
                new connectToServer2().execute();
                snackbar = Snackbar.make(v, "Email belum terdaftar", Snackbar.LENGTH_LONG);
            }
        });

    }
    private class connectToServer2 extends AsyncTask<String, String, String> {

        String rc;
        /**
         * Built when the task is created on the main thread, giving each request its own progress
         * dialog.
         */
        ProgressDialog pDialog = new ProgressDialog(Forgot_pass.this);
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle("Forgot Password");
            pDialog.setMessage("Loading...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObjSend = new JSONObject();
            try {
                jsonObjSend.put("txn-type", "C08");
                jsonObjSend.put("email", etforgetpass.getText().toString());
                jsonObjSend.put("imei",globalFunction.getDeviceID(globalFunction.getContext()));
                json = jsonParser.getJSONFromUrl(jsonObjSend, "forgotPassword");
                rc = json.getString("rc");
            } catch (JSONException e) {
                Log.d("Taxi", "Error object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode) {

            Log.d("Taxi", "strRspCode" + strRspCode);




            // The dialog is closed before the reply code is checked, so it also closes when the
            // code matches none of the cases.
            pDialog.dismiss();
            try {

                if (json.getString("rc").equals("01")) {
                    Toast.makeText(Forgot_pass.this, "email salah", Toast.LENGTH_LONG).show();
                } else if(json.getString("rc").equals("00")){
                    Intent i = new Intent(getApplicationContext(), Login.class);
                    finish();
                    startActivity(i);
                }
                else if (json.getString("rc").equals("03")){
                    snackbar.show();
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
