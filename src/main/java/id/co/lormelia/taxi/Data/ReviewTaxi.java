/*
 * Holds one review: a name, a date string, an int rating and a comment, with public fields plus a
 * getter and setter for each. The rating is not range-checked, so any int value is kept.
 */
package id.co.lormelia.taxi.Data;

public class ReviewTaxi {
    public String nama;
    public String tanggal;
    public int rate;
    public String komentar;

    /**
     * Stores all four values as given; a null name, date or comment is accepted.
     */
    public ReviewTaxi(String nama, String tanggal, int rate, String komentar) {
        this.nama = nama;
        this.tanggal = tanggal;
        this.rate = rate;
        this.komentar = komentar;
    }

    public String getNama() {
        return nama;
    }

    public String getTanggal() {
        return tanggal;
    }

    public int getRate() {
        return rate;
    }

    public String getKomentar() {
        return komentar;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setKomentar(String komentar) {
        this.komentar = komentar;
    }
}
