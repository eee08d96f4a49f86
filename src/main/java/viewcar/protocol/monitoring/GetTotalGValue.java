/*
 * Builds the zero-payload command 0x00 0x61 for target 0x90 and unpacks its reply. A wrong echo at
 * indices 3 or 4 is only logged, a negative length aborts with null, and otherwise the payload
 * after index 6 is copied into an array of the declared size.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetTotalGValue extends ObdCommand {

	/**
	 * 0x90 is 144, above the byte range, so the cast stores it as -112.
	 */
	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {0x00, 0x61};

	public GetTotalGValue() {
		super(targetID, "".getBytes());
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		b[3] = 0x00;

		setCommand(b);
	}

	public GetTotalGValue(byte[] rawResult) {
		super(targetID, rawResult);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// Anything null or under seven bytes skips parsing and falls through to return null.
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
			if (nLength < 0) {
				FileLog.error("Invalid Respones: Invalid length");
				return null;
			}

			dest = new byte[nLength];

			// A declared length beyond the reply leaves dest zero-filled instead of failing.
			if (nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}

			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

			return dest;

		}

		return dest;
	}


	public String getName() {
		return "GetTotalGValue";
	}

	/**
	 * Returns a fixed sample reply built from hex text.
	 */
	public byte[] getResultForDebug() {
		String str = "02 12 90 00 61 00 26 7D 22 DC 07 0A 0F 0C 1E 24 10 00 00 00 0A 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 66 03 FA 0D ";
		return byteStringToByteArray(str);
	}

}
