/*
 * Activity whose onCreate only sets the lokasi_penjemputan layout as its content, with no further
 * setup or server requests.
 */
package id.co.lormelia.taxi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import id.co.lormelia.taxi.Model.MarkerAnimation;

public class LokasiPenjemputan extends FragmentActivity{
    MarkerAnimation markerAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lokasi_penjemputan);

    }
}
