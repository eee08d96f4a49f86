/*
 * Command for target 0x90 with command id 0x70 0x10; the no-argument constructor sends the two id
 * bytes followed by two zero bytes. getFormattedResult then cuts the payload out of the stored
 * response. The response is read as a seven-byte header, whose bytes 3 and 4 echo the command id
 * and bytes 5 and 6 hold a big-endian payload length, followed by the payload.
 */
package viewcar.protocol.srs;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ReadSRSDTCData  extends ObdCommand {

	 
	public ReadSRSDTCData() {
		super(targetID, "".getBytes());
		byte[] newCommand = new byte[4];
		System.arraycopy(CommandID, 0, newCommand, 0, 2);
		newCommand[2] = 0;
		newCommand[3] = 0;
		this.setCommand(newCommand);
	}

	public ReadSRSDTCData(byte[] bytes) {
		super(targetID, bytes);
	}

	public final static byte  targetID = (byte) 0x90;
	public final static byte[]  CommandID = new byte[] {(byte) 0x70 , (byte) 0x10};
	public static String Name = "ReadSRSDTCData";
	
	// Post process Result
	public byte[] getFormattedResult(){
		
		byte[] resPb = this.getResult();
		byte[] dest = null;

		// A null response, or one shorter than seven bytes, leaves dest null, and null is
		// returned.
		if (resPb == null || resPb.length < 7) {

		} else {
			
			
			// A mismatched command id is only logged; parsing continues.
			if (resPb[3] != CommandID[0]) {
				FileLog.error("Invalid Respones: Invalid Command id");
			}
			if (resPb[4] != CommandID[1]) {
				FileLog.error("Invalid Respones: Invalid sub Command id");
			} 
			
			byte[] bLength = new byte[2];
			bLength[0] = resPb[5]; 
			bLength[1] = resPb[6];

			// Masking with 0xFFFF reads the length as unsigned, 0 to 65535.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			dest = new byte[nLength];
			// Returns null unless the payload fits after the header. Example: a 12-byte response
			// with length 00 05 passes (7 + 5 = 12), and bytes 7 to 11 are copied.
			if (nLength + 4 >= resPb.length || 7 + nLength > resPb.length) {
				return null;
			} else {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}
			FileLog.debug(getName() + " Good Respones: " + " pure reposne byte " + HexDump.tohex(dest));
		}
		return dest;
	}
	
	public String getName(){
		return Name;
	}

	@Override
	public byte[] getResultForDebug() {
		return null;
	}
	
}
