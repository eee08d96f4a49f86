/*
 * Requests command 0x80 0x01 from target 0x90 with a four-byte frame whose length field is zero,
 * then extracts the reply payload. A reply is parsed once it holds at least 7 bytes: bytes 3 and 4
 * should echo the command ID and bytes 5 and 6 give the payload length.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetActuatorSupportList extends ObdCommand {
    public final static byte targetID = (byte) 0x90;
    public final static byte[] CommandID = {(byte) 0x80, (byte) 0x01};

    public GetActuatorSupportList() {
        super(targetID, "".getBytes());

        byte[] command = new byte[2 + 2];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length);

        command[2] = (byte) 0x00;
        command[3] = (byte) 0x00;

        setCommand(command);
    }

    /**
     * Uses the given bytes as the whole command, bypassing the frame built by the no-argument
     * constructor.
     */
    public GetActuatorSupportList(byte[] command) {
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
            if (resPb[3] != CommandID[0])
                FileLog.error("Invalid Respones: Invalid Command id");
            if (resPb[4] != CommandID[1])
                FileLog.error("Invalid Respones: Invalid sub Command id");
            byte[] bLength = new byte[2];
            bLength[0] = resPb[5];
            bLength[1] = resPb[6];
            int nLength = byteArrayToshortBigEndian(bLength);
            // Negative lengths yield null instead of a failed allocation.
            if (nLength < 0)
                return null;

            dest = new byte[nLength];
            // A length longer than the reply leaves dest zero-filled, e.g. length 5 in a 9-byte
            // reply.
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
        return "GetActuatorSupportList";
    }

}
