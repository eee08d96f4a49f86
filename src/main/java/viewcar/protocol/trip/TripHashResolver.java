/*
 * Decodes a trip record laid out as a four-byte save index, a seven-byte start time, a seven-byte
 * end time, a four-byte start address and a four-byte end address, read in that order through a
 * running offset. A field is read only when the array is strictly longer than the offset plus the
 * field size; otherwise it keeps its TripHash default. Times are turned into strings by
 * RTCResolver and then parsed with the pattern set up here.
 */
package viewcar.protocol.trip;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.firmware.RTCResolver;

public class TripHashResolver {
    public static TripHash parsePacket(final byte[] data) {
        byte[] bs = new byte[data.length - 1];
        TripHash theTripHash = new TripHash();
        int unitSize = 4;
        // Offset of the next unread field; it advances only when a field is read.
        int progresszise = 0;
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        byte[] bData;

        // The tests are strictly greater: a record of exactly 26 bytes (4+7+7+4+4) stops before
        // the end address, since 26 > 22 + 4 is false.
        if (data.length > 4) {
            bData = new byte[unitSize];
            System.arraycopy(data, progresszise, bData, 0, unitSize);
            int save_index = ObdCommand.byteArrayToInt(bData);
            progresszise += unitSize;
            theTripHash.save_index = save_index;
        }

        unitSize = 7;
        if (data.length > progresszise + unitSize) {
            bData = new byte[unitSize];
            System.arraycopy(data, progresszise, bData, 0, unitSize);
            String strStartTime = RTCResolver.parsePacket(bData);
            progresszise += unitSize;

            // If the time string does not match the pattern, the stack trace is printed and the
            // field stays unset; decoding continues.
            try {
                theTripHash.statrTime = format.parse(strStartTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        unitSize = 7;
        if (data.length > progresszise + unitSize) {
            bData = new byte[unitSize];
            System.arraycopy(data, progresszise, bData, 0, unitSize);
            String strEndTime = RTCResolver.parsePacket(bData);
            progresszise += unitSize;

            try {
                theTripHash.endTime = format.parse(strEndTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        unitSize = 4;
        if (data.length > progresszise + unitSize) {
            bData = new byte[unitSize];
            System.arraycopy(data, progresszise, bData, 0, unitSize);
            int startAddress = ObdCommand.byteArrayToInt(bData);
            progresszise += unitSize;
            theTripHash.startAddress = startAddress;
        }

        unitSize = 4;
        if (data.length > progresszise + unitSize) {
            bData = new byte[unitSize];
            System.arraycopy(data, progresszise, bData, 0, unitSize);
            int endAddress = ObdCommand.byteArrayToInt(bData);
            progresszise += unitSize;
            theTripHash.endAddress = endAddress;
        }
        return theTripHash;
    }
}
