/*
 * Sends the given bytes to target 0x90 behind a four-byte header (command ids, zero, byte count)
 * and reads back the payload of the reply, whose length is in bytes 5 and 6.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetAutoCloseType extends ObdCommand{
	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x07 };
	public SetAutoCloseType(byte[] pin) {
		super(targetID, "".getBytes());
		byte[] commandContainer = new byte[4 + pin.length];
		System.arraycopy(CommandID, 0, commandContainer, 0, 2);
		commandContainer[2] = 0;
		// The count is cast to one byte, so only input lengths of up to 255 are carried exactly.
		commandContainer[3] = (byte) pin.length;
		System.arraycopy(pin, 0, commandContainer, 4, 	pin.length);		
		setCommand(commandContainer);
	}
	@Override
	public byte[] getResultForDebug() {
		return null;
	}
	@Override
	public String getName() {
		return "SetAutoCloseType";
	}
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// Null or replies under seven bytes leave dest null, and that null is returned.
		if (resPb == null || resPb.length < 7) {
			
		} else {
			if (resPb[3] != CommandID[0]) {
				FileLog.error("Invalid Respones: Invalid Command id");
			}			
			if (resPb[4] != CommandID[1]) {
				FileLog.error("Invalid Respones: Invalid sub Command id");
			}
			byte[] bLength = new byte[] { resPb[5], resPb[6] };
			// Masked to unsigned, so the two length bytes give a value from 0 to 65535.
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
