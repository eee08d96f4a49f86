/*
 * Turns a trip packet into 51 strings. The first byte is dropped and the rest goes to
 * DrivingResolver, whose entries fill the low slots. Fields read at fixed offsets from 221 then
 * fill slots 45 to 50.
 */
package viewcar.protocol.trip;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.monitoring.DrivingResolver;
import viewcar.util.HexDump;

public class TripResolver {
	

	public static String[] parsePacket(byte[] data){
		
		byte[] bData;
		
		bData = new byte[data.length-1]; 
		System.arraycopy(data, 1, bData, 0, bData.length);
		
		
		String[] result = new String[51];
		
		String[] resolvedData = DrivingResolver.parseDRVvalPacket(bData);
		
		// Copies resolvedData.length - 1 entries; from i = 34 on, j runs one ahead, so result[34]
		// takes resolvedData[35].
		for( int i=0 , j=0; i< resolvedData.length -1; i++,j++){
			if ( i == 34 ) // skip the resolved entry after index 33
				j++;
			result[i] = resolvedData[j];
		}
		
		// Offsets index into bData, one less than the same position in data. The fields end at
		// 247, so bData needs at least 247 bytes or arraycopy throws.
		int offset_start = 221; 
		int offset_inc = offset_start;
		
		byte [] shortByte = new byte[2];
		System.arraycopy(bData, offset_inc, shortByte, 0, shortByte.length);
		result[45] = Short.toString(ObdCommand.byteArrayToshort(shortByte));
		offset_inc += shortByte.length;
		
		// The two bytes are stored swapped before the hex dump, so bytes A then B in the packet
		// appear as B then A.
		shortByte[0] = bData[offset_inc + 1];
		shortByte[1] = bData[offset_inc];
		result[46] = HexDump.tohex(shortByte);
		offset_inc += shortByte.length;
	 
		
		byte [] stringByte = new byte[10];
		System.arraycopy(bData, offset_inc, stringByte, 0, stringByte.length);
		
		// Decoded with the platform default charset.
		result[47] = new String(stringByte);
		offset_inc += stringByte.length;
		
		stringByte = new byte[2];
		System.arraycopy(bData, offset_inc, stringByte, 0, stringByte.length);
		
		result[48] = HexDump.tohex(stringByte);
		offset_inc += stringByte.length;
		
		stringByte = new byte[6];
		System.arraycopy(bData, offset_inc, stringByte, 0, stringByte.length);
		
		result[49] = new String(stringByte);
		offset_inc += stringByte.length;
		
		stringByte = new byte[4];
		System.arraycopy(bData, offset_inc, stringByte, 0, stringByte.length);
		
		// The four bytes at offset 243 are read as an int by byteArrayToInt and written in
		// decimal.
		result[50] = Integer.valueOf(ObdCommand.byteArrayToInt(stringByte)).toString();
		offset_inc += stringByte.length;
	    
		return result;		
	}
}
