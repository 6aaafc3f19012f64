package id.co.lormelia.taxi.Model;

/**
 * The type of a field in LokasiPenjemputan; nothing is called on it.
 */
public class MarkerAnimation {
}
