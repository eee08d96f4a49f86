/*
 * Splits a packet into four display strings: a date decoded by RTCResolver from bytes 1-7, two
 * floats from bytes 8-11 and 12-15, and the text of bytes 16-20. Byte 0 is skipped, and data needs
 * at least 21 bytes or arraycopy throws.
 */
package viewcar.protocol.monitoring;

import java.text.DecimalFormat;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;

public class CompensationResolver {
	
	public String[] parsePacket(byte[] data) {
		/*  data description
		 * [1-7] date
		 * [8-11], [12-15] float values
		 * [16-20] text value
		*/	
		String[] result = new String[4];			
		byte[] date = new byte[7];
		// Pattern "#.#" keeps at most one decimal and drops a zero fraction, so 3.0 prints as "3".
		DecimalFormat dFormat = new DecimalFormat( "#.#" );
		
		System.arraycopy(data, 1, date, 0, 7);
		
		RTCResolver rtcResolver = new RTCResolver();
		result[0] = rtcResolver.parsePacket(date);
		
		byte[] fValue = new byte[4];
		System.arraycopy(data, 8, fValue, 0, 4);
		result[1] = dFormat.format(ObdCommand.byteArrayTofloat(fValue));
		
		System.arraycopy(data, 12, fValue, 0, 4);
		result[2] = dFormat.format(ObdCommand.byteArrayTofloat(fValue));
		
		byte[] cValue = new byte[5];
		System.arraycopy(data, 16, cValue, 0, 5);
		// The five bytes are decoded with the platform default charset.
		result[3] = new String(cValue);
		
		return result;
		
	}

	
}
