/*
 * Builds a request that carries caller data: command bytes 0x00 0x50, a two-byte length, then the
 * data. The reply is checked and unpacked like the other commands' replies, with its payload
 * copied from index 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetGValue extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {0x00, 0x50};

	public SetGValue(byte [] data) {
		super(targetID, "".getBytes()); 
		// Four header bytes plus the data; for example, three data bytes make a seven-byte request
		// of 00 50, two length bytes, then the three bytes.
		byte[] b = new byte[data.length + 4];
		System.arraycopy(CommandID, 0, b, 0, 2);

		// The short cast wraps lengths above 32767 to negative values; null data has already
		// thrown at data.length.
		byte[] bLength = shortToByteArray((short)data.length);
		System.arraycopy(bLength, 0, b, 2, 2);
		System.arraycopy(data, 0, b, 4, data.length);

		setCommand(b);
	}

	@Override
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// Null or short replies return null before any index is read.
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

		// With length 6 in a 13-byte reply, 6 + 7 = 13 fits, so bytes 7 to 12 are copied.
		if ( nLength+7 <= resPb.length ) {
			System.arraycopy(resPb, 7, dest, 0, nLength);
		}		
	
		FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

		return dest;
	}


	@Override
	public String getName() {
		return "GetGValue";
	}

	@Override
	public byte[] getResultForDebug() {
		String str = "02 12 90 00 51 00 26 7D 22 DC 07 7D 22 11 11 2C 18 D0 B3 59 3E AC 1C DA BE 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 C7 03 AC 0D ";		
		return byteStringToByteArray(str);
	}
}
