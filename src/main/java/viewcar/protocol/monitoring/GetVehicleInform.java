/*
 * Sends command 0x00 0x31 with an empty payload to target 0x90 and returns the payload of the
 * reply. The reply layout it expects has the echoed command bytes at indices 3 and 4, a two-byte
 * length at 5 and 6, and the payload from index 7. A mismatched echo is logged but still parsed, a
 * negative length gives null, and a length that runs past the reply gives a zero-filled array of
 * that length.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetVehicleInform extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {0x00, 0x31};

	public GetVehicleInform() {
		super(targetID, "".getBytes());
		byte[] b = new byte[4];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		b[3] = 0x00;

		setCommand(b);
	}

	/**
	 * Takes a reply already in hand, so it can be parsed without sending anything.
	 */
	public GetVehicleInform(byte[] rawResult) {
		super(targetID, rawResult);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// Seven bytes covers the header up to the end of the length field; anything shorter
		// returns null.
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

			// byteArrayToshortBigEndian turns the two length bytes into an int; a negative result
			// stops parsing with null.
			int nLength = byteArrayToshortBigEndian(bLength);
			if (nLength < 0) {
				FileLog.error("Invalid Respones: Invalid length");
				return null;
			}

			dest = new byte[nLength];

			// With length 5 in a 14-byte reply, 5 + 7 = 12 fits, so bytes 7 to 11 are copied.
			if (nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}

			// The hex dump logs whatever dest holds, zeros included when the copy was skipped.
			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

			return dest;

		}

		return dest;
	}


	public String getName() {
		return "GetVehicleInform";
	}

	/**
	 * Returns a fixed sample reply parsed from hex text by byteStringToByteArray.
	 */
	public byte[] getResultForDebug() {
		String str = "02 12 90 00 31 00 D0 7D 22 04 D0 07 00 00 01 78 00 00 20 41 30 2E 30 30 30 4E 6F 6E 65 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 03 DD 0D";
		return byteStringToByteArray(str);
	}

}
