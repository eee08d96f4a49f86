/*
 * Builds a fixed 20-byte file-transfer start request for target 0xA0 and returns the device's
 * reply unchanged; the second constructor wraps a command that is already formed.
 */
package viewcar.protocol.bbox;

import viewcar.protocol.ObdCommand;

public class FileXFerStart extends ObdCommand {

	public static final byte targetID = (byte) 0xA0;
	public static final byte[] CommandID = {(byte)0xB0,(byte)0x10};
	public static String Name = "FileXFerStart";
	
	public FileXFerStart(int nFileID) {
		super(targetID, "".getBytes());
		
		// nFileID is not used; the request body is fixed
		byte[] command = new byte[20];
		System.arraycopy(CommandID,0,command,0,2);
		System.arraycopy(new byte[]{(byte)0xA0,(byte)0x01},0,command,2,2);
		System.arraycopy(new byte[]{(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x01},0,command,4,4);
		command[2] = 0x00;
		// Bytes 2–3 end as 0x0010, which is 16, the count of bytes after the four-byte header (20
		// − 4); bytes 8–19 stay zero.
		command[3] = 0x10;
		setCommand(command);
		
	}
	
	public FileXFerStart(byte[] command) {
		super(targetID, command);
	}
	
	/**
	 * No parsing happens here: the raw reply from getResult comes back as is, null included.
	 */
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		return resPb;
	}
	
	public String getName() {
		return Name;
	}
	
	@Override
	public byte[] getResultForDebug() {
		return new byte[]{0x02, 0x12, (byte) 0xA0, (byte) 0xF0, 0x00, 0x00, 0x00, 0x00,0x0D};
	}	
}
