/*
 * Android Application subclass that starts crash reporting at launch and keeps process-wide
 * customer id, name and phone values that other components set and read. It also offers helpers
 * that check network connectivity and read the device identifier. The stored values live only in
 * memory, so they are null until a setter runs and are lost when the process ends.
 */
package id.co.lormelia.taxi.ToServer;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class GlobalFunction extends Application {
    private String _idCustomer ,_idNama,_idTelpon;
    private Context context;

    public void onCreate() {
        super.onCreate();
        // Registering here turns crash reporting on before any activity starts.
        Fabric.with(this, new Crashlytics());
        // Stays null until onCreate runs.
        this.context = getApplicationContext();
    }

    public Context getContext() {
        return context;
    }



    public void set_idCustomer(String _idCustomer) {
        this._idCustomer = _idCustomer;
    }

    public String get_idCustomer(){
        return this._idCustomer;
    }

    public void set_idTelpon(String _idTelpon) {this._idTelpon = _idTelpon;}

    public String get_idTelpon() {return this._idTelpon;}

    public void set_idNama(String _idNama) {this._idNama = _idNama;}

    public String get_idNama() {return this._idNama;}

    public boolean ChekInternetStatus(Context mContext) {

        boolean isInternet = false;

        ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo iNetwork = cManager.getActiveNetworkInfo();

        // The active network info is null when no network is up, so false is returned then.
        if (iNetwork != null)
        {
            isInternet = iNetwork.isConnected();
        }

        return isInternet;
    }

    public String getDeviceID(Context context){
        TelephonyManager telephonyManager =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = telephonyManager.getDeviceId();
        // When no identifier is available, a fixed string of zeros is returned, so callers never
        // get null.
        if (id == null){
            id = "0000000000000000";
        }
        return id;
    }

}
