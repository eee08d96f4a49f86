/*
 * Defines string keys and integer screen numbers as constants, plus a check that tells whether a
 * number falls in the supply-detail group.
 */
package kr.co.telvovo.viewcar.tools;

public class ScreenNumMQTTNotification {
    public static final String  MOVE_SCREEN         = "move_screen";
    public static final String  SUPPLY_NAME         = "supply_name";
    public static final String  SUPPLY_MAX          = "supply_max";
    public static final String  SUPPLY_INDEX        = "supply_index";

    /**
     * Supply items are numbered 0 to 14 in sequence, and the screen numbers continue from 15 to 22
     * with no gaps or duplicates.
     */
    public static final int     SUPPLY_AUTO_MISSION_OIL = 0;
    public static final int     SUPPLY_GEAR_OIL = 1;
    public static final int     SUPPLY_BATTERY = 2;
    public static final int     SUPPLY_ANTIFREEING_LIQUID = 3;
    public static final int     SUPPLY_BREAK_OIL = 4;
    public static final int     SUPPLY_BREAK_PAD_FRONT = 5;
    public static final int     SUPPLY_BREAK_PAD_REAR = 6;
    public static final int     SUPPLY_ENGINE_OIL = 7;
    public static final int     SUPPLY_FUEL_FILTER = 8;
    public static final int     SUPPLY_OUTSIDE_BELTSET = 9;
    public static final int     SUPPLY_IGNITION_PLUG = 10;
    public static final int     SUPPLY_GLOW_PLUG = 11;
    public static final int     SUPPLY_TIMING_BELT = 12;
    public static final int     SUPPLY_POWER_STEERING_OIL = 13;
    public static final int     SUPPLY_ANTISEPTIC_FILTER = 14;
    public static final int     SUPPLY_MAIN = 15;
    public static final int     DRIVING_MAIN = 16;
    public static final int     DRIVING_DETAIL = 17;
    public static final int     PARKING_MAIN = 18;
    public static final int     VEHICLE_HEALTH_MAIN = 19;
    public static final int     VEHICLE_HEALTH_DETAIL = 20;
    public static final int     CLINIC_MAIN = 21;
    public static final int     SUPPLY_DETAIL = 22;

    /**
     * Returns true for 1 through 14 or exactly 22. For example, 7 (SUPPLY_ENGINE_OIL) gives true,
     * 15 (SUPPLY_MAIN) fails the under-15 test and gives false, and 22 passes through the second
     * test.
     */
    public static boolean       checkSupplyDetailScreen(int screenNum)
    {
        return (screenNum > 0 &&  screenNum < 15) || screenNum == SUPPLY_DETAIL;
    }
}
