/*
 * Sends the payload-free request 0x80 0x05 to target 0x90 and reads the reply, whose bytes 3 and 4
 * echo the command ID and bytes 5 and 6 hold the length of the payload starting at byte 7.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetDoorStatus extends ObdCommand {
    public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = {(byte) 0x80, (byte) 0x05};

    public GetDoorStatus() {
        super(targetID, "".getBytes());

        // Two ID bytes plus a two-byte length field.
        byte[] command = new byte[2 + 2];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length);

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
        // At least 7 bytes are needed to read the header; otherwise null is returned.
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
            // Negative lengths return null before allocation.
            if (nLength < 0)
                return null;

            dest = new byte[nLength];
            // Example: length 1 with an 8-byte reply copies byte 7 into a one-byte result.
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
        return "GetDoorStatus";
    }

}
