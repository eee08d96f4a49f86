/*
 * Builds time-stamped frames that carry BCM open and close interval values, and reads two interval
 * integers back. Each built frame is STX 0x02, then the current local time from RTCResolver, then
 * the values in little-endian order, then a one-byte checksum over everything before it, then ETX
 * 0x03.
 */
package viewcar.protocol.bcm;

import java.text.SimpleDateFormat;
import java.util.Date;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;

public class BCMIntervalResolver {
	/*
	 * BCM Open, Close Interval value resolver
	 */
	
	public static int[] parsePacket(byte[] packet)
	{		
		//시간 열기, 닫기 간격 시간 
		int[] intervalTime = new int[2];
		
		// One four-byte buffer serves both fields; the first is decoded before the second copy
		// overwrites it. The packet must hold at least 16 bytes.
		byte[] bInt = new byte[4];
		
		System.arraycopy(packet, 8, bInt, 0, 4);
		intervalTime[0]  =   		ObdCommand.byteArrayToInt(bInt);
		
		System.arraycopy(packet, 12, bInt, 0, 4);
		intervalTime[1]  =   		ObdCommand.byteArrayToInt(bInt);
		
		return intervalTime;
	}
	
	/**
	 * Produces 32 bytes: the hour value follows the time block, the checksum sits at index 30 and
	 * ETX at 31.
	 */
	public static byte[] makePacketBCMCloseTime(int closeTimeoutHour)
	{	
		byte[] result = new byte[32];
		result[0] = 0x02;
		
		//시간 생성.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  strNow = sdfNow.format(new Date());		
		
		byte[] bTime = RTCResolver.makePacket(strNow);
		try{			
			System.arraycopy(bTime,0,result,1,bTime.length);
			System.arraycopy(ObdCommand.intToByteArrayLittleEndian(closeTimeoutHour),0,result,bTime.length+1,4);
			
			//checksum
			byte   cs = 0x00;
			// Bytes 0–29 are summed into a byte, so only the low eight bits of the total survive.
			for( int i = 0; i<30; i++)
			{
				cs += (0x00FF&result[i]);
			}					
			result[30] = cs;
		}catch(Exception e)
		{
			// An arraycopy failure, such as a time block too long for the frame, yields null.
			return null;
		}
		result[31] = 0x03;
		
		return result;
	}	
	
	/**
	 * Produces 38 bytes: open time and then close time after the time block, the checksum of bytes
	 * 0–35 at 36, and ETX at 37. With a 7-byte time block the values land at 8 and 12, where
	 * parsePacket reads them.
	 */
	public static byte[] makePacket(int openTime, int closeTime)
	{	
		byte[] result = new byte[38];
		result[0] = 0x02;
		
		//시간 생성.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  strNow = sdfNow.format(new Date());		
		
		byte[] bTime = RTCResolver.makePacket(strNow);
		try{			
			System.arraycopy(bTime,0,result,1,bTime.length);
			System.arraycopy(ObdCommand.intToByteArrayLittleEndian(openTime),0,result,bTime.length+1,4);
			System.arraycopy(ObdCommand.intToByteArrayLittleEndian(closeTime),0,result,bTime.length+5,4);
			
			//checksum
			byte   cs = 0x00;
			for( int i = 0; i<36; i++)
			{
				cs += (0x00FF&result[i]);
			}					
			result[36] = cs;
		}catch(Exception e)
		{
			return null;
		}
		result[37] = 0x03;
		
		return result;
	}
}
