/*
 * Holds price information as strings: a minimum payment, a base price, and prices per kilometre
 * and per minute. Nothing here parses or validates the values, so any text, including null, is
 * stored as given.
 */
package id.co.lormelia.taxi.Data;

public class InfoHarga {
    public String minPembayaran;
    public String basePrice;
    public String priceKm;
    public String priceMinute;

    public String getBasePrice() {
        return basePrice;
    }

    public String getMinPembayaran() {
        return minPembayaran;
    }

    public String getPriceKm() {
        return priceKm;
    }

    public String getPriceMinute() {
        return priceMinute;
    }

    public void setMinPembayaran(String minPembayaran) {
        this.minPembayaran = minPembayaran;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public void setPriceKm(String priceKm) {
        this.priceKm = priceKm;
    }

    public void setPriceMinute(String priceMinute) {
        this.priceMinute = priceMinute;
    }

    /**
     * The two-argument form leaves priceKm and priceMinute null, so code reading those getters
     * must handle null.
     */
    public InfoHarga(String minPembayaran, String basePrice){
        this.minPembayaran = minPembayaran;
        this.basePrice = basePrice;
    }
    /**
     * The full form sets all four values in the same order as the fields are declared.
     */
    public InfoHarga(String minPembayaran, String basePrice, String priceKm, String priceMinute) {
        this.minPembayaran = minPembayaran;
        this.basePrice = basePrice;
        this.priceKm = priceKm;
        this.priceMinute = priceMinute;
    }
}
