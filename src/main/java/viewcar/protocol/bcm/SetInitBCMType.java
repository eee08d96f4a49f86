/*
 * Sends the given type bytes to target 0x90 in a frame of ids, zero, byte count and data, then
 * extracts the length-prefixed payload from the reply.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetInitBCMType extends ObdCommand{
	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x0D };
	public SetInitBCMType(byte[] type) {
		super(targetID, "".getBytes());
		byte[] commandContainer = new byte[4 + type.length];
		System.arraycopy(CommandID, 0, commandContainer, 0, 2);
		commandContainer[2] = 0;
		// The type length is cast to one byte, so lengths over 255 keep only their low 8 bits.
		commandContainer[3] = (byte) type.length;
		System.arraycopy(type, 0, commandContainer, 4, type.length);
		setCommand(commandContainer);
	}
	@Override
	public byte[] getResultForDebug() {
		return null;
	}
	@Override
	public String getName() {
		return "SetInitBCMType";
	}
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// Null or short replies yield a null result.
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
			// A declared length of zero gives an empty array, not null.
			dest = new byte[nLength];
			if (nLength + 7 <= resPb.length) {				
				System.arraycopy(resPb, 7, dest, 0, nLength);				
			}
			FileLog.debug(getName() + " Good Respones: "+"" + " pure reposne byte " + HexDump.tohex(dest));		
		}
		return dest;
	}

}
