/*
 * Frames the given interval bytes for target 0x90 with ids, a zero and the byte count, and on
 * reply checks the echoed ids and copies out the payload whose length sits in bytes 5 and 6.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetECMBCMSWInterval extends ObdCommand {
	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x33 };
	public SetECMBCMSWInterval(byte[] interval) {
		super(targetID, "".getBytes());
		byte[] commandContainer = new byte[4 + interval.length];
		System.arraycopy(CommandID, 0, commandContainer, 0, 2);
		commandContainer[2] = 0;
		// This single byte carries the interval length, so only its low 8 bits survive.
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
		return "SetECMBCMSWInterval";
	}
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		if (resPb == null || resPb.length < 7) {
			
		} else {
			// The id check does not stop parsing; a wrong id is only logged.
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
				// For a 9-byte reply declaring 2 bytes, 2 + 7 = 9 fits, so bytes 7 and 8 are
				// copied.
				System.arraycopy(resPb, 7, dest, 0, nLength);				
			}
			FileLog.debug(getName() + " Good Respones: "+"" + " pure reposne byte " + HexDump.tohex(dest));		
		}
		return dest;
	}

}
