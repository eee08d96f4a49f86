/*
 * Maps vehicle settings to and from a frame. parsePacket turns a received frame into eight
 * strings, and makePacket writes the public fields into a 208-byte frame that starts with 0x02 and
 * ends with 0x03. Both use the same offsets: cylinders at 1, displacement at 2–5, fuel type at 6,
 * over-speed at 7, fuel as float bits at 8–11, a 5-byte version at 12 and the engine type text
 * from 17.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;

public class VehicleResolver {
	public static final byte FUEL_UNKNOWN = 0;
	public static final byte FUEL_GASOLINE = 1;
	public static final byte FUEL_DIESEL = 2;
	public static final byte FUEL_LPI = 3;
	public static final byte FUEL_MAX = 4;
	
	public int cylinder =4;
	public int engineLiter = 2000;
	public int fuelType = FUEL_GASOLINE;
	public int overSpeed = 120;
	public float fuel = 0.0f;
	public String version = "0.000";
	public String engineType = "GAS";

	public VehicleResolver() {
	}
	
	public String[] parsePacket(byte[] data) {
		String[] result = new String[8];
		
		// Byte.toString prints the signed value, so a byte of 0xFF reads as "-1".
		result[0] = Byte.toString(data[1]);
		FileLog.debug(result[0]);

		// extract engine displacement from frame
		byte[] item = new byte[4];
		System.arraycopy(data, 2, item, 0, 4);
		result[1] = ObdCommand.byteArrayToInt(item) +"";
		FileLog.debug(result[1]);

		// The codes 1 to 3 match FUEL_GASOLINE, FUEL_DIESEL and FUEL_LPI; any other code leaves
		// result[2] null.
		if (Byte.toString(data[6]).equals("1")) {
			result[2] = "GAS";
		} else if (Byte.toString(data[6]).equals("2")) {
			result[2] = "DIESEL";
		} else if (Byte.toString(data[6]).equals("3")) {
			result[2] = "LPI";
		}
		FileLog.debug(result[2]);
		
		result[3] = Byte.toString(data[7]);
		FileLog.debug(result[3]);
		
		item = new byte[4];
		System.arraycopy(data, 8, item, 0, 4);
		result[4] =  "" + Float.intBitsToFloat(ObdCommand.byteArrayToInt(item));
		FileLog.debug(result[4]);
		
		item = new byte[5];
		System.arraycopy(data, 12, item, 0, 5);
		// The bytes are decoded with the platform default charset, and any zero padding stays
		// inside the resulting string.
		result[5] = new String(item);
		FileLog.debug(result[5]);
		
		item = new byte[10];
		System.arraycopy(data, 17, item, 0, 10);
		result[6] = new String(item);
		FileLog.debug(result[6]);
		
		result[7] = "";
		
		return result;
	}
	
	public byte[] makePacket() {
		byte[] result = new byte[208];
		
		result[0] = ( byte) 0x02; 
		// The casts keep only the low 8 bits, so an overSpeed of 300 would be sent as 44.
		result[1] =  (byte) cylinder;
	    System.arraycopy(ObdCommand.intToByteArrayLittleEndian(engineLiter), 0, result, 2, 4);
	    
	    result[6] =  (byte) fuelType ;
	    result[7] =  (byte) overSpeed ; 
	    System.arraycopy(ObdCommand.intToByteArrayLittleEndian(Float.floatToIntBits(fuel)), 0, result, 8, 4);
	    // The version string must encode to at least 5 bytes; the default "0.000" is exactly 5.
	    System.arraycopy(version.getBytes(), 0, result, 12, 5);
	    System.arraycopy(engineType.getBytes(), 0, result, 17, engineType.length());
	    result[207] =  (byte) 0x03;
		
		return result;
	}

}
