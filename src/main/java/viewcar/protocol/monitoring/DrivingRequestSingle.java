/*
 * Builds the request 30 30 for target 0x90 with a four-byte parameter block and returns the reply
 * as received. The data constructor counts which of the flags 0x10, 0x20 and 0x40 are set in the
 * last parameter byte and records that number as the input count. The no-argument constructor sets
 * neither a command nor an input count.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;

public class DrivingRequestSingle extends ObdCommand{
	public static final byte targetID = (byte)0x90;
	public static final byte[] CommandID = new byte[]{(byte)0x30, (byte)0x30};
	

	
	public DrivingRequestSingle() {
		super(targetID, "".getBytes());
	}
	
	public DrivingRequestSingle(byte[] data) {
		super(targetID, "".getBytes());

		// one expected input per flag bit set in data[3]
		int inCount = 0;
		// Each flag adds one: data[3] = 0x70 gives 3, and 0x50 gives 2. Other bits, such as 0x01
		// or 0x80, add nothing.
		if(0 != (data[3] & (byte)0x10)) inCount++;
		if(0 != (data[3] & (byte)0x20)) inCount++;
		if(0 != (data[3] & (byte)0x40)) inCount++;
		setInputCount(inCount);
		
		byte[] command = new byte[8] ;
		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = (byte)0x00;
		// The payload length is 4, covering the data bytes copied next, so data[3] is both counted
		// above and sent.
		command[3] = (byte)0x04;

		// data needs at least four bytes; the flag check above already reads data[3].
		System.arraycopy(data, 0, command, 4, 4);
		
		setCommand(command);
	}
	
	@Override
	public String getName() {
		return "DrivingRequestSingle";
	}
	@Override 
	public byte[] getResultForDebug(){
		// The sample holds three frames, ids 30 31, 30 32 and 30 33, which is the count produced
		// when data[3] has all three flag bits set.
		String hexString = "02 12 90 30 31 00 AC DC 07 0C 7D 22 11 2B 26 DC 07 0C 7D 22 11 2B 26 00 00 00 00 14 37 00 00 14 37 00 00 01 00 00 00 B4 E3 66 42 00 00 00 00 00 00 00 00 00 00 2F 04 00 00 2F 04 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 2F 04 00 00 2F 04 00 00 00 00 00 00 00 00 00 00 00 00 00 00 2F 04 00 00 00 00 00 00 00 00 00 00 7C 01 00 00 00 00 00 00 B7 76 A6 41 00 00 00 00 40 42 0F 00 A0 7D 22 00 00 00 00 00 00 F0 0D 02 12 90 30 32 00 AC DC 07 0C 7D 22 11 28 11 DC 07 0C 7D 22 11 2B 26 00 00 00 00 4F 37 00 00 84 D5 28 00 BD 00 00 00 B4 E3 66 42 00 00 00 00 00 00 00 00 00 00 DA 13 03 00 DA 13 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 DA 13 03 00 DA 13 03 00 00 00 00 00 00 00 00 00 00 00 00 00 DA 13 03 00 00 00 00 00 00 00 00 00 3F 3E 01 00 00 00 00 00 53 68 89 45 00 00 00 00 40 42 0F 00 7D 2D 33 7D 22 00 00 00 00 00 CD 0D 02 12 90 30 33 00 AC DC 07 0C 7D 22 11 28 11 DC 07 0C 7D 22 11 2B 26 00 00 00 00 4F 37 00 00 84 D5 28 00 BD 00 00 00 B4 E3 66 42 00 00 00 00 00 00 00 00 00 00 DA 13 03 00 DA 13 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 DA 13 03 00 DA 13 03 00 00 00 00 00 00 00 00 00 00 00 00 00 DA 13 03 00 00 00 00 00 00 00 00 00 3F 3E 01 00 00 00 00 00 53 68 89 45 00 00 00 00 40 42 0F 00 7D 2D 33 7D 22 00 00 00 00 00 CE 0D";
		return byteStringToByteArray(hexString);
	}
	
	@Override 
	public byte[] getFormattedResult(){
		byte[] dest = null;
		byte[] resPb = getResult();
		// Null or replies under 4 bytes give null, so the resPb[3] read below stays in range.
		if(resPb == null || resPb.length < 4){
			dest = null;
		}else {
			if(resPb[3] != CommandID[0])FileLog.error("Invalid Respones: Invalid Command id");
			// A wrong first id byte is only logged, and the full multi-frame reply is still
			// returned.
			dest = resPb;
		}
		return dest;
	}
}
