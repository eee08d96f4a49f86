/*
 * Reads and builds a packet that carries a 7-byte time and two floats. parsePacket skips byte 0,
 * decodes the time from bytes 1 to 7 and the floats from bytes 8 to 15. makePacket writes STX, the
 * current local time, the two floats, 20 zero bytes, a checksum and 0x03.
 */
package viewcar.protocol.monitoring;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;

public class GValueResolver {
	public GValueResolver() {
		
	}

	/**
	 * The two values are read as float bit patterns; the array needs at least 16 bytes, or
	 * arraycopy throws.
	 */
	public String[] parsePacket( byte[] packet_data )
	{
		String[] result = new String[3];
		byte[] date = new byte[7];
		System.arraycopy(packet_data, 1, date, 0, 7);
		new RTCResolver();
		result[0] = RTCResolver.parsePacket(date);
		
		byte[] Data = new byte[4];
		System.arraycopy(packet_data, 8, Data, 0, 4);
		result[1]=""+Float.intBitsToFloat(ObdCommand.byteArrayToInt(Data));
		System.arraycopy(packet_data, 12, Data, 0, 4);
		result[2]=""+Float.intBitsToFloat(ObdCommand.byteArrayToInt(Data));
		
		return result;
	}
	
	public byte[] makePacket( float fAccelValue, float fDeceelValue )throws IOException
	{
		ByteArrayOutputStream theByte = new ByteArrayOutputStream();
		byte STX = 0x02;
		theByte.write( STX );
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow = sdfNow.format(new Date());
		byte[] rtc = RTCResolver.makePacket(strNow);
		theByte.write( rtc );
		theByte.write( ObdCommand.FloatTobyteArray( fAccelValue ) );
		theByte.write( ObdCommand.FloatTobyteArray( fDeceelValue ) );
		
		byte[] reserved = new byte[20];
		theByte.write( reserved );
		byte[] bTemp = theByte.toByteArray();
		// The checksum is the sum of every byte written so far, STX included, kept to its low 8
		// bits by byte arithmetic; for example 0x02 plus 0xFF gives 0x01.
		byte CS = 0x00;
		for( int i = 0; i < bTemp.length; i++ )
		{
			CS += bTemp[i]&0xFF;
		}
		theByte.write(CS);
		byte ENDX = 0x03;
		theByte.write( ENDX );
		return theByte.toByteArray();
	}
}
