/*
 * Decodes a connection packet into a date string from bytes 1-7 and a connection type from byte 8.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.firmware.RTCResolver;

public class ConnectionResolver {
	public String[] parsePacket(byte[] data) {
		/*  data description
		 * [1-7] date
		 * [8] connection type
		*/	
		String[] result = new String[2];			
		byte[] date = new byte[7];
		
		System.arraycopy(data, 1, date, 0, 7);
		
		RTCResolver rtcResolver = new RTCResolver();
		result[0] = rtcResolver.parsePacket(date);
		
		// Any value of byte 8 other than 1 or 0 leaves result[1] null.
		if(data[8] == 1)
			result[1] = "OBD";
		else if(data[8] == 0)
			result[1] = "USB";
		
		return result;
	}
}
