/*
 * Requests from target 0x90 with command bytes 20 20 and returns the reply payload. The
 * no-argument constructor builds 20 20 00 00 itself. The other constructor passes a
 * caller-supplied payload straight to ObdCommand and sets no command here. AllSupportResolver
 * checks a reply's byte 3 against this class's first CommandID byte before splitting the payload
 * into four-byte codes.
 */
package viewcar.protocol.sensordata;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class AllSupport extends ObdCommand {
	public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = { (byte) 0x20, (byte) 0x20 };

	public AllSupport() {
		super(targetID, "".getBytes());
		byte[] command = new byte[4];

		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = 0;
		command[3] = 0;

		setCommand(command);
	}

	/**
	 * This form leaves any command layout to ObdCommand; the byte array is not inspected here.
	 */
	public AllSupport(byte[] serviceOID) {
		super(targetID, serviceOID);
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
        	// A length of 0 in bytes 5 and 6 yields an empty array, not null.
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
		String str = "02 12 90 20 10 00 1C 00 16 01 00 00 15 01 00 00 10 01 00 00 13 01 00 00 17 01 00 01 F0 01 00 7D 22 F0 01 00 3F 0D";
		return byteStringToByteArray(str);
	}
}
