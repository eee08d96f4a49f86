/*
 * Converts between a distance record frame and three display strings: a timestamp, total distance
 * and total drive time. parsePacket reads the time from the 7 bytes at offset 1 through
 * RTCResolver and two 8-byte doubles at offsets 8 and 16. makePacket writes the same layout into a
 * 46-byte frame framed by 0x02 and 0x03, with a checksum before the end byte.
 */
package viewcar.protocol.monitoring;

import java.text.DecimalFormat;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;

public class TotalDistanceResolver {
	
	public TotalDistanceResolver() {
	}

	// INPUT : DISTANCE FIRMWARE DATA
	public String[] parsePacket(byte[] data) {
		String[] result = new String[3];
		
		// Any frame shorter than 24 bytes, the end of the second double, yields "0" for all three
		// fields.
		if ( data.length < 24) {
			 result[0] = "0";
		     result[1] = "0";
		     result[2] = "0";
		} else {
			byte[] date = new byte[7];
			System.arraycopy(data, 1, date, 0, 7);
			new RTCResolver();
			result[0] = RTCResolver.parsePacket(date);
			// The pattern "#.#" keeps at most one decimal, so 1234.56 prints as "1234.6" and 12.0
			// as "12".
			DecimalFormat dFormat = new DecimalFormat("#.#");
			
			// extract total distance from frame
			byte[] value = new byte[8];
			System.arraycopy(data, 8, value, 0, 8);
			double dDistance = ObdCommand.byteArrayToDouble(value);
			result[1] = dFormat.format(dDistance);
			
			// extract total drive time from frame
			System.arraycopy(data, 16, value, 0, 8);
			double dTime = ObdCommand.byteArrayToDouble(value);
			result[2] = dFormat.format(dTime);
			
		}
		
		return result;
	}
	
	public byte[] makePacket(String lastSaveTime,  double totalDistance, double totalTime) {
		byte[] data = new byte[46];
		data[0] = (byte) 0x02;
		
		new RTCResolver();
		byte[] bTime = RTCResolver.makePacket(lastSaveTime);
		System.arraycopy(bTime, 0, data, 1, bTime.length);
		
		System.arraycopy(ObdCommand.doubleTobyteArray(totalDistance), 0, data, 8, 8);
		System.arraycopy(ObdCommand.doubleTobyteArray(totalTime), 0, data, 16, 8);
		
		// checksum over the first 44 bytes
		byte CS = 0;
		for(int i=0 ; i<44  ; i++) {
			CS += (byte) (data[i] & 0xFF);
		}
		data[44] = CS;
		data[45] = (byte) 0x03;
		
		return data;
		 
	}
}
