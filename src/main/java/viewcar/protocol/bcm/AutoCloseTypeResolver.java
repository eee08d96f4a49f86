/*
 * Encodes an auto-close type into a 31-byte frame stamped with the current local time, and reads
 * the type back from byte 8 of a received frame.
 */
package viewcar.protocol.bcm;

import java.text.SimpleDateFormat;
import java.util.Date;

import viewcar.protocol.firmware.RTCResolver;

public class AutoCloseTypeResolver {
	public static int parsePacket(byte[] packet)
	{		
		// The byte is sign-extended, so values above 0x7F come back negative.
		int nReturn  =   		(int)(packet[8]);			
		
		return nReturn;
	}	
	
	public static byte[] makePacket(int nType)
	{	
		byte[] result = new byte[31];
		result[0] = 0x02;
		
		//시간 생성.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  strNow = sdfNow.format(new Date());		
		
		byte[] bTime = RTCResolver.makePacket(strNow);
		try{			
			System.arraycopy(bTime,0,result,1,bTime.length);
			// Written after the time copy, so the type wins if the time block reaches index 8.
			result[8] = (byte)nType;			
			
			//checksum
			byte   cs = 0x00;
			for( int i = 0; i<29; i++)
			{
				// The byte accumulator keeps only the low eight bits, so a total of 0x1F4 over
				// bytes 0–28 stores 0xF4.
				cs += (0x00FF&result[i]);
			}					
			result[29] = cs;
		}catch(Exception e)
		{
			// A null time block, or one too long for the frame, ends here with null.
			return null;
		}
		result[30] = 0x03;
		return result;
	}
}
