/*
 * Sends an 8-byte encrypted key to target 0xA0 under command 0x70 0x75 in a 12-byte frame and
 * unpacks the reply payload the same way as the other requests.
 */
package viewcar.protocol.bcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class InitializeVIDPassword extends ObdCommand {
    public final static byte targetID = (byte) 0xA0;
    public final static byte[] CommandID = {(byte) 0x70, (byte) 0x75};

    public InitializeVIDPassword(byte[] encryptedKey) {
        super(targetID, "".getBytes());

        byte[] command = new byte[2 + 2 + 8];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length);

        command[2] = (byte) 0x00;
        // Length field fixed at 8, matching the key slot at bytes 4 to 11.
        command[3] = (byte) 0x08;


        // A key longer than 8 bytes throws IndexOutOfBoundsException and a null key
        // NullPointerException; a shorter key leaves the remaining slot bytes zero.
        System.arraycopy(encryptedKey, 0, command, 4, encryptedKey.length);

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
            // Negative lengths return null; mismatched IDs above were only logged.
            int nLength = byteArrayToshortBigEndian(bLength);
            if (nLength < 0)
                return null;

            dest = new byte[nLength];
            // Copies only when the reply holds 7 plus nLength bytes.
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
        return "InitializeVIDPassword";
    }

}
