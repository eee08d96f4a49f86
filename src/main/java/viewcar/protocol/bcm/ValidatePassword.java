/*
 * Builds a fixed 26-byte frame for target 0xA0 with the password between start and end marker
 * bytes, parses the reply payload after its seven-byte prefix, and supplies a simulated reply for
 * debugging.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.simulator.JastekSimulatorResponse;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ValidatePassword extends ObdCommand {
	public final static byte targetID = (byte) 0xA0;
	public final static byte[] CommandID = new byte[] { (byte) 0x70, (byte) 0x70 };

	public ValidatePassword(byte[] password) {
		super(targetID, "".getBytes());

		// 22-byte payload: 0x02, password bytes, then 0x03 at the end
		byte[] commandContainer = new byte[22 + 4];
		commandContainer[0] = CommandID[0];
		commandContainer[1] = CommandID[1];
		commandContainer[2] = 0;
		commandContainer[3] = 22;
		commandContainer[4] = 0x02;
		// Password bytes fill indexes 5 to 24, and shorter passwords leave zeros there; a 21-byte
		// password reaches index 25, which is then overwritten, and anything longer does not fit
		// the array.
		System.arraycopy(password, 0, commandContainer, 5, password.length);
		// Set after the copy so that the end marker always stays at index 25.
		commandContainer[25] = 0x03;

		setCommand(commandContainer);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// Both branches below return null; only replies of seven or more bytes are parsed.
		if (resPb == null || resPb.length < 1) {

		} else if (resPb.length < 7) {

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
			if (nLength + 7 <= resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}
			FileLog.debug(getName() + " Good Respones: " + "" + " pure reposne byte " + HexDump.tohex(dest));
		}
		return dest;
	}

	public byte[] getResultForDebug() {
		JastekSimulatorResponse simulatorrsp = new JastekSimulatorResponse();

		// The simulated reply is built from this command, a byte value of 24 and the bytes of a
		// fixed digit string.
		return simulatorrsp.makeSimulatorRespone(this, (byte) (24), "1111111".getBytes());

	}

	public String getName() {
		return "ValidatePassword";
	}

}
