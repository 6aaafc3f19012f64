/*
 * Plain holder pairing a company name with a latitude and longitude position.
 */
package id.co.lormelia.taxi.Data;

public class ArrayTaxi {
    public String company;
    public double latitude;
    public double longitude;

    public ArrayTaxi(double la, double lo, String company) {
        latitude = la;
        longitude = lo;
        this.company = company;
    }

}
