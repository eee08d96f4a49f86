/*
 * Requests command 0x00 0x20 from target 0x90 and returns the reply payload without its seven-byte
 * header. Reply bytes 3 and 4 are checked against CommandID, and bytes 5 and 6 give the payload
 * length.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetProtocolNumber extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {0x00, 0x20};

	public GetProtocolNumber() {
		super(targetID, "".getBytes());
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		b[3] = 0x00;

		setCommand(b);
	}

	/**
	 * Wraps a reply already received, so getFormattedResult can parse it without a request being
	 * built.
	 */
	public GetProtocolNumber(byte[] rawResult) {
		super(targetID, rawResult);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// Null replies, or replies shorter than seven bytes, return null without logging.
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

			// The copy runs only when the declared length fits; otherwise dest comes back
			// zero-filled at the declared size, not null.
			if (nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}

			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

			return dest;

		}

		return dest;
	}


	public String getName() {
		return "GetProtocolNumber";
	}

	/**
	 * Fixed sample reply as hex text, turned into bytes by byteStringToByteArray.
	 */
	public byte[] getResultForDebug() {
		String str = "02 12 90 00 20 00 04 00 00 00 00 C8 0D";
		return byteStringToByteArray(str);
	}

}
