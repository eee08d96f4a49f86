/*
 * Builds the four-byte request 0x80 0x0A for target 0x90, carrying no payload, and parses the
 * reply into the bytes that follow its 7-byte header. Checking the echoed ID only writes to
 * FileLog.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetBCMInterval extends ObdCommand {
    public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = {(byte) 0x80, (byte) 0x0A};

    public GetBCMInterval() {
        super(targetID, "".getBytes());

        byte[] command = new byte[2 + 2];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length);

        // Length field of zero, so the frame is exactly four bytes.
        command[2] = (byte) 0x00;
        command[3] = (byte) 0x00;


        setCommand(command);
    }

    @Override
    public byte[] getResultForDebug() {
        return null;
    }

    @Override
    public byte[] getFormattedResult() {
        byte[] resPb = getResult();
        byte[] dest = null;
        if(resPb != null && resPb.length >= 7)
        {
            if (resPb[3] != CommandID[0])
                FileLog.error("Invalid Respones: Invalid Command id");
            if (resPb[4] != CommandID[1])
                FileLog.error("Invalid Respones: Invalid sub Command id");
            byte[] bLength = new byte[2];
            bLength[0] = resPb[5];
            bLength[1] = resPb[6];
            // The length comes from bytes 5 and 6; a negative value returns null.
            int nLength = byteArrayToshortBigEndian(bLength);
            if (nLength < 0)
                return null;

            dest = new byte[nLength];
            // Example: length 4 with an 11-byte reply copies bytes 7 to 10; with a 10-byte reply
            // nothing is copied.
            if(nLength + 7 <= resPb.length)
            {
                System.arraycopy(resPb, 7, dest, 0, nLength);
            }
            FileLog.debug(getName() + " Good Respones:  pure reposne byte" + " " + HexDump.tohex(dest));
        }
        return dest;
    }

    @Override
    public String getName() {
        return "GetBCMInterval";
    }

}
