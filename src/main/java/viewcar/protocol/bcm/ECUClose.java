/*
 * Sends the ECU close request (command 0x80 0x31, empty body, target 0x90) and returns the payload
 * that follows the seven-byte reply header.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ECUClose extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {(byte)0x80,(byte)0x31};
	
	/**
	 * Default ctor.
	 */
	public ECUClose() {
		super(targetID, "".getBytes());
		
		byte[] command = new byte[4];
		System.arraycopy(CommandID,0,command,0,2);
		command[2] = 0x00;
		command[3] = 0x00;
		
		setCommand(command);
		
	}
	
	public ECUClose(byte[] command) {
		super(targetID, command);
	}
	
	public byte[] getFormattedResult() {
		
		byte[] resPb = getResult();
		
		
		// Any reply under seven bytes gives null before fields are read.
		if (resPb == null || resPb.length < 7)
			return null;
		
		byte[] dest = null;
		
		// A command ID mismatch is logged, not rejected.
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
		// When the reply is shorter than the declared length, the returned array stays zero-filled
		// at that length.
		if( (nLength+7) <= resPb.length)
		{
			System.arraycopy(resPb,7,dest,0,nLength);				
		}
		FileLog.debug(getName() +" Good Respones: "+ "  pure reposne byte " + HexDump.tohex(dest));
		
		return dest;
	}
	
	public String getName() {
		return "ECUClose";
	}
	
	@Override
	public byte[] getResultForDebug() {
		
		// No debug reply is defined, so this returns null.
		return null;
	
	}
}
