/*
 * Builds the four-byte request 0x80 0x34 for target 0x90 with no payload and unpacks the reply
 * header to hand back just the payload; getResultForDebug gives null.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetECMBCMSWInterval extends ObdCommand {
    public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = {(byte) 0x80, (byte) 0x34};

    public GetECMBCMSWInterval() {
        super(targetID, "".getBytes());

        byte[] command = new byte[2 + 2];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length);

        // Zero length field: nothing follows the ID.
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
            // Checks the echo of CommandID; mismatches are logged and the reply is still parsed.
            if (resPb[3] != CommandID[0])
                FileLog.error("Invalid Respones: Invalid Command id");
            if (resPb[4] != CommandID[1])
                FileLog.error("Invalid Respones: Invalid sub Command id");
            byte[] bLength = new byte[2];
            bLength[0] = resPb[5];
            bLength[1] = resPb[6];
            int nLength = byteArrayToshortBigEndian(bLength);
            // A negative value from byteArrayToshortBigEndian returns null.
            if (nLength < 0)
                return null;

            dest = new byte[nLength];
            // When the reply is long enough, e.g. length 2 in a 9-byte reply, bytes 7 and 8 are
            // copied; otherwise the zero-filled array is returned.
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
        return "GetECMBCMSWInterval";
    }

}
