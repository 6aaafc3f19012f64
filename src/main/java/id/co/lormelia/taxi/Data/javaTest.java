/*
 * Declares an empty public class with no fields or methods.
 */
package id.co.lormelia.taxi.Data;

public class javaTest {
}
