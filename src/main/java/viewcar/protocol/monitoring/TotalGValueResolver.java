/*
 * Reads a frame into three strings: a timestamp from the 7 bytes at offset 1 and two 4-byte
 * integers at offsets 8 and 12, printed in plain decimal. The frame must hold at least 16 bytes.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;

public class TotalGValueResolver {
	
	public TotalGValueResolver() {
	}
	
	public String[] parsePacket(byte[] data) {
		String[] result = new String[3];
		
		byte[] date = new byte[7];
		System.arraycopy(data, 1, date, 0, 7);
		new RTCResolver();
		result[0] = RTCResolver.parsePacket(date);
		
		// extract total G1 data from frame
		byte[] value = new byte[4];
		System.arraycopy(data, 8, value, 0, 4);
		result[1] = ObdCommand.byteArrayToInt(value) +"";
		
		// extract total G2 data from frame
		System.arraycopy(data, 12, value, 0, 4);
		result[2] = ObdCommand.byteArrayToInt(value) +"";
		
		return result;
	}


}
