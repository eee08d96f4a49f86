/*
 * Builds a four-byte request for target 0x90, the two-byte command ID followed by a zero length
 * field, and unpacks its reply. getFormattedResult reads getResult(), checks the echoed ID at
 * bytes 3 and 4, and returns the payload whose length is given by bytes 5 and 6.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ECUOpenStatus extends ObdCommand {
    public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = {(byte) 0x80, (byte) 0x37};

    public ECUOpenStatus() {
        super(targetID, "".getBytes());

        byte[] command = new byte[2 + 2];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length);

        // Bytes 2 and 3 are the length field, zero since no payload follows.
        command[2] = (byte) 0x00;
        command[3] = (byte) 0x00;


        setCommand(command);
    }

    /**
     * Keeps caller-supplied command bytes instead of the default layout.
     */
    public ECUOpenStatus(byte[] command) {
        super(targetID, command);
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
            // An ID mismatch is only logged; parsing goes on.
            if (resPb[3] != CommandID[0])
                FileLog.error("Invalid Respones: Invalid Command id");
            if (resPb[4] != CommandID[1])
                FileLog.error("Invalid Respones: Invalid sub Command id");
            byte[] bLength = new byte[2];
            bLength[0] = resPb[5];
            bLength[1] = resPb[6];
            int nLength = byteArrayToshortBigEndian(bLength);
            if (nLength < 0)
                return null;

            dest = new byte[nLength];
            // Example: length 3 in a 10-byte reply copies bytes 7 to 9; in an 8-byte reply the
            // three bytes stay zero.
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
        return "ECUOpenStatus";
    }

}
