/*
 * Shows a list of id and name entries fetched from the server and lets the user send back the ones
 * they selected. onCreateView starts connectToserver3, which requests "getFavorit" and stores the
 * reply text in jsonArray. It then calls daftarFavorit to bind the two buttons and the
 * RecyclerView and to fill armada from that text's "favorit" array. Pressing btnSelected collects
 * the selected entries into data and posts them to "setFavorit" through connectToserver2. Pressing
 * btnAllSelected requests "getFavorit" again through connectToserver and lists the reply's
 * "all-taxi" array. After daftarFavorit, every refill clears armada and adds to that same list
 * object, then notifies madapter.
 */
package id.co.lormelia.taxi;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import id.co.lormelia.taxi.Data.armadaFavorit;
import id.co.lormelia.taxi.Model.AdapterArmada;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmadaFavorit extends Fragment implements View.OnClickListener{

    /**
     * Replaced in daftarFavorit by an adapter built over the new armada list; onClick casts it
     * back to AdapterArmada to read the entries and their selection flags.
     */
    RecyclerView.Adapter madapter;
    /**
     * Key of the array listed after btnAllSelected is pressed; TAG_LIST is the array listed on
     * first load and after a save.
     */
    private static final String TAG_LIST_ALL = "all-taxi";
    private static final String TAG_LIST = "favorit";
    /**
     * Field names read from each array element: the first becomes the entry's ID and the second
     * its name.
     */
    private static final String TAG_ID = "taxi-company";
    private static final String TAG_NAME = "company-name";

    GlobalFunction gF = null;
    JSONParser jsonParser = null;

    FrameLayout btnSelected, btnAllSelected;
    Animation animFadeout;
    RecyclerView recyclerView;
    /**
     * Null until daftarFavorit creates it, so nothing may refill it before the first reply has
     * been handled.
     */
    List<armadaFavorit> armada;

    /**
     * Selected IDs are appended as ",<id>" to a fresh " " on each save, so with IDs 12 and 15
     * chosen a submission sends " ,12,15".
     */
    String data = " ";
    /**
     * Text of the last "getFavorit" reply whose rc was R00, kept as a string and parsed again by
     * initializeData; it must be set before daftarFavorit runs.
     */
    String jsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gF = (GlobalFunction)getActivity().getApplicationContext();
        jsonParser = new JSONParser();
        madapter = new AdapterArmada(armada);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_armada,container,false);

        // Only the layout is returned here. connectToserver3 calls daftarFavorit with getView()
        // once the reply arrives, if this view is still there.
        new connectToserver3().execute();
        return view;
    }

    /**
     * Runs only after the first reply is in, using the view that onCreateView returned. It binds
     * both buttons to onClick and gives the RecyclerView a linear layout. It then creates a new
     * armada list, builds the adapter around that still empty list and fills the same list from
     * jsonArray.
     */
    public void daftarFavorit(View view){

        animFadeout = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fadeout);

        btnSelected = (FrameLayout) view.findViewById(R.id.btnSetArmada);
        btnSelected.setOnClickListener(this);

        btnAllSelected = (FrameLayout) view.findViewById(R.id.btnAllArmada);
        btnAllSelected.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvArmada);
        RecyclerView.LayoutManager mLayoutmanager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutmanager);
        recyclerView.setHasFixedSize(true);

        armada = new ArrayList<>();
        initializeAdapter();
        initializeData();

    }

    /**
     * Refills armada from the "favorit" array in jsonArray and marks every entry as selected
     * through the third constructor argument. If an element lacks a field, the trace is printed
     * and the entries added before it stay in the list.
     */
    private void initializeData(){

        try {
            JSONArray listdata = new JSONObject(jsonArray).getJSONArray(TAG_LIST);

            // Calling removeAll with the list itself empties it, so loading again does not append
            // duplicates.
            armada.removeAll(armada);
            for (int i = 0; i < listdata.length(); i++) {
                JSONObject data = listdata.getJSONObject(i);
                armada.add(new armadaFavorit(data.getString(TAG_ID), data.getString(TAG_NAME), true));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initializeAdapter(){
        madapter = new AdapterArmada(armada);
        recyclerView.setAdapter(madapter);
    }

    /**
     * Buttons are matched by object identity against the two FrameLayouts bound in daftarFavorit.
     */
    @Override
    public void onClick(View v) {

        if (v == btnSelected){
            List<armadaFavorit> armadaFavorits = ((AdapterArmada) madapter).getArmada();
            data = " ";

            // Walks the adapter's list in order and appends only entries whose selection flag is
            // set.
            for (int i=0;i<armadaFavorits.size();i++){
                armadaFavorit singleArmada = armadaFavorits.get(i);
                if (singleArmada.isSelected() == true){
                    data = data + "," + singleArmada.getID().toString();
                }
            }

            // The request is sent even when nothing is selected, in which case data is just the
            // single space.
            new connectToserver2().execute();
        }else if (v == btnAllSelected){
            new connectToserver().execute();
        }

    }

    /**
     * Posts data as "favorit" to "setFavorit", with txn-type C10 and the device ID. The parsed
     * reply is kept in json for onPostExecute. On rc R00, onPostExecute empties data, refills
     * armada from the reply's "favorit" array and redraws the list.
     */
    private class connectToserver2 extends AsyncTask<String,String,String> {

        ProgressBar progressBar = new ProgressBar(getActivity());
        JSONObject json = null;
        String rc;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
        }

        @Override
        protected String doInBackground(String... params){

            JSONObject object = new JSONObject();

            try {
                object.put("txn-type","C10");
                object.put("favorit",data);
                object.put("imei",gF.getDeviceID(gF.getContext()));

                json = jsonParser.getJSONFromUrl(object,"setFavorit");
                // rc is returned only to be logged; onPostExecute reads the code from json again.
                rc = json.getString("rc");
            } catch (JSONException e) {
                Log.d("Taxi","Error Object : " + e.getMessage().toString());
            }
            return  rc;
        }

        protected void onPostExecute(final String strRspCode) {
            Log.d("Taxi", "strRspCode" + strRspCode);
            // The user has left this screen: there is nothing to show the reply on.
            if (getView() == null) return;

            try {
                if (json.getString("rc").equals("R00")){

                    // After a save with rc R00 data holds "" until the next press of btnSelected.
                    data = "";
                    progressBar.setVisibility(View.INVISIBLE);

                    try {
                        JSONArray listdata = json.getJSONArray(TAG_LIST);

                        armada.removeAll(armada);
                        for (int i = 0; i < listdata.length(); i++) {
                            JSONObject data = listdata.getJSONObject(i);
                            armada.add(new armadaFavorit(data.getString(TAG_ID), data.getString(TAG_NAME), true));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    madapter.notifyItemInserted(armada.size() - 1);
                    madapter.notifyDataSetChanged();

                    Toast.makeText(getActivity(),"Daftar telah di atur",Toast.LENGTH_LONG).show();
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
     * Sends the same "getFavorit" request as connectToserver3. On rc R00 it stores the reply in
     * jsonArray and lists its "all-taxi" array, again marking every entry as selected.
     * notifyDataSetChanged runs for any reply whose rc can be read, whether or not it is R00.
     */
    private class connectToserver extends AsyncTask<String,String,String> {

        ProgressBar progressBar = new ProgressBar(getActivity());
        JSONObject json = null;
        String rc;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
        }

        @Override
        protected String doInBackground(String... params){

            JSONObject object = new JSONObject();

            try {
                object.put("txn-type","C10");
                object.put("imei",gF.getDeviceID(gF.getContext()));


                json = jsonParser.getJSONFromUrl(object,"getFavorit");
                rc = json.getString("rc");
            } catch (JSONException e) {
                Log.d("Taxi","Error Object : " + e.getMessage().toString());
            }
            return  rc;
        }

        protected void onPostExecute(final String strRspCode) {
            Log.d("Taxi", "strRspCode" + strRspCode);

            try {
                if (json.getString("rc").equals("R00")){
                    progressBar.setVisibility(View.INVISIBLE);
                    jsonArray = json.toString();
                    try {
                        JSONArray listdata = new JSONObject(jsonArray).getJSONArray(TAG_LIST_ALL);

                        armada.removeAll(armada);
                        for (int i = 0; i < listdata.length(); i++) {
                            JSONObject data = listdata.getJSONObject(i);
                            armada.add(new armadaFavorit(data.getString(TAG_ID), data.getString(TAG_NAME), true));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                madapter.notifyDataSetChanged();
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
     * First load, started from onCreateView. It only stores the reply text and leaves all parsing
     * and view setup to daftarFavorit. With any rc other than R00 the buttons therefore stay
     * unbound and armada stays null.
     */
    private class connectToserver3 extends AsyncTask<String,String,String> {

        ProgressBar progressBar = new ProgressBar(getActivity());
        JSONObject json = null;
        String rc;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
        }

        @Override
        protected String doInBackground(String... params){

            JSONObject object = new JSONObject();

            try {
                object.put("txn-type","C10");
                object.put("imei",gF.getDeviceID(gF.getContext()));


                json = jsonParser.getJSONFromUrl(object,"getFavorit");
                rc = json.getString("rc");
            } catch (JSONException e) {
                Log.d("Taxi","Error Object : " + e.getMessage().toString());
            }
            return  rc;
        }

        protected void onPostExecute(final String strRspCode) {
            Log.d("Taxi", "strRspCode" + strRspCode);
            // The user has left this screen: there is nothing to show the reply on.
            if (getView() == null) return;

            try {
                if (json.getString("rc").equals("R00")){
                    progressBar.setVisibility(View.INVISIBLE);
                    jsonArray = json.toString();

                    // getView() is used because onCreateView returned long before this; the null
                    // check above ensures it is still there.
                    daftarFavorit(getView());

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
