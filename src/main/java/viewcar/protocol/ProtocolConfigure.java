/*
 * Frame delimiter, escape, source-address and escape-mask bytes used by the framing code.
 */
package viewcar.protocol;

public class ProtocolConfigure {
    public static final byte STX = 0x02;
    public static final byte ESC = 0x7D;
    public static final byte CR = 0x0D;
    public static final byte SRC = 0x12;
    public static final byte EC =  0x20;
}
