package id.co.lormelia.taxi.Model;

/**
 * The type of a field in Loading; nothing is called on it.
 */
public class ConectionDetector {
}
