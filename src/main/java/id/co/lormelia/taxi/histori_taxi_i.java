/*
 * Declares an onCreateView method with the same parameters as a fragment's view-creating callback.
 */
package id.co.lormelia.taxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface histori_taxi_i {
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState);
}
