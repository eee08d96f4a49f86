/*
 * Sends a four-byte request, the command id followed by two zero bytes, to target 0x90 and strips
 * the seven-byte header from the reply. Reply bytes 3 and 4 are compared with the two command id
 * bytes only for logging. Bytes 5 and 6 give the payload length.
 */
package viewcar.protocol.dtc;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class EraseDTCData extends ObdCommand {
	public static final byte targetID = (byte) 0x90;
	public final static byte[] CommandID = { 0x50, 0x00 };
	public static String Name = "EraseDTCData";

	public EraseDTCData() {
		super(targetID, "".getBytes());
		byte[] setString = new byte[4];
		System.arraycopy(CommandID, 0, setString, 0, 2);
		setString[2] = 0x00;
		setString[3] = 0x00; // command 길이
		setCommand(setString);
	}

	/**
	 * Caller bytes are used as the whole command, and the id is not added.
	 */
	public EraseDTCData(byte[] setString) {
		super(targetID, setString);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// determine length
		if (resPb != null && resPb.length >= 7) {
			if (resPb[3] != CommandID[0]) {
				FileLog.error("Invalid Respones: Invalid Command id");
			}

			if (resPb[4] != CommandID[1]) {
				FileLog.error("Invalid Respones: Invalid sub Command id");
			}

			byte[] bLength = new byte[2];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			int nLength = byteArrayToshortBigEndian(bLength);
			// A negative length gives an empty array, and a length running past the reply gives
			// that many zero bytes.
			dest = new byte[Math.max(nLength, 0)];

			if (nLength >= 0 && nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}

			FileLog.debug(getName() + " Good Respones:  pure reposne byte "
					+ HexDump.tohex(dest));

		}
		return dest;
	}

	public String getName() {
		return Name;
	}

	@Override
	public byte[] getResultForDebug() {
		// No canned reply is defined, so callers get null.
		return null;
	}

}
