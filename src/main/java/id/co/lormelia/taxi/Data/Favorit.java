/*
 * Holds a driver name, a company, a start and end place, and a start and end time, all as strings.
 * Fields are public and each has a getter and setter; nothing parses or compares the two time
 * values.
 */
package id.co.lormelia.taxi.Data;

public class Favorit {
    public String nama_driver;
    public String company;
    public String mTempat;
    public String mTempat_end;
    public String time_start;
    public String time_end;

    /**
     * Arguments alternate place then time: the start place is third and is stored in mTempat, the
     * start time is fourth, the end place fifth and the end time sixth. This differs from the
     * field order, so two String arguments can be swapped without a compile error.
     */
    public Favorit(String nama_driver, String company, String Tempat, String time_start, String mTempat_end, String time_end) {
        this.nama_driver = nama_driver;
        this.company = company;
        mTempat = Tempat;
        this.time_start = time_start;
        this.mTempat_end = mTempat_end;
        this.time_end = time_end;
    }

    public String getNama_driver() {
        return nama_driver;
    }

    public String getCompany() {
        return company;
    }

    public String getmTempat() {
        return mTempat;
    }

    public String getmTempat_end() {
        return mTempat_end;
    }

    public String getTime_end() {
        return time_end;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setmTempat(String mTempat) {
        this.mTempat = mTempat;
    }

    public void setmTempat_end(String mTempat_end) {
        this.mTempat_end = mTempat_end;
    }

    public void setNama_driver(String nama_driver) {
        this.nama_driver = nama_driver;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }
}
