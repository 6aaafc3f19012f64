/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package id.co.lormelia.taxi;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="id.co.lormelia.taxi.permission.MAPS_RECEIVE";
    }
}
