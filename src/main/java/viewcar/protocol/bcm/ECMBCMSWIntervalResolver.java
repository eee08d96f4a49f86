/*
 * Packs ECU and BCM open times into a time-stamped 38-byte frame, and reads two four-byte integers
 * back from offsets 8 and 12.
 */
package viewcar.protocol.bcm;

import java.text.SimpleDateFormat;
import java.util.Date;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;

public class ECMBCMSWIntervalResolver {
	/*
	 * ECM BCM loop packet resolver
	 */
	
	public static int[] parsePacket(byte[] packet)
	{		
		//시간 열기, 닫기 간격 시간 
		int[] intervalTime = new int[2];
		
		// The buffer is reused; each value is decoded before the next copy. The packet must hold
		// at least 16 bytes.
		byte[] bInt = new byte[4];
		
		System.arraycopy(packet, 8, bInt, 0, 4);
		intervalTime[0]  =   		ObdCommand.byteArrayToInt(bInt);
		
		System.arraycopy(packet, 12, bInt, 0, 4);
		intervalTime[1]  =   		ObdCommand.byteArrayToInt(bInt);
		
		return intervalTime;
	}
	
	
	public static byte[] makePacket(int ECUOpenTime, int BCMOpenTime)
	{	
		byte[] result = new byte[38];
		result[0] = 0x02;
		
		//시간 생성.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  strNow = sdfNow.format(new Date());		
		
		byte[] bTime = RTCResolver.makePacket(strNow);
		try{			
			System.arraycopy(bTime,0,result,1,bTime.length);
			// Both values go in little-endian order right after the time block; with a 7-byte
			// block they land at 8 and 12, where parsePacket reads them.
			System.arraycopy(ObdCommand.intToByteArrayLittleEndian(ECUOpenTime),0,result,bTime.length+1,4);
			System.arraycopy(ObdCommand.intToByteArrayLittleEndian(BCMOpenTime),0,result,bTime.length+5,4);
			
			//checksum
			byte   cs = 0x00;
			// The low eight bits of the sum of bytes 0–35 become the checksum at 36.
			for( int i = 0; i<36; i++)
			{
				cs += (0x00FF&result[i]);
			}					
			result[36] = cs;
		}catch(Exception e)
		{
			// A failed copy returns null rather than a partly built frame.
			return null;
		}
		result[37] = 0x03;
		
		return result;
	}	
}
