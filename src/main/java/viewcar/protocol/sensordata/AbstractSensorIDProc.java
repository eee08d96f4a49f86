/*
 * Holds a sensor ID table and a value object that pairs one sensor code with its description and
 * raw bytes. sensor_id and sensor_desc are parallel arrays of 23 entries each, matched by index,
 * and SensorDataResolver turns them into a lookup map. toString prints the three fields.
 */
package viewcar.protocol.sensordata;

public class AbstractSensorIDProc {
	/**
	 * Entry i here must stay aligned with entry i of sensor_desc. 0x11200 appears at both index 2
	 * and index 17.
	 */
	public static int sensor_id[] = {   0x11000, 0x11100, 0x11200, 0x11300, 0x11400, 0x11500, 0x11600,
											0x11700, 0x11800, 0x11900, 0x11A00, 0x13000, 0x12000, 0x12100,
											0x12200, 0x12300, 0x15000, 0x11200, 0x500, 0xC00, 0xD00, 0x1100, 0x1F00 };
										
	public static String sensor_desc[] = {	"Enhanced Vehicle Speed",
											"Enhanced Throttle Position Sensor(Absolute)",
											"Enhanced Brake Switch",
											"Enhanced Engine. PRM (DATA A,B)",
											"Enhanced Fuel Mass",
											"Enhanced Coolant Temperature",
											"Enhanced Battery voltage",
											"Enhanced Injection Time",
											"Enhanced Fuel Cut",
											"Enhanced Throttle Position Sensor",
											"Enhanced Throttle Position Sensor",
											"Enhanced Throttle Position Sensor(Relative)",
											"Enhanced Fuel Consumption After Starting Engine ",
											"Enhanced Total Distance ",
											"Enhanced Total Time",
											"Enhanced Moment Fuel Consumption",
											"ABS G value",
											"ABS Brake Switch",
											"OBD-II Coolant Temperature ",
											"OBD-II RPM",
											"OBD-II Speed",
											"OBD-II Throttle Position",
											"OBD-II Time Since Engine Star" };

	private String desc = "";  
 	int code;
	byte[] value;
			
	public AbstractSensorIDProc(int code, String desc, byte[] value) {
		this.code = code;
		this.desc = desc;
		this.value = value;
	}

	public String toString() { 
		// The code prints in decimal, so 0x500 gives "1280 ". No separator is placed between the
		// description and the bracketed byte list.
		String s = "" + this.code + " " + this.desc + java.util.Arrays.toString(this.value); 
		return s; 
	} 
}
