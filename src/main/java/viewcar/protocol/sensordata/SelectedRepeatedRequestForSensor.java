/*
 * Builds a request to target 0x90 with command bytes 20 31 that carries a list of requested items,
 * then returns the payload of the reply. The two-argument constructor frames the list behind a
 * four-byte header. The one-argument form passes its bytes to ObdCommand untouched.
 */
package viewcar.protocol.sensordata;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SelectedRepeatedRequestForSensor extends ObdCommand {
	public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = { (byte) 0x20, (byte) 0x31 };

	public SelectedRepeatedRequestForSensor(int nNumOfReq, byte[] listOfRequest) {
		super(targetID, "".getBytes());
		// The layout is 20 31, a zero byte, a one-byte list length, then the list. A three-byte
		// list gives the seven-byte command 20 31 00 03 followed by those three bytes. The byte
		// cast keeps only the low eight bits of longer lengths.
		byte[] command = new byte[4 + listOfRequest.length ];

		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = 0;
		command[3] = (byte)(listOfRequest.length);
		System.arraycopy(listOfRequest, 0, command, 4 , listOfRequest.length);

		setCommand(command);
	}

	public SelectedRepeatedRequestForSensor(byte[] listOfRequest) {
		super(targetID, listOfRequest);
	}

	public String getName() {
		return "AllSupport";
	}
	
	public byte[] getFormattedResult() {
        int nLength = 0;
        byte[] resPb =  this.getResult();
        byte[] dest = null;

        // Replies shorter than 7 bytes return null; the ID bytes are compared against 20 31, and a
        // mismatch is only logged.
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
		String str = "02 12 90 20 30 00 19 95 CD CC 64 41 95 B8 E8 1B 42 95 00 00 00 00 95 00 C0 70 44 95 87 19 51 40 D6 0D";
		return byteStringToByteArray(str);
	}
}
