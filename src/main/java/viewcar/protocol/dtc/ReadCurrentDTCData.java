/*
 * Sends a four-byte request, the command id and two zero bytes, to target 0x90 and returns the
 * reply payload after its seven-byte header. Unlike EraseDTCData, a wrong command id in byte 3
 * makes getFormattedResult return null instead of extracting.
 */
package viewcar.protocol.dtc;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ReadCurrentDTCData extends ObdCommand {
	public static final byte targetID = (byte) 0x90;

	public final static byte[] CommandID = { 0x70, 0x00 };
	public static String Name = "DTCRead";

	public ReadCurrentDTCData() {
		super(targetID, "".getBytes());
		byte[] setString = new byte[4];
		System.arraycopy(CommandID, 0, setString, 0, 2);
		setString[2] = 0;
		setString[3] = 0;
		setCommand(setString);
	}

	/**
	 * The bytes are used unchanged as the command.
	 */
	public ReadCurrentDTCData(byte[] setString) {
		super(targetID, setString);
	}

	public byte[] getFormattedResult() {

		byte[] resPb = getResult();
		byte[] dest = null;
		// determine length
		if (resPb != null && resPb.length >= 7) {
			// A mismatch here returns null; only a sub id mismatch in byte 4 is tolerated and
			// logged.
			if (resPb[3] != CommandID[0]) {
				FileLog.error("Invalid Respones: Invalid Command id");

			} else {
				if (resPb[4] != CommandID[1]) {
					FileLog.error("Invalid Respones: Invalid sub Command id");
				}

				byte[] bLength = new byte[2];
				bLength[0] = resPb[5];
				bLength[1] = resPb[6];
				int nLength = byteArrayToshortBigEndian(bLength);
				// For example, a length of 4 in a 9-byte reply fails 11 <= 9 and yields four zero
				// bytes, while an 11-byte reply copies bytes 7 to 10.
				dest = new byte[Math.max(nLength, 0)];

				if (nLength >= 0 && nLength + 7 <= resPb.length) {
					System.arraycopy(resPb, 7, dest, 0, nLength);
				}

				FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));
			}
		}
		return dest;
	}

	public String getName() {
		return Name;
	}

	@Override
	public byte[] getResultForDebug() {
		// No canned reply is defined, so this returns null.
		return null;
	}
}
