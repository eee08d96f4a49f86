/*
 * Sends the given bytes to target 0xA0 with the same command id pair used for target 0x90
 * elsewhere in this package, framed as ids, zero and byte count, and extracts the reply payload
 * that follows byte 6.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetCountOfBeep extends ObdCommand {
	/**
	 * The target is 0xA0, so this frame goes to a different target than the 0x90 commands with the
	 * same ids.
	 */
	public final static byte targetID = (byte) 0xA0;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x20 };

	public SetCountOfBeep(byte[] pin) {
		super(targetID, "".getBytes());
		byte[] commandContainer = new byte[4 + pin.length];
		System.arraycopy(CommandID, 0, commandContainer, 0, 2);
		commandContainer[2] = 0;
		// Lengths above 255 lose their high bits in this one-byte field.
		commandContainer[3] = (byte) pin.length;
		System.arraycopy(pin, 0, commandContainer, 4, pin.length);
		setCommand(commandContainer);
	}

	public byte[] getResultForDebug() {
		return null;
	}

	public String getName() {
		return "SetCountOfBeep";
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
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
			// dest is sized from the reply's length field even when the reply is too short to fill
			// it.
			dest = new byte[nLength];
			if (nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}
			FileLog.debug(getName() + " Good Respones: " + "" + " pure reposne byte " + HexDump.tohex(dest));
		}
		return dest;
	}

}
