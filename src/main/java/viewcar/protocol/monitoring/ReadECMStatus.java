/*
 * Requests status with command bytes 0x80 0x37 from target 0x90 and returns the reply payload.
 * getFormattedResult rejects null or short replies, logs mismatched echo bytes at indices 3 and 4,
 * and copies the length-prefixed payload from index 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ReadECMStatus extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	/**
	 * 0x80 is above 127, so it is stored as -128 and matched at index 3 as that signed value.
	 */
	public static final byte[] CommandID = {(byte)0x80, (byte)0x37}; 
	
	public ReadECMStatus() {
		super(targetID, "".getBytes());		
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		b[3] = 0x00; 
		
		setCommand(b);
	}
	
	
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		
		// Fewer than seven bytes leaves no room for the length field, so null is returned.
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
		
		// With length 4 in an 11-byte reply, 4 + 7 = 11 fits exactly; a shorter reply leaves dest
		// as four zeros.
		if ( nLength+7 <= resPb.length ) {
			System.arraycopy(resPb, 7, dest, 0, nLength);
		}		
	
		FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));
		
		return dest;
		

	}
	
	
	public String getName() {
		return "ReadECMStatus";
	}

	/**
	 * Fixed sample reply as hex text, converted by byteStringToByteArray.
	 */
	public byte[] getResultForDebug() {
		String str = "02 12 90 20 30 00 19 95 9A 99 61 41 95 EC E7 27 42 95 00 00 00 00 95 00 80 6A 44 95 E1 B4 55 40 5F 0D";
		return byteStringToByteArray(str);
	}

}
