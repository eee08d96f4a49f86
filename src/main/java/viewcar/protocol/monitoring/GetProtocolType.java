/*
 * Sends the zero-payload command 0x00 0x21 to target 0x90 and unpacks the reply. The echoed
 * command bytes at indices 3 and 4 are checked, and the two bytes at 5 and 6 set how many payload
 * bytes are copied from index 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetProtocolType extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {0x00, 0x21};

	public GetProtocolType() {
		super(targetID, "".getBytes());
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		// The two zero bytes fill the length slots, so no payload follows the command bytes.
		b[3] = 0x00;

		setCommand(b);
	}

	public GetProtocolType(byte[] rawResult) {
		super(targetID, rawResult);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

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

			// A negative result from the length conversion aborts with null before any array is
			// sized from it.
			int nLength = byteArrayToshortBigEndian(bLength);
			if (nLength < 0) {
				FileLog.error("Invalid Respones: Invalid length");
				return null;
			}

			// A declared length of zero yields an empty array, not null.
			dest = new byte[nLength];

			if (nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}

			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

			return dest;

		}

		return dest;
	}


	public String getName() {
		return "GetProtocolType";
	}

	public byte[] getResultForDebug() {
		String str = "02 12 90 00 21 00 04 00 00 00 0A D3 0D";
		return byteStringToByteArray(str);
	}

}
