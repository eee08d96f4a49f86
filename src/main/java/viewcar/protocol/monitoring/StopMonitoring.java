/*
 * Sends a fixed stop request with no payload and extracts any payload from the reply. Unlike the
 * flash setters, it compares reply bytes 3 and 4 with both command-id bytes and has no status
 * check, so a mismatch is only logged and the payload is still parsed.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class StopMonitoring extends ObdCommand {
	

	public final static byte targetID = (byte)0x90;
	public final static byte[] CommandID = { 0x10, 0x00};
	
	public StopMonitoring() {
		super(targetID, "".getBytes());
		// The request is just the two command-id bytes followed by a zero payload length.
		byte[] command= new byte[4];
		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x00;
		this.setCommand(command);
	}

	@Override
	public String getName() {
		return "StopMonitoring";
	}

	@Override
	public byte[] getFormattedResult() 
	{	
		byte[] resPb = getResult();
		byte[] dest = null;
		// Null replies and replies shorter than 7 bytes return null.
		if(resPb!=null && resPb.length>=7){
			
			if( resPb[3] != CommandID[0] ){
				FileLog.error("Invalid Respones: Invalid Command id");
			}
			if( resPb[4] != CommandID[1] ){
				FileLog.error("Invalid Respones: Invalid sub Command id");
			}
	
			byte[] bLength = new byte[2];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			// The length is read as an unsigned big-endian value, so 0x00 0x00 gives an empty
			// array rather than null.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			dest = new byte[ nLength ];
			// A declared length that overruns the reply leaves dest zero-filled.
			if( 7+nLength<=resPb.length) {
				System.arraycopy(resPb, 7, dest, 0, nLength);	
			}
			FileLog.debug( getName() + " Good Respones:  pure reposne byte " +  HexDump.tohex(dest) );
			
		}
		return dest;
	}

	@Override
	public byte[] getResultForDebug() {
		String str = "02 12 90 10 00 00 00 B4 0D";	// Response
		return byteStringToByteArray(str);
	}

}
