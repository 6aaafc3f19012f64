/*
 * Callback interface with a single method receiving an item position.
 */
package id.co.lormelia.taxi.Model;

public interface btnPesan {
    public void getTaxi(int position);
}
