/*
 * Converts between a packed 4-byte flag layout and 19 booleans, and turns driving-data payloads
 * into arrays of display strings. makePacket and parsePacket map Group[3..18] to and from bytes 0
 * and 1, and parsePacket also reads byte 3 into today, after and now. The static parseDRVvalPacket
 * decodes one payload at fixed offsets. The parseFullPacket overloads and parseDrivingPacket cut
 * that payload out of an STX-framed packet (7 header bytes, the data, then 2 more bytes) and store
 * the decoded strings in subResult1 to subResult3. All fields are public, and the parse calls
 * overwrite them.
 */
package viewcar.protocol.monitoring;

import java.text.DecimalFormat;
import java.util.Arrays;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.ProtocolConfigure;
import viewcar.protocol.firmware.RTCResolver;
import viewcar.util.FileLog;

public class DrivingResolver {
	/**
	 * Only set to true, by parsePacket from byte 3; parsePacket never resets these to false, so a
	 * flag stays set until the caller clears it.
	 */
	public	boolean	today;
	public	boolean	after;
	public	boolean	now;
	/**
	 * One flag per bit position, lowest index on the lowest bit: indices 0 to 2 go to byte 3 in
	 * makePacket, 3 to 10 to byte 0, and 11 to 18 to byte 1.
	 */
	public	boolean[]	Group;

	/**
	 * Decoded slots from the sub packets whose id byte is 0x31/0x41, 0x32/0x42 and 0x33/0x43
	 * respectively, in parseDRVvalPacket's slot order; slots the payload is too short for stay
	 * null.
	 */
	public	String[] subResult1;
	public	String[] subResult2;
	public	String[] subResult3;
	
	

	public DrivingResolver()
	{
		today = false;
		after = false;
		now = false;
		// Sized to 19 because makePacket and parsePacket address indices 0 to 18 directly.
		Group = new boolean[19];
	}

	/**
	 * Tests only byte 3 against 0x30; a packet shorter than 4 bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean isDrivingInfoPacket(byte[] packet_data)
	{
		boolean result = false;
		if( packet_data[3] == 0x30 )
		{
			result = true;
		}
		return result;
	}

	public byte[]	makePacket()
	{
		// Byte 2 is never set, so it stays 0; each flag adds its own bit to a byte that starts at
		// zero, so no sum carries into another bit.
		byte[] pResult = new byte[4];
		
		if(	Group[0] )   pResult[3] += 16;
		if(	Group[1] )   pResult[3] += 32;
		if(	Group[2] )   pResult[3] += 64;
		// Subtracting 128 from 0 gives (byte)0x80, the top bit, because +128 does not fit in a
		// byte; for example Group[18] and Group[11] together give -128 + 1 = -127, that is 0x81.
		if(	Group[18] )  pResult[1] -= 128;
		if(	Group[17] )  pResult[1] += 64;
		if(	Group[16] )  pResult[1] += 32;
		if(	Group[15] )  pResult[1] += 16;
		if(	Group[14] )  pResult[1] += 8;
		if(	Group[13] )  pResult[1] += 4;
		if(	Group[12] )  pResult[1] += 2;
		if(	Group[11] )  pResult[1] += 1;
		if(	Group[10] )  pResult[0] -= 128;
		if(	Group[9] )   pResult[0] += 64;
		if(	Group[8] )   pResult[0] += 32;
		if(	Group[7] )   pResult[0] += 16;
		if(	Group[6] )   pResult[0] += 8;
		if(	Group[5] )   pResult[0] += 4;
		if(	Group[4] )   pResult[0] += 2;
		if(	Group[3] )   pResult[0] += 1;

		return pResult;
	}
	public void parsePacket(byte[] packet_data )
	{
		int	i, val;
		// 'p' is 0x70, the bits 16, 32 and 64 that makePacket uses for Group[0..2]; '`' is 0x60
		// (32 and 64) and '@' is 0x40 (64 alone). Only these exact values set flags; any other
		// byte 3 leaves all three unchanged.
		if( packet_data[3] == 'p' )
		{
			today = true;
			after = true;
			now = true;
		}
		if( packet_data[3] == '`' )
		{
			today = true;
			after = true;
		}
		if( packet_data[3] == '@' )
		{
			today = true;
		}

		// Adding 256 maps the signed byte to 0..255; without it an odd negative value gives val%2
		// == -1, so its set bits would be read as false.
		if( packet_data[1] < 0 )
		{
			val = packet_data[1] + 256;
		}
		else val = packet_data[1];

		// Bit k of byte 1, lowest first, goes to Group[11+k]; Group[0..2] are not touched by this
		// method.
		for( i = 11; i < 19; i++ )
		{
			if( val%2 == 1 ) Group[i] = true;
			else Group[i] = false;
			val >>>= 1;	FileLog.debug("Group["+i+"]: "+Group[i]);
		}

		// Example: 0x85 reads as -123, becomes 133, and sets Group[3], Group[5] and Group[10].
		if( packet_data[0] < 0 )
		{
			val = packet_data[0] + 256;
		}
		else val = packet_data[0];

		// Same decoding for byte 0 into Group[3..10]; Group[10] receives bit 7, the bit makePacket
		// sets by subtracting 128.
		for( i = 3; i < 11; i++ )
		{
			if( val%2 == 1 ) Group[i] = true;
			else Group[i] = false;
			val >>>= 1;	FileLog.debug("Group["+i+"]: "+Group[i]);
		}
	}

	/**
	 * Decodes one payload at fixed offsets into 46 strings. Seven-byte times go through
	 * RTCResolver, 2- and 4-byte integers through ObdCommand's converters, some integers are
	 * divided by 1000, and some 4-byte values are read as float bit patterns. The '#.###' format
	 * keeps at most three decimals: a raw 12345 becomes "12.345" and 1500 becomes "1.5".
	 */
	static public String[] parseDRVvalPacket( byte[] packet_data )
	{
		String[] result = new String[46];
		byte[] date = new byte[7];
		byte[] shortByte = new byte[2];
		byte[] intByte = new byte[4];
		DecimalFormat dFormat = new DecimalFormat("#.###");

		// Zero-padding to 172 bytes lets every fixed offset up to 171 be read without checks, so a
		// short payload yields zeros rather than an exception. After padding, the length tests
		// further down pass only for payloads that arrived longer than 172 bytes.
		if( packet_data.length < 172 )
		{
			packet_data = Arrays.copyOf(packet_data, 172);
		}

		System.arraycopy(packet_data, 0, date, 0, 7);
		result[0]= RTCResolver.parsePacket(date);
		System.arraycopy(packet_data, 7, date, 0, 7);
		result[1]= RTCResolver.parsePacket(date);
		System.arraycopy(packet_data, 14, shortByte, 0, 2);
		result[2]= Short.toString(ObdCommand.byteArrayToshort(shortByte));
		System.arraycopy(packet_data, 16, shortByte, 0, 2);
		result[3]= Short.toString(ObdCommand.byteArrayToshort(shortByte));

		System.arraycopy(packet_data, 18, intByte, 0, 4);
		// The division is done in float before formatting, so raw values above 2^24 lose low
		// digits before the three-decimal rounding.
		result[4]= String.valueOf(dFormat.format((ObdCommand.byteArrayToInt(intByte)/1000.0f)));
		System.arraycopy(packet_data, 26, intByte, 0, 4);
		result[5]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 30, intByte, 0, 4);
		// Float.intBitsToFloat reinterprets the four bytes as an IEEE 754 bit pattern; it does not
		// convert the integer's value.
		result[6]= String.valueOf(dFormat.format(Float.intBitsToFloat(ObdCommand.byteArrayToInt(intByte))));
		System.arraycopy(packet_data, 34, shortByte, 0, 2);
		result[7]= Short.toString(ObdCommand.byteArrayToshort(shortByte));
		System.arraycopy(packet_data, 36, intByte, 0, 4);
		result[8]= String.valueOf(dFormat.format((ObdCommand.byteArrayToInt(intByte)/1000.0f)));
		System.arraycopy(packet_data, 40, intByte, 0, 4);
		result[9]= String.valueOf(dFormat.format((ObdCommand.byteArrayToInt(intByte)/1000.0f)));
		System.arraycopy(packet_data, 44, intByte, 0, 4);
		result[10]= Integer.toString(ObdCommand.byteArrayToInt(intByte));

		System.arraycopy(packet_data, 48, intByte, 0, 4);
		result[11]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 52, intByte, 0, 4);
		result[12]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 56, intByte, 0, 4);
		result[13]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 60, intByte, 0, 4);
		result[14]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 64, intByte, 0, 4);
		result[15]= Integer.toString(ObdCommand.byteArrayToInt(intByte));

		System.arraycopy(packet_data, 68, intByte, 0, 4);
		result[16]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 72, intByte, 0, 4);
		result[17]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 76, intByte, 0, 4);
		result[18]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 80, intByte, 0, 4);
		result[19]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 84, intByte, 0, 4);
		result[20]= Integer.toString(ObdCommand.byteArrayToInt(intByte));

		System.arraycopy(packet_data, 88, intByte, 0, 4);
		result[21]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 92, intByte, 0, 4);
		result[22]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 96, intByte, 0, 4);
		result[23]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 100, intByte, 0, 4);
		result[24]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 104, intByte, 0, 4);
		result[25]= Integer.toString(ObdCommand.byteArrayToInt(intByte));

		System.arraycopy(packet_data, 108, intByte, 0, 4);
		result[26]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 112, intByte, 0, 4);
		result[27]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 116, intByte, 0, 4);
		result[28]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 120, intByte, 0, 4);
		result[29]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 124, intByte, 0, 4);
		result[30]= Integer.toString(ObdCommand.byteArrayToInt(intByte));

		System.arraycopy(packet_data, 128, intByte, 0, 4);
		result[31]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 132, intByte, 0, 4);
		result[32]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 136, intByte, 0, 4);
		result[33]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 140, intByte, 0, 4);
		result[34]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		System.arraycopy(packet_data, 144, intByte, 0, 4);
		result[35]= String.valueOf(dFormat.format((ObdCommand.byteArrayToInt(intByte)/1000.0f)));

		System.arraycopy(packet_data, 148, intByte, 0, 4);
		result[36]= String.valueOf(dFormat.format(Float.intBitsToFloat(ObdCommand.byteArrayToInt(intByte))));
		System.arraycopy(packet_data, 160, intByte, 0, 4);
		result[37]= String.valueOf(dFormat.format((ObdCommand.byteArrayToInt(intByte)/1000.0f)));
		System.arraycopy(packet_data, 164, intByte, 0, 4);
		result[38]= String.valueOf(dFormat.format((ObdCommand.byteArrayToInt(intByte)/1000.0f)));
		System.arraycopy(packet_data, 168, intByte, 0, 4);
		result[39]= String.valueOf(dFormat.format((ObdCommand.byteArrayToInt(intByte)/1000.0f)));

		// Each optional block is guarded so its highest index read is in range: length > 173 means
		// byte 173 exists. Slots 40 to 45 stay null when the payload is too short.
		if( packet_data.length > 173 )
		{
			Arrays.fill(shortByte, (byte)0);
			System.arraycopy(packet_data, 172, shortByte, 0, 2);
			result[40]= Short.toString(ObdCommand.byteArrayToshort(shortByte));
		}
		if( packet_data.length > 175 )
		{
			Arrays.fill(shortByte, (byte)0);
			System.arraycopy(packet_data, 174, shortByte, 0, 2);
			result[41]= Short.toString(ObdCommand.byteArrayToshort(shortByte));
		}

		if( packet_data.length > 194 )
		{
			System.arraycopy(packet_data, 176, date, 0, 7);
			System.arraycopy(packet_data, 183, intByte, 0, 4);
			result[42]= String.valueOf(dFormat.format(ObdCommand.byteArrayTofloat(intByte)));
			System.arraycopy(packet_data, 187, intByte, 0, 4);
			System.arraycopy(packet_data, 191, intByte, 0, 4);
		}
		if( packet_data.length > 213 )
		{
			System.arraycopy(packet_data, 195, date, 0, 7);
			System.arraycopy(packet_data, 202, intByte, 0, 4);
			result[43]= String.valueOf(dFormat.format(ObdCommand.byteArrayTofloat(intByte)));
			System.arraycopy(packet_data, 206, intByte, 0, 4);
			System.arraycopy(packet_data, 210, intByte, 0, 4);
		}
		if( packet_data.length > 221 )
		{
			System.arraycopy(packet_data, 214, intByte, 0, 4);
			result[44]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
			System.arraycopy(packet_data, 218, intByte, 0, 4);
			result[45]= Integer.toString(ObdCommand.byteArrayToInt(intByte));
		}
		return result;
	}

	/**
	 * Handles a single sub packet at index 0. Byte 4 picks which of subResult1 to subResult3
	 * receives the decoded payload, and the other two are replaced by arrays of nulls. A packet of
	 * 6 bytes or fewer, one without STX at byte 0, or one with any other id in byte 4 clears all
	 * three this way.
	 */
	public void parseFullPacket( byte[] packet_data, int start_offset )
	{
		int[] subIdPosition = new int[3];
		boolean[] bSubId = new boolean[3];
		
		if( packet_data.length > 6 && packet_data[0] == ProtocolConfigure.STX )
		{
			if( packet_data[4] == 0x31 || packet_data[4] == 0x41 )
			{                                                                                           //for subscribe
				subIdPosition[0] = 0;
				bSubId[0] = true;
			}
			else if( packet_data[4] == 0x32 || packet_data[4] == 0x42 )
			{                                                                               //for subscribe
				subIdPosition[1] = 0;
				bSubId[1] = true;
			}
			else if( packet_data[4] == 0x33 || packet_data[4] == 0x43 )
			{                                                                                           //for subscribe
				subIdPosition[2] = 0;
				bSubId[2] = true;
			}
		}

		byte[] bLength = new byte[2];
		int[] nLength = {0, 0, 0};
		
		if( bSubId[0] )
		{
			// Bytes 5 and 6 give the payload length, big-endian. The payload starts at byte 7 and
			// must end inside the array; otherwise the slot is cleared instead of parsed.
			bLength[0] = packet_data[subIdPosition[0]+5];
			bLength[1] = packet_data[subIdPosition[0]+6];
			nLength[0] = ObdCommand.byteArrayToshortBigEndian(bLength);
			if( isSubPacketInBounds(packet_data, subIdPosition[0], nLength[0]) )
			{
				byte[] bData = new byte[nLength[0]];
				System.arraycopy(packet_data, subIdPosition[0]+7, bData, 0, nLength[0]);
				subResult1 = parseDRVvalPacket(bData);
			}
			else subResult1 = new String[43];
		}
		else subResult1 = new String[43];
		
		if( bSubId[1] )
		{
			bLength[0] = packet_data[subIdPosition[1]+5];
			bLength[1] = packet_data[subIdPosition[1]+6];
			nLength[1] = ObdCommand.byteArrayToshortBigEndian(bLength);
			if( isSubPacketInBounds(packet_data, subIdPosition[1], nLength[1]) )
			{
				byte[] bData = new byte[nLength[1]];
				System.arraycopy(packet_data, subIdPosition[1]+7, bData, 0, nLength[1]);
				subResult2 = parseDRVvalPacket(bData);
			}
			else subResult2 = new String[43];
        }
		else subResult2 = new String[43];

		if( bSubId[2] )
		{
			bLength[0] = packet_data[subIdPosition[2]+5];
			bLength[1] = packet_data[subIdPosition[2]+6];
			nLength[2] = ObdCommand.byteArrayToshortBigEndian(bLength);
			if( isSubPacketInBounds(packet_data, subIdPosition[2], nLength[2]) )
			{
				byte[] bData = new byte[nLength[2]];
				System.arraycopy(packet_data, subIdPosition[2]+7, bData, 0, nLength[2]);
				subResult3 = parseDRVvalPacket(bData);
			}
			else subResult3 = new String[43];
		}
		else subResult3 = new String[43];
	}

	/**
	 * Walks up to three chained sub packets from index 0. Each has its id at +4, a big-endian
	 * length at +5..+6 and its payload from +7, followed by 2 more bytes; the next one must start
	 * with 0x02 right after those. Unlike the other overload, a slot whose id does not appear
	 * keeps its previous array.
	 */
	public void parseFullPacket( byte[] packet_data )
	{
		int i = 0;
		int[] subIdPosition = new int[3];
		
		byte[] bLength = new byte[2];
		int[] nLength = { 0, 0, 0 };
		
		subIdPosition[0] = i;
		
		if( packet_data.length > 6 && packet_data[0] == ProtocolConfigure.STX )
		{
			while (true) {
				// Reading +5 and +6 stays in range: the first pass is covered by the length > 6
				// test, and later passes by the length > position + 7 test further down.
				bLength[0] = packet_data[subIdPosition[i] + 5];
				bLength[1] = packet_data[subIdPosition[i] + 6];
				nLength[i] = ObdCommand.byteArrayToshortBigEndian(bLength);
				if (!isSubPacketInBounds(packet_data, subIdPosition[i], nLength[i]))
					break;
				byte[] bData = new byte[nLength[i]];
				System.arraycopy(packet_data, subIdPosition[i] + 7,
						bData, 0, nLength[i]);

				// subIdPosition[0] equals subIdPosition[i] on every pass, because the assignment
				// after parsing sets both to the next start, so this reads the id of the current
				// sub packet.
				if (packet_data[subIdPosition[0] + 4] == 0x31
						|| packet_data[subIdPosition[0] + 4] == 0x41) { // for
					// subscribe
					subResult1 = parseDRVvalPacket(bData);
				} else if (packet_data[subIdPosition[0] + 4] == 0x32
						|| packet_data[subIdPosition[0] + 4] == 0x42) { // for
					// subscribe
					subResult2 = parseDRVvalPacket(bData);
				} else if (packet_data[subIdPosition[0] + 4] == 0x33
						|| packet_data[subIdPosition[0] + 4] == 0x43) { // for
					// subscribe
					subResult3 = parseDRVvalPacket(bData);
				}

				// subIdPosition[0] holds the index of the next sub packet from here on
				subIdPosition[0] = subIdPosition[i] + 7 + nLength[i] + 2;
				i++;

				// Example: a first payload of 40 bytes puts the next sub packet at 0 + 7 + 40 + 2
				// = 49. The loop goes on only if the array is longer than 56 bytes and byte 49 is
				// 0x02, and it stops after the third sub packet.
				if (i > 2 || packet_data.length <= subIdPosition[0] + 7)
					break;

				if (packet_data[subIdPosition[0]] == 0x02)
					subIdPosition[i] = subIdPosition[0];
				else
					break;
			}
		}
	}

	/**
	 * Rejects a negative length and any payload that runs past the end; for example, position 0
	 * with length 40 needs at least 47 bytes.
	 */
	private static boolean isSubPacketInBounds( byte[] packet_data, int position, int length )
	{
		return length >= 0 && position + 7 + length <= packet_data.length;
	}

	/**
	 * Ignores the length field and takes everything between the 7 header bytes and the last 2
	 * bytes as payload; a 181-byte packet gives 172 payload bytes. The >= 9 test keeps that length
	 * from going negative. Only subResult1 is written.
	 */
	public void parseDrivingPacket( byte[] packet_data )
	{
		if( packet_data.length >= 9 && packet_data[0] == ProtocolConfigure.STX )
		{
			int nLength = packet_data.length - 7 - 2;
			byte[] bData = new byte[nLength];
			System.arraycopy(packet_data,  7, bData, 0, nLength);
			subResult1 = parseDRVvalPacket(bData);
		}
	}
}
