/*
 * Builds a zero-payload request with command bytes 0xF0 0x10 for target 0xA0, unlike the 0x90
 * target of the other commands. Its reply is parsed the same way: echo check at indices 3 and 4,
 * length at 5 and 6, payload from 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ResetHW extends ObdCommand {

	public static final byte targetID = (byte) 0xA0;
	/**
	 * Both bytes exceed 127 and are stored as negative values, so the echo checks compare signed
	 * bytes.
	 */
	public static final byte[] CommandID = {(byte)0xF0, (byte)0x10}; 

	public ResetHW() {
		super(targetID, "".getBytes());
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		b[3] = 0x00; 

		setCommand(b);
	}

	public ResetHW(byte[] rawResult) {
		super(targetID, rawResult);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// A null or sub-seven-byte reply skips parsing and returns null.
		if (resPb != null && resPb.length >= 7) {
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

			// The copy happens only when the declared length fits inside the reply.
			if ( nLength+7 <= resPb.length ) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}		

			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

			return dest;

		}
		
		return dest;
	}

	@Override
	public String getName() {
		return "GetMode";
	}

	@Override
	public byte[] getResultForDebug() {
		// Returns null instead of a sample reply.
		return null;			
	}

}
