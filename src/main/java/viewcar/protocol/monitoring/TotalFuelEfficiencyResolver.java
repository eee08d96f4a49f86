/*
 * Turns a fuel-efficiency frame into four strings: a timestamp from the 7 bytes at offset 1, two
 * doubles at offsets 8 and 16, and a float at offset 24, each number printed with at most one
 * decimal. There is no length check, so data needs at least 28 bytes or arraycopy throws.
 */
package viewcar.protocol.monitoring;

import java.text.DecimalFormat;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;

public class TotalFuelEfficiencyResolver {
	
	public TotalFuelEfficiencyResolver() {
	}
	
	public String[] parsePacket(byte[] data) {
		String[] result = new String[4];
		
		byte[] date = new byte[7];
		System.arraycopy(data, 1, date, 0, 7);
		new RTCResolver();
		result[0] = RTCResolver.parsePacket(date);
		DecimalFormat dFormat = new DecimalFormat("#.#");
		
		// extract avg fuel efficiency
		byte[] dValue = new byte[8];
		System.arraycopy(data, 8, dValue, 0, 8);
		double dAvgFuelEfficiency = ObdCommand.byteArrayToDouble(dValue);
		result[1] = dFormat.format(dAvgFuelEfficiency);
		
		// extract total cost
		System.arraycopy(data, 16, dValue, 0, 8);
		double dTotalCost = ObdCommand.byteArrayToDouble(dValue);
		result[2] = dFormat.format(dTotalCost);
		
		// extract latest fuel efficiency
		byte[] fValue = new byte[4];
		System.arraycopy(data, 24, fValue, 0, 4);
		// The four bytes become an int through ObdCommand.byteArrayToInt, and that int is then
		// read as IEEE 754 float bits.
		float dLatestFuelEfficiency = Float.intBitsToFloat(ObdCommand.byteArrayToInt(fValue));
		result[3] = dFormat.format(dLatestFuelEfficiency);
		
		return result;

	}
	
}
