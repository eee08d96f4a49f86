/*
 * Sends the BCM close request (command 0x80 0x03, empty body, target 0x90) and extracts the
 * payload from the reply. A reply echoes the command ID at bytes 3–4, holds a big-endian length at
 * 5–6 and carries the payload from byte 7.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class BCMClose extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {(byte)0x80,(byte)0x03};
	
	/**
	 * Default ctor.
	 */
	public BCMClose() {
		super(targetID, "".getBytes());
		
		byte[] command = new byte[4];
		System.arraycopy(CommandID,0,command,0,2);
		command[2] = 0x00;
		command[3] = 0x00;
		
		setCommand(command);
		
	}
	
	public BCMClose(byte[] command) {
		super(targetID, command);
	}
	
	public byte[] getFormattedResult() {
		
		byte[] resPb = getResult();
		
		
		// A reply of 1–6 bytes passes this check but still returns null, because dest is only set
		// inside the next block.
		if (resPb == null || resPb.length < 1)
			return null;
		
		byte[] dest = null;
		if (resPb.length >= 7) {
			// A mismatched ID is only logged; parsing continues.
			if (resPb[3] != CommandID[0])
				FileLog.error("Invalid Respones: Invalid Command id");
				
			if (resPb[4] != CommandID[1])
				FileLog.error("Invalid Respones: Invalid sub Command id");
			
			int nLength = 0;
			byte[] bLength =  new byte[2];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			nLength = byteArrayToshortBigEndian(bLength);
			if (nLength < 0)
				return null;
			dest = new byte[nLength];
			// When fewer bytes arrived than declared, the zero-filled array of the declared length
			// is returned without copying.
			if( (nLength+7) <= resPb.length)
			{
				System.arraycopy(resPb,7,dest,0,nLength);				
			}
			FileLog.debug(getName() +" Good Respones: "+ "  pure reposne byte " + HexDump.tohex(dest));
		}
		return dest;
	}
	
	public String getName() {
		return "BCMClose";
	}
	
	@Override
	public byte[] getResultForDebug() {
		
		// A canned reply for debug runs, parsed from hex text rather than read from the device.
		String str = "02 12 90 80 03 00 00 27 0D";
		return byteStringToByteArray(str);
	
	}
}
