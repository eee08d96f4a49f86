/*
 * Builds a request for target 0x90 from the given interval bytes, prefixed by the command ids, a
 * zero and the byte count, and extracts the payload of the reply using the length at bytes 5 and
 * 6.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetBCMInterval extends ObdCommand{
	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x09 };
	public SetBCMInterval(byte[] interval) {
		super(targetID, "".getBytes());
		byte[] commandContainer = new byte[4 + interval.length];
		System.arraycopy(CommandID, 0, commandContainer, 0, 2);
		commandContainer[2] = 0;
		// The interval length is kept as a single byte, so it has to stay within 0 to 255.
		commandContainer[3] = (byte) interval.length;
		System.arraycopy(interval, 0, commandContainer, 4, 	interval.length);
		setCommand(commandContainer);
	}
	@Override
	public byte[] getResultForDebug() {
		return null;
	}
	@Override
	public String getName() {
		return "SetBCMInterval";
	}
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// Null, or fewer than seven bytes, leaves nothing to parse, so the method returns null.
		if (resPb == null || resPb.length < 7) {
			
		} else {
			// Bytes 3 and 4 should echo the command id; a mismatch is only logged.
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
			FileLog.debug(getName() + " Good Respones: "+"" + " pure reposne byte " + HexDump.tohex(dest));		
		}
		return dest;
	}

}
