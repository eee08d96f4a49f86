/*
 * Packs the given time bytes into a command frame for target 0x90, with a header of the two
 * command ids, a zero byte and the byte count, and turns the reply into the payload found after
 * its seven-byte prefix.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetBCMCloseTimeout extends ObdCommand {
	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x40 };

	public SetBCMCloseTimeout(byte[] time) {
		super(targetID, "".getBytes());
		byte[] commandContainer = new byte[4 + time.length];
		System.arraycopy(CommandID, 0, commandContainer, 0, 2);
		commandContainer[2] = 0;
		// Only the low 8 bits of the input length reach the frame.
		commandContainer[3] = (byte) time.length;
		System.arraycopy(time, 0, commandContainer, 4, time.length);
		setCommand(commandContainer);
	}

	public byte[] getResultForDebug() {
		return null;
	}

	public String getName() {
		return "SetBCMCloseTimeout";
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// No payload can be read from fewer than seven bytes, so null is returned.
		if (resPb == null || resPb.length < 7) {

		} else {
			if (resPb[3] != CommandID[0]) {
				FileLog.error("Invalid Respones: Invalid Command id");
			}
			if (resPb[4] != CommandID[1]) {
				FileLog.error("Invalid Respones: Invalid sub Command id");
			}
			byte[] bLength = new byte[] { resPb[5], resPb[6] };
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			dest = new byte[nLength];
			// The copy runs only when the whole declared payload is present; otherwise the
			// zero-filled array is returned.
			if (nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}
			FileLog.debug(getName() + " Good Respones: " + "" + " pure reposne byte " + HexDump.tohex(dest));
		}
		return dest;
	}

}
