/*
 * Timing constants in seconds, with the same values scaled to milliseconds by multiplying by
 * MilliSeconds_Per_Second.
 */
package id.co.lormelia.taxi.Data;

public class GDATA {
    public static final int Update_interval_in_Seconds = 5;

    public static final int Fast_Ceiling_in_Seconds = 1;

    /*
    * Convert Seconds into Milliseconds
    * */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = GDATA.MilliSeconds_Per_Second * Update_interval_in_Seconds;
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = GDATA.MilliSeconds_Per_Second * Fast_Ceiling_in_Seconds;


    /**
     * This is a compile-time constant, so the lines above may use it before its declaration: 5 *
     * 1000 = 5000 and 1 * 1000 = 1000.
     */
    public static final int MilliSeconds_Per_Second = 1000;
}
