/*
 * Sends the BCM open request (command 0x80 0x02, empty body, target 0x90) and returns the reply
 * payload, which it reads from byte 7 using the big-endian length at bytes 5–6.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class BCMOpen extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {(byte)0x80,(byte)0x02};
	
	/**
	 * Default ctor.
	 */
	public BCMOpen() {
		super(targetID, "".getBytes());
		
		byte[] command = new byte[4];
		System.arraycopy(CommandID,0,command,0,2);
		command[2] = 0x00;
		command[3] = 0x00;
		
		setCommand(command);
		
	}
	
	public BCMOpen(byte[] command) {
		super(targetID, command);
	}
	
	public byte[] getFormattedResult() {
		
		byte[] resPb = getResult();
		
		
		// Anything shorter than the seven-byte header returns null before any field is read.
		if (resPb == null || resPb.length < 7)
			return null;
		
		byte[] dest = null;
		
		// A wrong echoed command ID is logged, but parsing continues.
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
		// When fewer bytes arrived than declared, a zero-filled array of the declared length is
		// returned.
		if( (nLength+7) <= resPb.length)
		{
			System.arraycopy(resPb,7,dest,0,nLength);				
		}
		FileLog.debug(getName() +" Good Respones: "+ "  pure reposne byte " + HexDump.tohex(dest));
		
		return dest;
	}
	
	public String getName() {
		return "BCMOpen";
	}
	
	@Override
	public byte[] getResultForDebug() {
		
		// A fixed debug reply, parsed from hex text instead of received.
		String str = "02 12 90 80 7D 22 00 00 26 0D";
		return byteStringToByteArray(str);
	
	}
}
