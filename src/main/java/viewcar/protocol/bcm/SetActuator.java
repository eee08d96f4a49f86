/*
 * Wraps caller-supplied device bytes in a frame for target 0x90: two command id bytes, a zero, a
 * one-byte length, then the bytes. A second constructor hands a prebuilt frame straight to the
 * base class. The reply is parsed into its length-prefixed payload.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetActuator extends ObdCommand{
	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID = new byte[] { (byte) 0x80, (byte) 0x00 };
	public SetActuator(int deviceID, byte[] actualDevice) {
		super(targetID, "".getBytes());
		byte[] commandContainer = new byte[4 + actualDevice.length];
		System.arraycopy(CommandID, 0, commandContainer, 0, 2);
		commandContainer[2] = 0;		
		// Only the low 8 bits of the device-byte count are stored here, so the count fits this
		// header only up to 255.
		commandContainer[3] = (byte) actualDevice.length;
		System.arraycopy(actualDevice, 0, commandContainer, 4, actualDevice.length);

		setCommand(commandContainer);
	}
	/**
	 * The raw bytes go to the base class unchanged, and no command frame is built here.
	 */
	public SetActuator(byte[] raw) {
		super(targetID, raw);

	}
	@Override
	public byte[] getResultForDebug() {
		// Fixed reply, written as hex text and converted to bytes, for use without a connected
		// device.
		String message = "02 12 90 80 00 00 06 7D 22 80 00 00 00 03 AF 0D";
		return byteStringToByteArray(message);
	}
	@Override
	public String getName() {
		return "SetActuator";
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
			dest = new byte[nLength];
			// A reply of exactly nLength + 7 bytes is enough; one byte short, and dest stays
			// zero-filled.
			if (nLength + 7 <= resPb.length) {				
				System.arraycopy(resPb, 7, dest, 0, nLength);				
			}
			FileLog.debug(getName() + " Good Respones: "+"" + " pure reposne byte " + HexDump.tohex(dest));		
		}
		return dest;
	}
}
