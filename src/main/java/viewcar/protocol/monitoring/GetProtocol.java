/*
 * Builds a zero-payload request with command bytes 0x00 0x22 for target 0x90, then strips the
 * framing from its reply. getFormattedResult checks the echoed command bytes at indices 3 and 4,
 * reads a two-byte length at 5 and 6, and returns that many bytes starting at index 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetProtocol extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {0x00, 0x22};

	public GetProtocol() {
		super(targetID, "".getBytes());
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		// Bytes 2 and 3 are zero; SetGValue puts its payload length in these two slots, so this
		// request carries no payload.
		b[2] = 0x00;
		b[3] = 0x00;

		setCommand(b);
	}

	public GetProtocol(byte[] rawResult) {
		super(targetID, rawResult);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		if (resPb != null && resPb.length >= 7) {
			// A mismatch is only logged, and parsing continues on the same reply.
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

			// With length 4 in a 13-byte reply, 4 + 7 = 11 fits, so bytes 7 to 10 are copied; a
			// longer declared length leaves dest all zeros.
			if (nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}

			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

			return dest;

		}

		return dest;
	}

	public String getName() {
		return "GetProtocol";
	}

	public byte[] getResultForDebug() {
		String str = "02 12 90 00 22 00 04 00 00 00 0A D4 0D";
		return byteStringToByteArray(str);
	}

}
