/*
 * Builds a request to target 0x90 with command bytes 20 30 carrying a list of items, and extracts
 * the payload from the reply. The two-argument constructor prefixes the list with a four-byte
 * header and installs it through setCommand. The one-argument form hands its bytes to ObdCommand
 * unframed.
 */
package viewcar.protocol.sensordata;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SelectedSingleRequestForSensor extends ObdCommand {
	public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = { (byte) 0x20, (byte) 0x30 };

	public SelectedSingleRequestForSensor(int sensor_ID, byte[] listOfRequest) {
		super(targetID, "".getBytes());
		byte[] command = new byte[4 + listOfRequest.length ];

		System.arraycopy(CommandID, 0, command, 0, 2);
		command[2] = 0;
		// The byte cast keeps only the low eight bits of the length. Lengths 128 to 255 are stored
		// as negative bytes, and a 300-byte list records 44.
		command[3] = (byte)(listOfRequest.length);
		System.arraycopy(listOfRequest, 0, command, 4 , listOfRequest.length);

		setCommand(command);
	}

	public SelectedSingleRequestForSensor(byte[] serviceOID) {
		super(targetID, serviceOID);
	}

	public String getName() {
		return "AllSupport";
	}
	
	public byte[] getFormattedResult() {        int nLength = 0;
        byte[] resPb =  this.getResult();
        byte[] dest = null;

        // Replies under 7 bytes return null. A stated length larger than the bytes present returns
        // that many zeros.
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
