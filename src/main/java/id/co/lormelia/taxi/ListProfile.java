/*
 * Fragment that loads the current user's profile from the server by device ID and shows it as a
 * one-row list. It can also send an edited name and phone number and then reload the profile.
 * onCreateView starts connectToServer. On reply R00 that task copies username, phone and email
 * into the nama/phone/email fields and calls daftar, which rebuilds the RecyclerView around them.
 * The set-profile button opens the editProfile dialog; its button runs connectToServer1, which on
 * R00 starts a fresh connectToServer. Both tasks use gF and jsonParser, so onCreate must run
 * before either task starts.
 */
package id.co.lormelia.taxi;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import id.co.lormelia.taxi.Data.DataProfile;
import id.co.lormelia.taxi.Model.AdapterListProfile;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListProfile extends Fragment {
    private EditText etEditNama,etEditTelp;
    private Button btnEditProfil;
    private FrameLayout btnSetProfil;
    private List<DataProfile> profiles;
    private RecyclerView recyclerView;
    /**
     * Set in onCreate by casting the application context, so the cast fails unless the app's
     * Application class is GlobalFunction; each request uses it to get the device ID.
     */
    GlobalFunction gF = null;
    JSONParser jsonParser = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gF = (GlobalFunction)getActivity().getApplicationContext();
        jsonParser = new JSONParser();
    }

    /**
     * Filled only by connectToServer.onPostExecute on reply R00, just before daftar reads them
     * through initializeData.
     */
    private String nama,phone,email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_profile, container, false);
        btnSetProfil = (FrameLayout) view.findViewById(R.id.btnSetprofil);
        btnSetProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfile();
            }
        });
        // A new fetch starts each time the view is created; the reply arrives later on the main
        // thread and is dropped if the view is gone by then.
        new connectToServer().execute();

        // Inflate the layout for this fragment
        return view;
    }
    /**
     * Given the fragment's root view. Each call builds a new list, adapter and layout manager, so
     * a refetch replaces the old row instead of adding a second one.
     */
    public void daftar(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.rvListProfile);
        LinearLayoutManager mLayoutmanager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutmanager);
        recyclerView.setHasFixedSize(true);
        profiles = new ArrayList<>();
        initializeAdapter();
        initializeData();
    }

    private void initializeData() {
        // The only entry, built from the values last copied out of a showProfile reply.
        profiles.add(new DataProfile(nama,phone,email));
    }

    private void initializeAdapter() {
        AdapterListProfile mAdapter = new AdapterListProfile(profiles);
        recyclerView.setAdapter(mAdapter);
    }
    /**
     * The two fields are kept in etEditNama and etEditTelp so that connectToServer1 can read the
     * typed values from its background thread.
     */
    public void editProfile(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.editprofile);
        etEditNama = (EditText) dialog.findViewById(R.id.eteditNama);
        etEditTelp = (EditText) dialog.findViewById(R.id.eteditTelp);
        btnEditProfil = (Button) dialog.findViewById(R.id.btneditProfil);
        btnEditProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task starts before the dialog closes, and the EditText fields keep their
                // references, so the background read still gets the typed text.
                new connectToServer1().execute();
                dialog.dismiss();
            }
        });
        dialog.show();
        // Called after show(), and makes the dialog fill the screen width while its height fits
        // the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private class connectToServer1 extends AsyncTask<String, String, String> {
        String rc;
        /**
         * Created when the task object is built in the click handler, so it is made on the main
         * thread.
         */
        ProgressBar progressBar = new ProgressBar(getActivity());
        JSONObject json = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject object = new JSONObject();
            try {

                // Request body: type C11, the typed name and phone, and the device ID that
                // identifies the account.
                object.put("txn-type", "C11");
                object.put("username", etEditNama.getText().toString());
                object.put("phone", etEditTelp.getText().toString());
                object.put("imei",gF.getDeviceID(gF.getContext()));
                json = jsonParser.getJSONFromUrl(object, "editProfile");
                // rc is returned only so onPostExecute can log it; the branches below read the
                // code from json again.
                rc = json.getString("rc");

            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode){
            Log.d("Taxi", "strRspCode" + strRspCode);
            progressBar.setVisibility(View.GONE);
            // The user has left this screen: there is nothing to show the reply on.
            if (getView() == null) return;
            try {
                // On R00 the success toast is shown and the profile is fetched again, so the list
                // shows what the server stored. R01 shows the failure toast. Any other code does
                // nothing.
                if (json.getString("rc").equals("R00")) {
                    Toast.makeText(getActivity(), "Berhasil ubah profil", Toast.LENGTH_LONG).show();
                    new connectToServer().execute();

                } else if (json.getString("rc").equals("R01")){
                    Toast.makeText(getActivity(), "Gagal ubah profil", Toast.LENGTH_LONG).show();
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

    private class connectToServer extends AsyncTask<String, String, String> {
        String rc;
        ProgressBar progressBar = new ProgressBar(getActivity());
        JSONObject json = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject object = new JSONObject();
            try {

                // Only the type and the device ID are sent; the device ID alone selects whose
                // profile comes back.
                object.put("txn-type", "C10");
                object.put("imei",gF.getDeviceID(gF.getContext()));
                json = jsonParser.getJSONFromUrl(object, "showProfile");
                rc = json.getString("rc");

            } catch (JSONException e) {
                Log.d("Taxi", "Error Object : " + e.getMessage().toString());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(String strRspCode){
            Log.d("Taxi", "strRspCode" + strRspCode);
            progressBar.setVisibility(View.GONE);
            // The user has left this screen: there is nothing to show the reply on.
            if (getView() == null) return;
            try {
                // If any of the username, phone or email keys is missing, getString throws, the
                // exception is caught below, and daftar is not called, so the list keeps its old
                // row.
                if (json.getString("rc").equals("R00")) {

                    nama = json.getString("username");
                    phone = json.getString("phone");
                    email = json.getString("email");

                    daftar(getView());
                } else if (json.getString("rc").equals("R01")){
                    Toast.makeText(getActivity(), "Gagal ambil profil", Toast.LENGTH_LONG).show();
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
