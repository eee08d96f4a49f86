/*
 * Builds the request 30 40 for target 0x90 and returns the reply exactly as received. The
 * no-argument constructor leaves the command empty. The data constructor builds an eight-byte
 * command around a four-byte parameter block and sets the input count to 3.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;

public class DrivingRequestBroadcasting extends ObdCommand{
	public static final byte targetID = (byte)0x90;
	public static final byte[] CommandID = new byte[]{(byte)0x30, (byte)0x40};
	
	
	public DrivingRequestBroadcasting() {
		super(targetID, "".getBytes());
	}
	
	public DrivingRequestBroadcasting(byte[] data) {
		super(targetID, "".getBytes());

		// Three matches the number of frames in the sample reply below, whose ids are 30 41, 30 42
		// and 30 43.
		setInputCount(3);

		byte[] command = new byte[8] ;
		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = (byte)0x00;
		// The length counts only the payload that follows, so the command is 2 id bytes, 2 length
		// bytes and 4 data bytes.
		command[3] = (byte)0x04;// length

		// Only the first four bytes of data are sent; extra bytes are ignored, and fewer make
		// arraycopy throw.
		System.arraycopy(data, 0, command, 4, 4);
		
		setCommand(command);
	}
	
	@Override
	public String getName() {
		return "DrivingRequestBroadcasting";
	}
	@Override 
	public byte[] getResultForDebug(){
		// Each frame in the sample starts 02 12 90, has its own sub id, and ends 0D.
		String hexString = "02 12 90 30 41 00 AC DC 07 0C 7D 22 11 2C 1B DC 07 0C 7D 22 11 2C 1B 00 00 00 00 14 37 00 00 14 37 00 00 01 00 00 00 E6 E2 72 42 00 00 00 00 00 00 00 00 00 00 2F 04 00 00 2F 04 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 2F 04 00 00 2F 04 00 00 00 00 00 00 00 00 00 00 00 00 00 00 2F 04 00 00 00 00 00 00 00 00 00 00 71 01 00 00 00 00 00 00 2B 16 A2 41 00 00 00 00 40 42 0F 00 8C 7D 22 00 00 00 00 00 00 1A 0D 02 12 90 30 42 00 AC DC 07 0C 7D 22 11 28 11 DC 07 0C 7D 22 11 2C 1B 00 00 00 00 44 37 00 00 1C BB 32 00 EB 00 00 00 E6 E2 72 42 00 00 00 00 00 00 00 00 00 00 40 D4 03 00 40 D4 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 40 D4 03 00 40 D4 03 00 00 00 00 00 00 00 00 00 00 00 00 00 40 D4 03 00 00 00 00 00 00 00 00 00 CE 81 01 00 00 00 00 00 50 04 A7 45 00 00 00 00 40 42 0F 00 93 AA 7D 22 00 00 00 00 00 04 0D 02 12 90 30 43 00 AC DC 07 0C 7D 22 11 28 11 DC 07 0C 7D 22 11 2C 1B 00 00 00 00 44 37 00 00 1C BB 32 00 EB 00 00 00 E6 E2 72 42 00 00 00 00 00 00 00 00 00 00 40 D4 03 00 40 D4 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 40 D4 03 00 40 D4 03 00 00 00 00 00 00 00 00 00 00 00 00 00 40 D4 03 00 00 00 00 00 00 00 00 00 CE 81 01 00 00 00 00 00 50 04 A7 45 00 00 00 00 40 42 0F 00 93 AA 7D 22 00 00 00 00 00 05 0D";
		return byteStringToByteArray(hexString);
	}
	
	@Override 
	public byte[] getFormattedResult(){
		byte[] dest = null;
		byte[] resPb = getResult();
		if(resPb == null || resPb.length < 1){
			dest = null;
		}else {
			if(resPb[3] != CommandID[0])FileLog.error("Invalid Respones: Invalid Command id");
			// The whole reply is returned unsplit, including the header and trailer of every
			// frame. Only the first id byte is compared, and a mismatch is only logged.
			dest = resPb;
		}
		return dest;
	}
	
}
