/*
 * Sends command 0x00 0x71 to target 0x90 and extracts the reply payload. getFormattedResult
 * returns early on a missing or short reply and logs wrong command bytes without stopping. It then
 * sizes the result from the length at indices 5 and 6 and copies from index 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetTotalDistance extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {0x00, 0x71};

	public GetTotalDistance() {
		super(targetID, "".getBytes());
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		b[3] = 0x00;

		setCommand(b);
	}

	public GetTotalDistance(byte[] rawResult) {
		super(targetID, rawResult);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// Seven bytes is the minimum, because the length field occupies indices 5 and 6.
		if (resPb == null || resPb.length < 7) {
			return dest;
		}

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
		if (nLength < 0) {
			FileLog.error("Invalid Respones: Invalid length");
			return null;
		}

		dest = new byte[nLength];

		// With length 2 in an 8-byte reply, 2 + 7 = 9 exceeds 8, so nothing is copied and the
		// result is two zero bytes.
		if (nLength + 7 <= resPb.length) {
			System.arraycopy(resPb, 7, dest, 0, nLength);
		}

		FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

		return dest;
	}


	public String getName() {
		return "GetTotalDistance";
	}

	/**
	 * Fixed sample reply converted from hex text by byteStringToByteArray.
	 */
	public byte[] getResultForDebug() {
		String str = "02 12 90 00 71 00 2E 7D 22 DC 07 0A 10 0B 23 21 94 C8 76 7E 1D 13 21 41 00 00 00 D8 54 BB 87 41 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 DF 03 04 0D ";
		return byteStringToByteArray(str);
	}

}
