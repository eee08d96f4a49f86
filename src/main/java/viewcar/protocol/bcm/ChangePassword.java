/*
 * Wraps caller data in a fixed 46-byte change-password command for target 0xA0, and extracts the
 * payload from the reply in the same way as the BCM commands.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ChangePassword extends ObdCommand {

	public static final byte targetID = (byte) 0xA0;
	public static final byte[] CommandID = {(byte)0x70,(byte)0x71};
	
	public ChangePassword(byte[] data) {
		super(targetID, "".getBytes());
		byte[] command = new byte[46];
		System.arraycopy(CommandID,0,command,0,2);
		command[2] = 0x00;
		// 0x2A is 42, the byte count after the four-byte header (46 − 4); byte 4 then opens the
		// inner frame with STX 0x02.
		command[3] = 0x2A;
		command[4] = 0x02;
		
		// Data fills from index 5. Up to 40 bytes fit before the ETX, a 41st byte is overwritten
		// by it, and more throws an index exception; shorter data leaves zeros.
		System.arraycopy(data,0,command,5,data.length);
		
		
		
		//ETX
		command[45] = 0x03;	
		
		setCommand(command);
	}
	
	public byte[] getFormattedResult() {
		
		byte[] resPb = getResult();
		
		
		// A reply of 1–6 bytes returns null. ID mismatches below are only logged.
		if (resPb == null || resPb.length < 1)
			return null;
		
		byte[] dest = null;
		if (resPb.length >= 7) {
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
			if( (nLength+7) <= resPb.length)
			{
				System.arraycopy(resPb,7,dest,0,nLength);				
			}
			FileLog.debug(getName() +" Good Respones: "+ "  pure reposne byte " + HexDump.tohex(dest));
		}
		return dest;
	}
	
	public String getName() {
		return "ChangePassword";
	}
	
	@Override
	public byte[] getResultForDebug() {
		
		// No canned reply exists for this command, so debug runs get null.
		return null;
	
	}
}
