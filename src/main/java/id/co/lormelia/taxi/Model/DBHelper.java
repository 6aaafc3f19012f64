/*
 * Keeps customer profiles and card details in a local SQLite database named Taxi, with one table
 * for customers and one for cards. The SQLiteOpenHelper base opens the file lazily: the first call
 * that asks for a database runs onCreate, which builds both tables, and a version bump runs
 * onUpgrade, which drops and rebuilds them. Insert methods add a row and return its new row id,
 * and update methods change a row found by its ID. The lookup methods fetch a stored password by
 * first name or by email, and the remaining queries return cursors over whole tables.
 */
package id.co.lormelia.taxi.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Taxi";
    private static final String TABLE_DATA = "dataCust";
    private static final String TABLE_DATA2 = "kartuCust";
    /**
     * Both tables use the same column name ID, so cust_ID and kartu_ID name interchangeable
     * columns.
     */
    public static final String cust_ID = "ID";
    private static final String cust_Name = "firstName";
    private static final String cust_last = "lastName";
    public static final String cust_Email = "email";
    private static final String cust_Mobile = "mobile";
    public static final String cust_pasword = "pasword";
    public static final String kartu_ID = "ID";
    public static final String kartu_No = "kartu_kredit";
    public static final String kartu_Date = "tanggal";
    public static final String kartu_CVV = "Cvv";
    /**
     * AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are deleted.
     */
    private static final String CREATE_TABLE_DATA = "CREATE TABLE " + TABLE_DATA + "("
            + cust_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + cust_Name + " TEXT," + cust_last + " TEXT," +
            cust_Email + " TEXT," + cust_Mobile + " TEXT," + cust_pasword + " TEXT" + ");";


    private static final String CREATE_TABLE_DATA2 = "CREATE TABLE " + TABLE_DATA2 + "("
            + kartu_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + kartu_No + " TEXT," + kartu_Date + " TEXT," +
            kartu_CVV + " TEXT" + ");";


    private static final String LOG = "DatabaseHelper";


    /**
     * Forces the database open now, which runs onCreate on first use; the helper is returned so
     * calls can be chained.
     */
    public DBHelper open() throws SQLException {
        this.getWritableDatabase();
        return this;
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_DATA);
        db.execSQL(CREATE_TABLE_DATA2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every stored row is lost on an upgrade, because both tables are dropped before onCreate
        // recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA2);
        onCreate(db);

    }

    public void closeDB() {
        // getReadableDatabase may open the database just to close it if it was not already open.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * The password column is left null here; updateCust fills it in later for the id returned.
     * db.insert returns -1 when the row cannot be added.
     */
    public long insertData(String firstName, String lastName, String Email, String Mobile) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(cust_Name, firstName);
        contentValues.put(cust_last, lastName);
        contentValues.put(cust_Email, Email);
        contentValues.put(cust_Mobile, Mobile);

        long cust_id = db.insert(TABLE_DATA, null, contentValues);

        return cust_id;
    }

    public long insertData2(String kartu, String tanggal, String cvv) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(kartu_No, kartu);
        contentValues.put(kartu_Date, tanggal);
        contentValues.put(kartu_CVV, cvv);

        long cust_id = db.insert(TABLE_DATA2, null, contentValues);

        return cust_id;

    }

    /**
     * The result is always true: the row count from update is ignored, so an id that matches no
     * row also yields true.
     */
    public boolean updateCust(Integer id1, String pasword) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(cust_pasword, pasword);
        db.update(TABLE_DATA, contentValues, cust_ID + " = ?", new String[]{Integer.toString(id1)});
        return true;
    }

    public boolean updateCust2(Integer id1, String firstName, String lastname, String email, String mobile) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(cust_Name, firstName);
        contentValues.put(cust_last, lastname);
        contentValues.put(cust_Email, email);
        contentValues.put(cust_Mobile, mobile);
        db.update(TABLE_DATA, contentValues, cust_ID + " = ?", new String[]{Integer.toString(id1)});
        return true;
    }

    public boolean updateKart(Integer id1, String kartu) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(kartu_No, kartu);

        // Matches on cust_ID, which is the same column name ID that the card table uses.
        db.update(TABLE_DATA2, contentValues, cust_ID + " = ?", new String[]{Integer.toString(id1)});
        return true;
    }

    public boolean updateKart2(Integer id1, String Tanggal, String Cvv) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(kartu_Date, Tanggal);
        contentValues.put(kartu_CVV, Cvv);
        db.update(TABLE_DATA2, contentValues, cust_ID + " = ?", new String[]{Integer.toString(id1)});
        return true;
    }

    /**
     * Matches on first name. When several customers share a name, the password of the first row
     * the cursor returns is used. When no row matches, the method returns the literal text "NOT
     * EXISTS" rather than null, so callers must compare against that text.
     */
    public String getEntrys(String username) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DATA, null, cust_Name + "=?", new String[]{username}, null, null, null);
        if (cursor.getCount() < 1) // No matching entry
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();
        String password = cursor.getString(cursor.getColumnIndex(cust_pasword));
        cursor.close();
        return password;
    }

    /**
     * Works like getEntrys, but keyed on the email column.
     */
    public String getEntrys2(String email) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DATA, null, cust_Email + "=?", new String[]{email}, null, null, null);
        if (cursor.getCount() < 1) // No matching entry
        {
            cursor.close();
            return "NOT EXISTS";
        }
        cursor.moveToFirst();
        String password = cursor.getString(cursor.getColumnIndex(cust_pasword));
        cursor.close();
        return password;
    }

    /**
     * Returns an open cursor over every customer row; the caller must close it.
     */
    public Cursor getData() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_DATA, null);
        return res;
    }

    public Cursor getDataKartu() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cr = db.rawQuery("SELECT * FROM " + TABLE_DATA2, null);
        return cr;
    }

    public ArrayList<String> getAll() {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_DATA, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            array_list.add(res.getString(res.getColumnIndex(cust_Name)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
