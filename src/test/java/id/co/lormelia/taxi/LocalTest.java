/*
 * Tests the parts that run without the server. They cover DBHelper's customer and card tables, how
 * MyAdapter and MyAdapter3 bind rows and pass clicks, and the text shown by LokasiPenjemputan's
 * layout.
 */
package id.co.lormelia.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.lormelia.taxi.Data.DaftarTaxi;
import id.co.lormelia.taxi.Data.IdPesan;
import id.co.lormelia.taxi.Data.Pegawai;
import id.co.lormelia.taxi.Model.DBHelper;
import id.co.lormelia.taxi.Model.MyAdapter;
import id.co.lormelia.taxi.Model.MyAdapter3;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocalTest extends TaxiTestBase {

    @Test
    public void dbHelperStoresCustomersAndCards() {
        DBHelper db = new DBHelper(context());
        long id = db.insertData("Ani", "Lestari", "ani@example.com", "0812");
        db.insertData("Budi", "Santoso", "budi@example.com", "0813");
        // An unknown email gives the string "NOT EXISTS", not null.
        assertEquals("NOT EXISTS", db.getEntrys2("nobody@example.com"));
        // insertData returns the new row id as a long, which is cast to int for the update
        // methods. updateCust sets the password that getEntrys2 returns by email.
        db.updateCust((int) id, "rahasia");
        assertEquals("rahasia", db.getEntrys2("ani@example.com"));
        // updateCust2 replaces name, email and phone but keeps the password, so the new email
        // finds "rahasia".
        db.updateCust2((int) id, "Ani", "L", "ani@example.org", "0899");
        assertEquals("rahasia", db.getEntrys2("ani@example.org"));
        // getEntrys looks up the same password by first name.
        assertEquals("rahasia", db.getEntrys("Ani"));
        // getAll returns first names in insertion order.
        assertEquals(Arrays.asList("Ani", "Budi"), db.getAll());
        Cursor customers = db.getData();
        assertEquals(2, customers.getCount());
        customers.close();

        long card = db.insertData2("4111111111111111", "12/30", "123");
        // updateKart changes only the card number, and updateKart2 changes only the expiry and
        // CVV. The single row read back must hold all three new values.
        db.updateKart((int) card, "5500000000000004");
        db.updateKart2((int) card, "01/31", "999");
        Cursor cards = db.getDataKartu();
        assertTrue(cards.moveToFirst());
        assertEquals("5500000000000004", cards.getString(cards.getColumnIndex(DBHelper.kartu_No)));
        assertEquals("01/31", cards.getString(cards.getColumnIndex(DBHelper.kartu_Date)));
        assertEquals("999", cards.getString(cards.getColumnIndex(DBHelper.kartu_CVV)));
        cards.close();
        db.close();
    }

    @Test
    public void adaptersBindRowsAndPassClicks() {
        LokasiPenjemputan activity = Robolectric.setupActivity(LokasiPenjemputan.class);
        // A RecyclerView made in code needs its own layout manager before row() can lay out and
        // return a row.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(context()));
        MyAdapter adapter = new MyAdapter(Arrays.asList(new Pegawai("Sari", "2026-12-16", 25000, R.drawable.taxiaa)));
        // A one-element array lets the lambda write the clicked position; -1 shows that no click
        // arrived.
        int[] clicked = {-1};
        adapter.SetOnItemClickListener((view, position) -> clicked[0] = position);
        list.setAdapter(adapter);
        View row = row(list, 0);
        row.performClick();
        assertEquals(0, clicked[0]);
        assertEquals("Sari", ((TextView) row.findViewById(R.id.nama_person)).getText().toString());
        assertEquals("2026-12-16", ((TextView) row.findViewById(R.id.tanggal_person)).getText().toString());
        // The int fare 25000 is shown as plain "25000", with no prefix or separators.
        assertEquals("25000", ((TextView) row.findViewById(R.id.person_biaya)).getText().toString());
        assertEquals(R.drawable.taxiaa, shadowOf(((ImageView) row.findViewById(R.id.image_person)).getDrawable()).getCreatedFromResId());

        // a row without a promo, recycled for one with a promo
        MyAdapter3 offers = new MyAdapter3(Arrays.asList(
                new DaftarTaxi("1", "AA", "4", "2", 90, "6.500", 4, "5 min", R.drawable.taxiaa, "empty"),
                new DaftarTaxi("2", "HH", "3", "1", 80, "7.000", 3, "8 min", R.drawable.hhlogo, "5.000")),
                Arrays.asList(new IdPesan("REQ1")), activity);
        // One holder is reused for both rows. Binding row 0, whose promo is "empty", hides
        // textPromo. Rebinding with row 1 must show "Rp 5.000", so a view left hidden by the first
        // bind fails the test.
        MyAdapter3.ViewHolder holder = offers.createViewHolder(list, 0);
        offers.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.textPromo).getVisibility());
        offers.bindViewHolder(holder, 1);
        assertTrue(shows(holder.itemView, "Rp 5.000"));
    }

    @Test
    public void lokasiPenjemputanShowsItsLayout() {
        LokasiPenjemputan activity = Robolectric.setupActivity(LokasiPenjemputan.class);
        assertTrue(shows(activity.getWindow().getDecorView(), "Lokasi penjemputan"));
    }
}
