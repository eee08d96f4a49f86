/*
 * Converts between the seven-byte clock payload and text of the form "yyyy-mm-dd hh:mm:ss". The
 * year occupies the first two bytes, low byte first. The month, day, hour, minute and second
 * follow, one byte each. parsePacket decodes a payload such as RTCRead returns, and makePacket
 * encodes text into the seven bytes RTCWrite sends.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;

public class RTCResolver {

	/**
	 * These two-byte scratch buffers are shared static state, overwritten by every parsePacket
	 * call.
	 */
	static byte[] year = new byte[2];
	static byte[] month = new byte[2];
	static byte[] day = new byte[2];
	static byte[] hour = new byte[2];
	static byte[] minute = new byte[2];
	static byte[] second = new byte[2];
	

	
	public static String parsePacket(byte[] b ) {
		
		int index = 0 ;
		String result= "";
		
		// Two bytes or fewer cannot hold more than the year, so empty text is returned.
		if ( b.length <= 2 ) {
			return result;
		}
		
		if ( b.length > 2 ) {
			// The bytes are swapped so the big-endian reader sees the high byte first; for
			// example, b[0]=0x34 and b[1]=0x12 give 0x1234, which is 4660.
			year[0] = b[ 1 ];
			year[1] = b[ 0 ];
			result +=  (int) ObdCommand.byteArrayToshortBigEndian( year ) ;
			
			FileLog.debug( "year  " + ObdCommand.byteArrayToshortBigEndian(year) );
			
			index += 2;
		}
		// Each field is appended only while bytes remain, so a short payload yields a truncated
		// string. A full 7-byte payload reaches every field, with the second read at index 6.
		if ( b.length > ( index + 1 ) ) {
			// The high byte is zeroed so the single byte reads as an unsigned value from 0 to 255.
			month[0] = 0;
			System.arraycopy( b, index, month,1, 1);
			String sMonth = "" + ObdCommand.byteArrayToshortBigEndian(month) ;
			// Single digits are padded, so 5 becomes "05".
			if ( sMonth.length() == 1 ) {
				sMonth = "0" + sMonth ;
			}
			
			result += "-" +sMonth;
			FileLog.debug( "month  "  + sMonth );
			index += 1 ;
		}
		if ( b.length > ( index + 1 ) ) {
			day[0] = 0;
			System.arraycopy( b, index, day,1, 1);
			String sDay = "" + ObdCommand.byteArrayToshortBigEndian(day) ;
			if ( sDay.length() == 1 ) {
				sDay = "0" + sDay ;
			}
			result += "-" +sDay;
			FileLog.debug( "day  " + sDay );
			index += 1 ;
		}
		if ( b.length > ( index + 1 ) ) {
			hour[0] = 0;
			
			System.arraycopy( b, index, hour,1, 1);
			
			String sHour = "" + ObdCommand.byteArrayToshortBigEndian(hour) ;
			if ( sHour.length() == 1 ) {
				sHour = "0" + sHour ;
			}
			result +=  " " + sHour ;
			FileLog.debug( "hour  " + sHour );
			index += 1 ;
		}
		if ( b.length > ( index + 1 ) ) {
			minute[0] = 0;
			System.arraycopy( b, index, minute,1, 1);
			String sMinute ="" + ObdCommand.byteArrayToshortBigEndian(minute) ;
			if ( sMinute.length() == 1 ) {
				sMinute = "0" + sMinute ;
			}
			result += ":" + sMinute ;
			FileLog.debug( "minute  " +  sMinute );
			index += 1 ;
		}
		// The test uses >= here because the second is the last byte, at index 6 of a 7-byte
		// packet.
		if ( b.length >= ( index + 1 ) ) {
			second[0] = 0;
			System.arraycopy( b, index, second,1, 1);
			String sSecond = "" + ObdCommand.byteArrayToshortBigEndian(second) ;
			if ( sSecond.length() == 1 ) {
				sSecond = "0" + sSecond ;
			}
			result += ":" + sSecond;
			FileLog.debug( "second  " + sSecond );
		}

		return result;
		
	}
	
	public static byte[] makePacket( String obj )  {
		
		byte[] result = new byte[ 7 ];
		// Splitting on colon, dash or space gives six fields for valid input.
		String[] parse = obj.split(":|-| "); // yyyy-mm-dd hh:mm:ss
		int[] k = new int[ 6 ];
		
		try {
		for (int i = 0; i < k.length ; i++) {
			k[i] = Integer.valueOf( parse[i] );
			
			if ( i == 0 ) {
				// The year is stored with index 1 of shortToByteArray's output in byte 0 and index
				// 0 in byte 1, the reverse order that parsePacket undoes.
				System.arraycopy( ObdCommand.shortToByteArray((short)k[0]), 0,result, 1 , 1);
				System.arraycopy( ObdCommand.shortToByteArray((short)k[0]), 1,result, 0 , 1);
			} else {
				// Fields 1 to 5 each keep only their low byte, placed at bytes 2 to 6.
				System.arraycopy( ObdCommand.shortToByteArray((short)k[i]), 1,result, i + 1 , 1);
			}
		
		}
		} catch ( Exception e ) {
			
			// Bad input is rejected rather than returning a partially filled packet.
			throw new IllegalArgumentException( "Invalid clock text: " + obj, e );
		}
		
		return result ;
	
	}
	
	

	

	
}
