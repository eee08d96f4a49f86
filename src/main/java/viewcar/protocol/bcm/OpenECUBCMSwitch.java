/*
 * Sends a fixed four-byte frame (command ids, then two zero bytes) to target 0x90 and decodes the
 * reply into its payload, which starts after a seven-byte prefix whose bytes 5 and 6 hold the
 * length.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class OpenECUBCMSwitch extends ObdCommand{
	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x32 };
	public OpenECUBCMSwitch() {
		super(targetID, "".getBytes());
		byte[] commandContainer = new byte[4];
		System.arraycopy(CommandID, 0, commandContainer, 0, 2);
		commandContainer[2] = 0;
		commandContainer[3] = 0;
		setCommand(commandContainer);
	}
	@Override
	public byte[] getResultForDebug() {
		return null;
	}
	@Override
	public String getName() {
		return "OpenECUBCMSwitch";
	}
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		if (resPb == null || resPb.length < 7) {
			
		} else {
			// A mismatch in bytes 3 or 4 is only logged, and parsing goes on with the same reply.
			if (resPb[3] != CommandID[0]) {
				FileLog.error("Invalid Respones: Invalid Command id");
			}			
			if (resPb[4] != CommandID[1]) {
				FileLog.error("Invalid Respones: Invalid sub Command id");
			}
			byte[] bLength = new byte[] { resPb[5], resPb[6] };
			// The mask with 0xFFFF keeps the length in the range 0 to 65535, so a high first byte
			// cannot make it negative.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			dest = new byte[nLength];
			if (nLength + 7 <= resPb.length) {				
				System.arraycopy(resPb, 7, dest, 0, nLength);				
			}
			FileLog.debug(getName() + " Good Respones: "+"" + " pure reposne byte " + HexDump.tohex(dest));		
		}
		return dest;
	}

}
