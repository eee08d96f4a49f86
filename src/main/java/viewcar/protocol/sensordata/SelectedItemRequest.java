/*
 * Wraps a request to target 0x90 with command bytes 20 20. The request is either the fixed 20 20
 * 00 00 or a caller-supplied byte array handed to ObdCommand unchanged. getFormattedResult returns
 * the payload that follows the 7-byte header of whatever reply getResult holds. getResultForDebug
 * returns null, so there is no canned reply for this command.
 */
package viewcar.protocol.sensordata;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SelectedItemRequest extends ObdCommand {
	public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = { (byte) 0x20, (byte) 0x20 };

	public SelectedItemRequest() {
		super(targetID, "".getBytes());
		byte[] command = new byte[4];

		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = 0;
		command[3] = 0;

		setCommand(command);
	}

	/**
	 * This form builds no command header itself; listOfRequest goes to ObdCommand as it is.
	 */
	public SelectedItemRequest(byte[] listOfRequest) {
		super(targetID, listOfRequest);
	}

	public String getName() {
		return "AllSupport";
	}
	
	public byte[] getFormattedResult() {
        int nLength = 0;
        byte[] resPb =  this.getResult();
        byte[] dest = null;

        if(resPb != null && resPb.length >= 7 ) { 
		    if (resPb[3] != CommandID[0]) {
                FileLog.error("Invalid Respones: Invalid Command id");
			}
			if (resPb[4] != CommandID[1]) {
                FileLog.error("Invalid Respones: Invalid sub Command id");
			}
        
            byte[] bLength = { resPb[5] , resPb[6] };
        	nLength = byteArrayToshortBigEndian(bLength);

            if (nLength < 0)
                nLength = 0;
            dest = new byte[nLength];

            if((nLength + 7) <= resPb.length)
                System.arraycopy(resPb, 7, dest, 0, nLength);
            
            FileLog.debug(this.getName() + " Good Respones: " + " pure reposne byte " + HexDump.tohex(dest));
        }

		return dest;
	}
	
	public byte[] getResultForDebug() {
		return null;
	}
}
