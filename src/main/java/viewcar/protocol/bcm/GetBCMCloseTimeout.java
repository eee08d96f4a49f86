/*
 * Sends command 0x80 0x41 to target 0x90 with a caller-given parameter appended after a length
 * field, then extracts the reply payload. Unlike the fixed four-byte requests, the frame grows
 * with type.length.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetBCMCloseTimeout extends ObdCommand {
    public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = {(byte) 0x80, (byte) 0x41};

    public GetBCMCloseTimeout(byte[] type) {
        super(targetID, "".getBytes());

        // A null type fails here with NullPointerException.
        byte[] command = new byte[2 + 2 + type.length];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length);

        command[2] = (byte) 0x00;
        // Only the low byte of type.length is written and byte 2 stays zero, so the field matches
        // the parameter size only up to 255; e.g. a 1-byte type gives the frame 80 41 00 01
        // followed by that byte.
        command[3] = (byte) type.length;

        System.arraycopy(type, 0, command, 4, type.length);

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
            int nLength = byteArrayToshortBigEndian(bLength);
            if (nLength < 0)
                return null;

            dest = new byte[nLength];
            // If the reply is shorter than 7 plus the length, dest is returned all zero.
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
        return "GetBCMCloseTimeout";
    }

}
