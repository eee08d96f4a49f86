/*
 * Splits one received BCM record frame into a seven-entry list: the decoded time, four raw Byte
 * values and two text fields.
 */
package viewcar.protocol.bcm;

import java.util.ArrayList;
import java.util.List;

import viewcar.protocol.firmware.RTCResolver;

public class BCMRecordResolver {
	
	
	public static List<Object> parsePacket(byte[] packet)
	{		
		// 시간, 타입, 이벤트, 레벨, 상태
		List<Object> sReturn = new ArrayList<Object>();
		
		byte[] rtc = new byte[7];
		// Byte 0 and bytes 8 and 13 are never read.
		System.arraycopy(packet, 1, rtc, 0, 7);
		sReturn.add(RTCResolver.parsePacket(rtc));
		
		sReturn.add((packet[9]));
		sReturn.add((packet[10]));
		sReturn.add((packet[11]));
		sReturn.add((packet[12]));
		
		byte[]btAdds = new byte[12];
		System.arraycopy(packet, 14, btAdds, 0, 12);
		// Text is decoded with the platform default charset and keeps any zero padding. The packet
		// must be at least 46 bytes long.
		sReturn.add(new String(btAdds));
		
		byte[] desc = new byte[20];
		System.arraycopy(packet, 26, desc, 0, 20);
		sReturn.add(new String(desc));
		
		return sReturn;
	}	
}
