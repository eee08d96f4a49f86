/*
 * Converts BCM init types to and from a three-byte packet framed by 0x02 and 0x03, with the type
 * in the middle byte.
 */
package viewcar.protocol.bcm;

public class InitBCMTypeResolver {
    public final static int INIT_BCM_TYPE_CLOSE = 0;
    public final static int INIT_BCM_TYPE_OPEN = 1;
    public final static int INIT_BCM_TYPE_SWITCH = 2;

    public static int parsePacket(byte[] b) {
        // Needs at least two bytes; byte values above 0x7F come back negative.
        int nReturn = b[1];
        return nReturn;
    }

    public static byte[] makePacket(int nType) {
        byte[] result = new byte[3];
        result[0] = (byte) 0x02;
        byte b = (byte) nType;
        try {
            result[1] = b;
        } catch (Exception e) {
            return null;
        }
        result[2] = (byte) 0x03;
        return result;
    }
}
