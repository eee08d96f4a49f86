/*
 * Builds a four-byte request frame for target 0x90, made of the two command id bytes and two zero
 * bytes, and parses the reply by checking the echoed ids and pulling out the length-prefixed
 * payload that starts at byte 7.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class OpenBCMSwitch extends ObdCommand{
	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x20 };
	public OpenBCMSwitch() {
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
		return "OpenBCMSwitch";
	}
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// Replies shorter than seven bytes have no complete length field, so the method returns
		// null for them.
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
			// If the declared payload runs past the end of the reply, dest keeps that length but
			// stays all zeros; a length of 3 needs a reply of at least 10 bytes.
			if (nLength + 7 <= resPb.length) {				
				System.arraycopy(resPb, 7, dest, 0, nLength);				
			}
			FileLog.debug(getName() + " Good Respones: "+"" + " pure reposne byte " + HexDump.tohex(dest));		
		}
		return dest;
	}

}
