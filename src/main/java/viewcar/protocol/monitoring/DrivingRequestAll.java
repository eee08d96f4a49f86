/*
 * Builds the request 30 10 with an empty payload for target 0x90. It reads the reply's big-endian
 * length at bytes 5-6 and copies that many payload bytes from offset 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class DrivingRequestAll extends ObdCommand{
	public static final byte targetID = (byte)0x90;
	public static final byte[] CommandID = new byte[]{(byte)0x30, (byte)0x10};
	
	
	public DrivingRequestAll() {
		// The empty payload is replaced by setCommand below with four bytes: the id 30 10, then
		// length 00 00.
		super(targetID, "".getBytes());
		
		byte[] command = new byte[4] ;
		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = (byte)0x00;
		command[3] = (byte)0x00;
		
		setCommand(command);
	}
	
	public DrivingRequestAll(byte[] command) {
		super(targetID, command);
	}
	
	@Override
	public String getName() {
		return "DrivingRequestAll";
	}
	
	@Override 
	public byte[] getResultForDebug(){
		String hexString = "02 12 90 30 10 00 04 07 00 00 FF E4 0D";
		return byteStringToByteArray(hexString);
	}
	
	@Override 
	public byte[] getFormattedResult(){
		byte[] dest;
		byte[] resPb = getResult();
		if(resPb == null || resPb.length < 7){
			dest = null;
		}else {
			
			// A mismatched id is only logged, and parsing goes on.
			if(resPb[3] != CommandID[0])FileLog.error("Invalid Respones: Invalid Command id");
			if(resPb[4] != CommandID[1])FileLog.error("Invalid Respones: Invalid sub Command id");

			// payload length is big endian at [5-6], payload starts at [7]
			byte[] bLength = new byte[2];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			// The mask keeps lengths above 0x7FFF positive. In the sample reply, bytes 00 04 give
			// 4, and the copy takes 07 00 00 FF from offsets 7-10.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			
			dest = new byte[nLength];
			// If the reply is shorter than 7 plus the length, dest is returned zero-filled instead
			// of copied.
			if((7+nLength)<=resPb.length)
				System.arraycopy(resPb, 7, dest, 0, nLength);
			
			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));
		}
		return dest;
	}
	
}
