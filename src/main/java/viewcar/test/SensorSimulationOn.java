/*
 * Builds the four-byte request 03 01 00 00 for target 0x9F and extracts the response payload whose
 * length is given at offsets 5-6. The request is fixed at construction, and getFormattedResult
 * reads the current getResult each time it is called.
 */
package viewcar.test;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SensorSimulationOn extends ObdCommand {

    public static final byte targetID = (byte)0x9F;
    public static final byte  CommandID[]    = {(byte)0x03, (byte)0x01};

    public SensorSimulationOn() {
        super(targetID, "".getBytes());

        // Create Command
        int nCommandLen = 0;
        // Two id bytes followed by two zero bytes.
        byte[] command = new byte[2 + 2 ];

        System.arraycopy(CommandID, 0, command, 0, CommandID.length); nCommandLen+=CommandID.length;

        command[nCommandLen++] = 0;
        command[nCommandLen++] = 0;

        setCommand(command);

        FileLog.debug(getName() + " setCommand");
    }

    @Override
    public byte[] getFormattedResult() {
        byte[] dest = null;
        byte[] resPb = getResult();

        // bytes 3-4 hold the command ids, bytes 5-6 the payload length, payload starts at 7
        if( resPb != null && resPb.length >= 1 ) {
            if( resPb.length >= 7 ) {
                // parsing
                if( resPb[3] != CommandID[0] ) {
                    FileLog.error(getName() + "Invalid Respones: Invalid Command id");
                }
                if( resPb[4] != CommandID[1] ) {
                    FileLog.error(getName() + "Invalid Respones: Invalid sub Command id");
                }
                byte[] bLength = {resPb[5], resPb[6]};
                int nLength = byteArrayToshortBigEndian(bLength);
                dest = new byte[nLength];
                // If the length field claims more bytes than were received, nothing is copied and
                // a zero-filled array of that length is returned. For example, 8 bytes received
                // with a length of 3 means 10 is more than 8.
                if( (nLength+7) <= resPb.length ) {
                    System.arraycopy(resPb, 7, dest, 0, nLength);
                }

                FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));
            }
        }

        // Stays null for a null response or one under 7 bytes.
        return dest;
    }

    @Override
    public byte[] getResultForDebug() { return new byte[0]; }
    @Override
    public String getName() { return "SensorSimulationOn"; }
}
