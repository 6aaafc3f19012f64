package id.co.lormelia.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class TaxiMapTest extends TaxiTestBase {

    static Taxi_Map open() {
        // The username extra is what tvUsername shows; respon is empty, so no taxi list is carried
        // in.
        return Robolectric.buildActivity(Taxi_Map.class, new Intent().putExtra("respon", "").putExtra("iklan", "ad-unit")
                .putExtra("username", "Ani")).setup().get();
    }

    @Test
    public void pickedDestinationOrdersAndPesanTaxiListsTheFreeTaxis() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        setLocation(-7.78, 110.37);
        Taxi_Map map = open();
        assertEquals("Ani", ((TextView) map.findViewById(R.id.tvUsername)).getText().toString());
        map.findViewById(R.id.btnTujuan).performClick();
        // The picker launch is read from two queues: the for-result entry that receiveResult needs
        // to route the answer, and the plain started intent whose action is checked next.
        ShadowActivity.IntentForResult picker = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION, shadowOf(map).getNextStartedActivity().getAction());
        // The extras use the stub's key names, so the stub's getPlace rebuilds a place named
        // Malioboro at -7.7925, 110.3658.
        shadowOf(map).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_NAME, "Malioboro")
                .putExtra(PlacePicker.EXTRA_LATITUDE, -7.7925).putExtra(PlacePicker.EXTRA_LONGITUDE, 110.3658));
        assertEquals("Malioboro", ((TextView) map.findViewById(R.id.tvTujuan)).getText().toString());

        // onScreen idles the looper first, so the order button must be laid out with a size once a
        // destination is set.
        assertTrue(onScreen(map.findViewById(R.id.btnPesan)));
        map.findViewById(R.id.btnPesan).performClick();
        // The order goes to the server in the background, so PesanTaxi starts only after its
        // answer arrives.
        until(() -> shadowOf(map).peekNextStartedActivity() != null, 10000);
        Intent order = shadowOf(map).getNextStartedActivity();
        assertEquals(PesanTaxi.class.getName(), order.getComponent().getClassName());
        // The end latitude comes from the picked place and the start latitude from the fix set
        // above, -7.78.
        assertEquals(-7.7925, order.getDoubleExtra("endLatitude", 0), 1e-9);
        assertEquals(-7.78, order.getDoubleExtra("Latitude", 0), 1e-9);
        JSONArray list = new JSONObject(order.getStringExtra("respon")).getJSONArray("list-taxi");
        assertEquals("Rina-Rini", list.getJSONObject(0).getString("company"));
        assertEquals("HH", list.getJSONObject(1).getString("company"));
        // The extra's key is spelled idResquest, as the app writes it.
        assertTrue(order.getStringExtra("idResquest").startsWith("REQ"));

        PesanTaxi pesan = Robolectric.buildActivity(PesanTaxi.class, order).setup().get();
        RecyclerView rows = (RecyclerView) pesan.findViewById(R.id.recycleView3);
        // One row for each of the two taxis in list-taxi.
        assertEquals(2, rows.getAdapter().getItemCount());
        SupportMapFragment fragment = (SupportMapFragment) pesan.getSupportFragmentManager().findFragmentById(R.id.mapGetTaxi);
        // The route line is drawn asynchronously, and the markers are counted only once it is
        // there.
        until(() -> !fragment.getMap().getPolylines().isEmpty(), 10000);
        assertEquals(2, fragment.getMap().getMarkers().size());
    }

    @Test
    public void menuShowsEachPartAndOpensChangePassword() throws Exception {
        customer("111", "Ani", "ani@example.com", "rahasia");
        Taxi_Map map = open();
        // Each pair is a menu button and the list its fragment holds; the index lines up with the
        // fragments array.
        int[][] parts = {{R.id.menuProfil, R.id.rvListProfile}, {R.id.menuHistori, R.id.recycleView2}, {R.id.menuArmada, R.id.rvArmada}};
        Class<?>[] fragments = {ListProfile.class, histori_taxi.class, ArmadaFavorit.class};
        for (int i = 0; i < parts.length; i++) {
            map.findViewById(parts[i][0]).performClick();
            // Copied to a local so the lambda can capture it.
            int list = parts[i][1];
            // each part has loaded from the server before the next is chosen
            until(() -> map.findViewById(list) != null && ((RecyclerView) map.findViewById(list)).getAdapter() != null, 10000);
            assertTrue(fragments[i].isInstance(map.getSupportFragmentManager().findFragmentById(R.id.containerTaxiMap)));
        }
        // switched on before the parts left behind have had their answers
        for (int[] part : parts) {
            map.findViewById(part[0]).performClick();
        }
        // Idle, wait for the queued AsyncTasks' background work, then idle again so their results
        // run on the main thread. The fragment chosen last must still be shown once the earlier
        // parts' answers land.
        shadowOf(Looper.getMainLooper()).idle();
        tasksRun();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.containerTaxiMap) instanceof ArmadaFavorit);
        map.findViewById(R.id.menuPassword).performClick();
        // The password entry starts an activity instead of swapping the fragment.
        assertEquals(ChangePasword.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }
}
