/*
 * Encodes a beep count into a 31-byte frame with the current local time, and reads the count back
 * from byte 8 of a received frame.
 */
package viewcar.protocol.bcm;

import java.text.SimpleDateFormat;
import java.util.Date;

import viewcar.protocol.firmware.RTCResolver;

public class CountOfBeepResolver {
	
	public static int parsePacket(byte[] packet)
	{		
		// Sign extension turns stored counts above 127 into negative values.
		int nReturn  =   		(int)(packet[8]);			
		
		return nReturn;
	}	
	
	public static byte[] makePacket(int beepCount)
	{	
		byte[] result = new byte[31];
		result[0] = 0x02;
		
		//시간 생성.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  strNow = sdfNow.format(new Date());		
		
		byte[] bTime = RTCResolver.makePacket(strNow);
		try{			
			System.arraycopy(bTime,0,result,1,bTime.length);
			// The count is truncated to its low byte, so 300 is stored as 44; it is written after
			// the time block.
			result[8] = (byte)beepCount;			
			
			//checksum
			byte   cs = 0x00;
			// The checksum is the low eight bits of the sum of bytes 0–28, stored at 29 before ETX
			// at 30.
			for( int i = 0; i<29; i++)
			{
				cs += (0x00FF&result[i]);
			}					
			result[29] = cs;
		}catch(Exception e)
		{
			// A null or oversized time block produces null instead of a frame.
			return null;
		}
		result[30] = 0x03;
		
		return result;
	}
}
