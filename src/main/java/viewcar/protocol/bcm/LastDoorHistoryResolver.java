/*
 * Reads the ninth byte of a packet as a signed int.
 */
package viewcar.protocol.bcm;

public class LastDoorHistoryResolver {

    public static int parsePacket(byte[] b) {
        int nReturn = b[8];

        return nReturn;
    }

}
