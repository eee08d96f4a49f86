/*
 * Requests command 0x00 0xA1 from target 0x90 with no payload and returns the length-prefixed
 * payload of the reply. The reply must be at least seven bytes long, its bytes 3 and 4 are
 * compared with CommandID, and bytes 5 and 6 say how much to copy from index 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetTotalFuelEfficiency extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	/**
	 * 0xA1 needs the cast because it exceeds the byte range of -128 to 127; it is stored as -95,
	 * and the check at index 4 compares that same signed value.
	 */
	public static final byte[] CommandID = {0x00, (byte)0xA1};
	
	public GetTotalFuelEfficiency() {
		super(targetID, "".getBytes());		
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		b[3] = 0x00; 
		
		setCommand(b);
	}

	public GetTotalFuelEfficiency(byte[] rawResult) {
		super(targetID, rawResult);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		
		// A null or short reply returns null quietly; the later checks would otherwise index past
		// its end.
		if (resPb == null || resPb.length < 7 ) {
			return dest;
		}
		
		if ( resPb[3] != CommandID[0] ) {
			FileLog.error("Invalid Respones: Invalid Command id");
		}
		if ( resPb[4] != CommandID[1] ) {
			FileLog.error("Invalid Respones: Invalid sub Command id");
		}
		
		byte[] bLength = new byte[2];
		bLength[0] = resPb[5];
		bLength[1] = resPb[6];
		
		int nLength = byteArrayToshortBigEndian(bLength);
		if ( nLength < 0 ) {
			FileLog.error("Invalid Respones: Invalid length");
			return null;
		}
		
		dest = new byte[nLength];
		
		// With length 3 in a 10-byte reply, 3 + 7 = 10 fits exactly, so bytes 7 to 9 are copied.
		if ( nLength+7 <= resPb.length ) {
			System.arraycopy(resPb, 7, dest, 0, nLength);
		}		
	
		FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));
		
		return dest;
		

	}
	
	
	public String getName() {
		return "GetTotalFuelEfficiency";
	}

	public byte[] getResultForDebug() {
		String str = "02 12 90 00 A1 00 32 7D 22 DC 07 0A 10 0B 23 21 94 C8 76 7E 1D 13 21 41 36 8D 97 6E 06 65 E9 40 A7 20 2C 41 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 C0 03 FA 0D ";
		return byteStringToByteArray(str);
	}

}
