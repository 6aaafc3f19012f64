/*
 * Holds a name, a date string, an int price and an int photo value, all set by the one
 * constructor.
 */
package id.co.lormelia.taxi.Data;

public class Pegawai {
    public String nama;
    public String tanggal;
    public int harga;
    public int photo;

    public Pegawai(String mNama, String mTanggal, int mHarga, int mPhoto){
        nama = mNama;
        tanggal = mTanggal;
        harga = mHarga;
        photo = mPhoto;
    }
}
