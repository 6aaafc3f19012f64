/*
 * Holds one taxi list entry: an ID, company, a float rating, and time, rate and response-rate
 * text. It also holds a count of successful orders, an int image value, tariff text and
 * information text. Every field is public and also has a getter and setter, so values can be read
 * or changed either way, and nothing checks or converts them.
 */
package id.co.lormelia.taxi.Data;

public class DaftarTaxi {
    public String ID;
    /**
     * Filled from the constructor's seventh argument, mRatings, not from the third argument named
     * Rate.
     */
    public float ratingS;
    public String company;
    public String time;
    public String rate;
    public String responrate;
    public int order_sukses;
    public int ImageTaxi;
    public String Tarif;
    public String information;

    /**
     * Argument order differs from field order: Rate is third, Tarif sixth, the float rating
     * seventh, the time eighth and the image int ninth. Callers must follow this signature rather
     * than the field list. For example, swapping the String values for Rate and responrate still
     * compiles but stores each one in the other field.
     */
    public DaftarTaxi(String ID, String mCompany, String Rate, String responrate, int order_sukses, String Tarif, float mRatings, String mTime, int mImageTaxi, String information){
        this.ID = ID;
        ratingS = mRatings;
        company = mCompany;
        time = mTime;
        ImageTaxi = mImageTaxi;
        rate = Rate;
        this.responrate = responrate;
        this.order_sukses = order_sukses;
        this.Tarif = Tarif;
        this.information = information;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public float getRatingS() {
        return ratingS;
    }

    public void setRatingS(float mRating) {
        ratingS = mRating;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String mCompany) {
        company = mCompany;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String mTime) {
        time = mTime;
    }

    public String getResponrate() {
        return responrate;
    }

    public void setResponrate(String responrate) {
        this.responrate = responrate;
    }

    public int getOrder_sukses() {
        return order_sukses;
    }

    public void setOrder_sukses(int order_sukses) {
        this.order_sukses = order_sukses;
    }

    public int getImageTaxi() {
        return ImageTaxi;
    }

    public void setImageTaxi(int imageTaxi) {
        ImageTaxi = imageTaxi;
    }

    public String getTarif() {
        return Tarif;
    }

    public void setTarif(String tarif) {
        Tarif = tarif;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
