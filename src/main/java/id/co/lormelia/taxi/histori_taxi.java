/*
 * Shows the user's ride history. onCreateView inflates the layout and starts connectToServer,
 * which posts the code C10 with the device ID to the getHistory endpoint. When the reply code is
 * R00, the whole reply is stored as a string in jsonArray and daftarFavorit builds the list.
 * initializeData2 parses that string, so jsonArray must be set before it runs. R01 shows a toast,
 * and other codes show nothing.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import id.co.lormelia.taxi.Data.Favorit;
import id.co.lormelia.taxi.Model.GPSTracker;
import id.co.lormelia.taxi.Model.MyAdapter2;
import id.co.lormelia.taxi.ToServer.GlobalFunction;
import id.co.lormelia.taxi.ToServer.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class histori_taxi extends Fragment implements View.OnClickListener {

    private RecyclerView recycleView2;
    private List<Favorit> tempat;
    private GPSTracker gps;
    private GlobalFunction globalFunction = null;
    private  JSONParser jsonParser = null;
    /**
     * Holds the whole server reply as JSON text, not just the array; initializeData2 reads the
     * all-history array out of it.
     */
    String  jsonArray;
    private static final String TAG_NAMA = "name-driver";
    private static final String TAG_COMPANY = "company";
    private static final String TAG_START_LOC = "start-location";
    private static final String TAG_TIME_START = "time-start";
    private static final String TAG_END_LOC = "end-location";
    private static final String TAG_TIME_END = "time-end";
    private static final String TAG_LIST = "all-history";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Casts the application to GlobalFunction; any other Application class makes this throw.
        globalFunction = (GlobalFunction)getActivity().getApplication();
        jsonParser = new JSONParser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.histori_taxi2, container, false);
        // The request starts on every view creation, so coming back to this fragment fetches the
        // history again.
        new connectToServer().execute();

        return view;
    }

    /**
     * Sets up the RecyclerView on the given view. tempat is created before the adapter is made
     * from it, and initializeData2 fills it afterwards.
     */
    public void daftarFavorit(View view){
        recycleView2 = (RecyclerView)view.findViewById(R.id.recycleView2);

        LinearLayoutManager mLayoutmanager =  new LinearLayoutManager(getActivity());
        recycleView2.setLayoutManager(mLayoutmanager);
        recycleView2.setHasFixedSize(true);

        tempat =  new ArrayList<Favorit>();
        initializeAdapter2();

        initializeData2();


    }
    /**
     * Turns each all-history entry into a Favorit built from the driver name, the company, and the
     * start and end places and times. A missing key throws JSONException, which stops the loop and
     * keeps the entries added so far.
     */
    private void initializeData2(){
        try{
            JSONObject response = new JSONObject(jsonArray);
            JSONArray listdata = response.getJSONArray(TAG_LIST);
            // Emptying the list first keeps repeated calls from duplicating entries.
            tempat.removeAll(tempat);
            for (int i=0;i<listdata.length();i++){

                JSONObject data = listdata.getJSONObject(i);

                tempat.add(new Favorit(data.getString(TAG_NAMA),
                        data.getString(TAG_COMPANY), data.getString(TAG_START_LOC),data.getString(TAG_TIME_START), data.getString(TAG_END_LOC), data.getString(TAG_TIME_END)));

            }
        }catch (JSONException e){
            e.printStackTrace();
        }



    }

    private void initializeAdapter2(){
        MyAdapter2 mAdapter =  new MyAdapter2(tempat,getActivity());
        recycleView2.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs the history request; json and rc carry the reply from doInBackground to onPostExecute.
     */
    private class connectToServer extends AsyncTask<String, String, String> {
        ProgressBar progressBar = new ProgressBar(getActivity());
        JSONObject json = null;
        String rc;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
        }
        @Override
        protected String doInBackground(String... params) {
            JSONObject object = new JSONObject();
            try{
                object.put("txn-type", "C10");
                object.put("imei",globalFunction.getDeviceID(globalFunction.getContext()));
                json = jsonParser.getJSONFromUrl(object, "getHistory");
                // rc stays null if a JSONException is thrown before it is read.
                rc = json.getString("rc");

            }catch (JSONException e){
                Log.d("Taxi", "Error Object : "+e.getMessage().toString());
            }
            return rc;
        }
        protected void onPostExecute(String strRspCode){
            Log.d("Taxi", "strRspCode"+strRspCode);
            progressBar.setVisibility(View.GONE);
            // The user has left this screen: there is nothing to show the reply on.
            if (getView() == null) return;
            try{
                // Branches on the rc read again from json; only R00 fills the list.
                if(json.getString("rc").equals("R00")){
                    jsonArray = json.toString();
                    daftarFavorit(getView());
                }else if(json.getString("rc").equals("R01")){
                    Toast.makeText(getActivity(), "Gagal ambil History",Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }catch (NumberFormatException e){
                e.printStackTrace();
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }

    }


}
