/*
 * Sends the fixed request 80 36 00 00 to target 0x90 and returns the payload of the reply. The
 * request is set in the constructor, so each instance is ready to send. getFormattedResult needs
 * getResult to hold a reply and returns null when it does not.
 */
package viewcar.protocol.power;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ReadCurrentPowerSavingMode extends ObdCommand {
	public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = { (byte) 0x80, (byte) 0x36 };

	public ReadCurrentPowerSavingMode() {
		super(targetID, "".getBytes());
		byte[] command = new byte[4];

		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = 0;
		command[3] = 0;

		setCommand(command);
	}

	public String getName() {
		return "ReadCurrentPowerSavingMode";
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
        	// Bytes 5 and 6 become the payload length; a negative value is clamped to zero, which
        	// gives an empty array.
        	nLength = byteArrayToshortBigEndian(bLength);

            if (nLength < 0)
                nLength = 0;
            dest = new byte[nLength];

            // If the reply is shorter than the stated length plus the 7 header bytes, nothing is
            // copied and dest stays zero-filled. For example, length 4 with a 9-byte reply leaves
            // four zeros.
            if((nLength + 7) <= resPb.length)
                System.arraycopy(resPb, 7, dest, 0, nLength);
            
            FileLog.debug(this.getName() + " Good Respones: " + " pure reposne byte " + HexDump.tohex(dest));
        }

		return dest; 
	}
	
	public byte[] getResultForDebug() {
		String str = "02 12 90 20 30 00 19 95 9A 99 61 41 95 EC E7 27 42 95 00 00 00 00 95 00 80 6A 44 95 E1 B4 55 40 5F 0D";
		return byteStringToByteArray(str);
	}
}
