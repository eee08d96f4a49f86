/*
 * Sends command 0x56 0x56 to target 0x81 as a four-byte frame with a zero length field and unpacks
 * the reply payload. Unlike the 0x90 and 0xA0 requests, it logs when the command is set, prefixes
 * its error logs with its name and returns an empty array from getResultForDebug.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class InitializeBCM extends ObdCommand {
    public final static byte targetID = (byte) 0x81;
    public final static byte[] CommandID = {(byte) 0x56, (byte) 0x56};

    public InitializeBCM() {
        super(targetID, "".getBytes());

        byte[] command = new byte[2 + 2];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length);

        command[2] = (byte) 0x00;
        command[3] = (byte) 0x00;


        setCommand(command);
        FileLog.debug(getName() + " setCommand");
    }

    @Override
    public byte[] getFormattedResult() {
        byte[] resPb = getResult();
        byte[] dest = null;
        // Replies of 1 to 6 bytes return null at the next check, as do null or empty ones.
        if(resPb != null && resPb.length >= 1)
        {
            if (resPb.length < 7)
                return null;
            if (resPb[3] != CommandID[0])
                FileLog.error(getName() + "Invalid Respones: Invalid Command id");
            if (resPb[4] != CommandID[1])
                FileLog.error(getName() + "Invalid Respones: Invalid sub Command id");
            byte[] bLength = new byte[2];
            bLength[0] = resPb[5];
            bLength[1] = resPb[6];
            int nLength = byteArrayToshortBigEndian(bLength);
            // Negative lengths return null.
            if (nLength < 0)
                return null;
            dest = new byte[nLength];
            // Example: length 2 with a 9-byte reply copies bytes 7 and 8; a shorter reply leaves
            // the two bytes zero.
            if(nLength + 7 <= resPb.length)
            {
                System.arraycopy(resPb, 7, dest, 0, nLength);
            }
            FileLog.debug(getName() + " Good Respones:  pure reposne byte" + " " + HexDump.tohex(dest));
        }

        return dest;
    }

    @Override
    public byte[] getResultForDebug() {
        return new byte[0];
    }

    @Override
    public String getName() {
        return "InitializeBCM";
    }

}
