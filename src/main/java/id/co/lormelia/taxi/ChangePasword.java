/*
 * A form that takes the old password and a new one typed twice, checks them locally and sends the
 * change to the server. onClick requires all four fields to be filled and the two new passwords to
 * match, then starts connectToServer. That task posts txn-type C02 with the old and new password
 * and the device ID to "changePassword" on a background thread. On rc R00 or R01 the result shows
 * a toast and clears every field. With any other rc only the progress dialog closes and the form
 * keeps its contents.
 */
package id.co.lormelia.taxi;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasword extends AppCompatActivity implements View.OnClickListener {

    EditText etNewEmail,etOldPass,etNewPass,etNewRePass;
    Button btnChangePassword;
    private GlobalFunction globalFunction = null;
    private JSONParser jsonParser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pasword);
        globalFunction = (GlobalFunction) getApplicationContext();
        jsonParser = new JSONParser();
        FindId();
    }

    /**
     * Must run after setContentView, because the lookups search that layout; onClick relies on all
     * five views being bound here.
     */
    public void FindId(){
        etNewEmail = (EditText) findViewById(R.id.textnewEmail);
        etOldPass = (EditText) findViewById(R.id.textoldPass);
        etNewPass = (EditText) findViewById(R.id.textnewPass);
        etNewRePass = (EditText) findViewById(R.id.textnewRePass);

        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four fields must be non-empty before anything is sent, including etNewEmail even
        // though its value is not part of the request.
        if ((!etNewEmail.getText().toString().equals("")) && (!etOldPass.getText().toString().equals("")) && (!etNewPass.getText().toString().equals("")) && (!etNewRePass.getText().toString().equals(""))){

            // The confirmation field (etNewRePass) must match the new password (etNewPass) exactly.
            // The comparison is case-sensitive and does not trim spaces.
            if (etNewRePass.getText().toString().equals(etNewPass.getText().toString())){
                new connectToServer().execute();
            }else {
                Toast.makeText(this,"Cek kembali password anda",Toast.LENGTH_SHORT).show();
            }

        }else {
            Toast.makeText(this,"Harap lengkapi data anda",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parsed reply is kept in json for onPostExecute, and rc is returned only to be logged.
     */
    private class connectToServer extends AsyncTask<String,String,String> {

        ProgressDialog pDialog = new ProgressDialog(ChangePasword.this);
        JSONObject json = null;
        String rc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the request and dismissed at the start of onPostExecute,
            // whatever the reply holds.
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject object = new JSONObject();
            try {
                object.put("txn-type","C02");
                // The plain field text is sent as typed; only emptiness and equality were checked
                // before this.
                object.put("old-password",etOldPass.getText().toString());
                object.put("password",etNewPass.getText().toString());
                object.put("imei",globalFunction.getDeviceID(globalFunction.getContext()));

                json = jsonParser.getJSONFromUrl(object,"changePassword");
                rc = json.getString("rc");
            }catch (JSONException e) {
                Log.d("Taxi","Error object : " + e.getMessage().toString());
            }
            return  rc;
        }

        @Override
        protected void onPostExecute(String strRspCode){
            Log.d("Taxi","strRspCode" + strRspCode);
            pDialog.dismiss();

            try {
                // Each branch reads rc from json again. On R01 and on R00 a different toast
                // appears and all four fields are emptied, including both password fields.
                if (json.getString("rc").equals("R01")){
                    Toast.makeText(ChangePasword.this,"Gagal ubah password",Toast.LENGTH_LONG).show();
                    etNewEmail.setText("");
                    etOldPass.setText("");
                    etNewPass.setText("");
                    etNewRePass.setText("");
                }else if (json.getString("rc").equals("R02")){

                }else if (json.getString("rc").equals("R00")){
                    Toast.makeText(ChangePasword.this,"Berhasil ubah password",Toast.LENGTH_LONG).show();
                    etNewEmail.setText("");
                    etOldPass.setText("");
                    etNewPass.setText("");
                    etNewRePass.setText("");
                }else if (json.getString("rc").equals("R03")){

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
