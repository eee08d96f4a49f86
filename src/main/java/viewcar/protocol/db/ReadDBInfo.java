/*
 * Sends a four-byte request, the command id followed by two zero bytes, to target 0x90 and strips
 * the seven-byte header from the reply. The no-argument constructor builds that request; the
 * byte-array constructor uses caller bytes as the command. getFormattedResult works on whatever
 * getResult holds after the exchange.
 */
package viewcar.protocol.db;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ReadDBInfo extends ObdCommand {

	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = { 0x40, 0x00 };

	public ReadDBInfo() {
		super(targetID, "".getBytes());
		byte[] setString = new byte[4];
		System.arraycopy(CommandID, 0, setString, 0, 2);
		setString[2] = 0x00;
		// Both trailing bytes are zero, so the request carries no data.
		setString[3] = 0x00; // command 길이
		setCommand(setString);
	}

	/**
	 * The given bytes are passed on unchanged, and nothing here adds the command id.
	 */
	public ReadDBInfo(byte[] setString) {
		super(targetID, setString);

	}

	public byte[] getResultForDebug() {
		String str = "02 12 90 40 00 00 B6 30 30 30 31 32 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 7D 22 53 54 44 2D 4F 42 44 2D 49 49 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 4E 45 57 20 53 4D 35 28 30 35 7E 30 38 29 00 00 00 00 00 00 00 00 00 00 00 4C 50 49 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 03 9E 0D";
		return byteStringToByteArray(str);
	}

	public byte[] getFormattedResult() {

		byte[] resPb = getResult();
		byte[] dest = null;
		// determine length
		if (resPb != null && resPb.length >= 7) {
			// Id mismatches are logged but do not stop extraction, so a reply for another command
			// still yields a payload.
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
			// For example, a length of 3 in a 10-byte reply copies bytes 7 to 9. A length of 5
			// fails the bound (12 > 10) and returns five zero bytes. A negative length returns an
			// empty array.
			dest = new byte[Math.max(nLength, 0)];

			if (nLength >= 0 && nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}

			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

		}
		return dest;
	}

	public String getName() {
		return "ReadDBInfo";
	}
}
