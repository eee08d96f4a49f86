package viewcar.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class HexDump {
    static char[] hexstr = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
    };

    // helper function to convert byte to hexa string of desired length
    static String tohex(byte value, int digits) {
        return tohex((int) value, digits);
    }

    /**
     * Every byte is followed by a space, including the last one. A null array throws.
     */
    public static String tohex(byte[] b) {
        String result = "";
        for(int n=0;n<b.length;n++) {
            result += tohex(b[n], 2) + " ";
        }
        return result;
    }

    public static String toPackedhex(byte[] b) {
        String result = "";
        for(int n=0;n<b.length;n++) {
            result += tohex(b[n], 2);
        }
        return result;
    }

    public static String tohexWithSeparator(byte[] b) {
        String result = "";
        for(int n=0;n<b.length;n++) {
            result += tohex(b[n], 2) + ":";
        }
        return result;
    }

    // helper function to convert int to hexa string of desired length
    public static String tohex(int value, int digits) {
        // Keeps only the low 4*digits bits, so tohex(0x1234, 2) gives "34" and byte -1 gives "FF".
        char[] ret = new char[digits];

        for (int n=0; n<digits; n++) {
            byte nibble = (byte) (value & 0xf);
            value >>= 4;
            ret[digits - n - 1] = hexstr[nibble];
        }

        return String.valueOf(ret);
    }

    /**
     * displays data in a nice hexidecimal format...
     *
     * @return string containing nice hexidecimal string of bytes
     */
    public static String xdump(byte[] bytes) {
        String s;

        if (bytes == null) {
            s = "null";
        } else {
            int i;
            final int len = bytes.length;
            int count;
            final StringBuffer sb = new StringBuffer(80);
            final StringBuffer outstr = new StringBuffer(len * 5);

            // for each output row
            for (int ofs = 0; ofs < len; ofs += count) {
                // ...compute the number of bytes to list
                if ((len - ofs) < 16) {
                    count = len - ofs;
                } else {
                    count = 16;
                }

                // format a line of data
                sb.setLength(0);
                // Offsets past 0xFFFF wrap, because only four digits are kept.
                sb.append(tohex(ofs, 4));
                sb.append(": ");

                // format hex bytes
                for (i = 0; i < count; i++) {
                    if (i == 8)
                        sb.append("- ");

                    sb.append(tohex((int) bytes[ofs + i], 2));
                    sb.append(' ');
                }

                // Pads missing bytes with three spaces each so the text column stays aligned.
                for (; i < 16; i++) {
                    sb.append("   ");
                }

                // Rows of eight or fewer bytes never wrote the "- " separator, so its width is
                // added here.
                if (count < 9)
                    sb.append("  ");

                // Append translated text of byte string
                sb.append(" ");

                for (i = 0; i < count; i++) {
                    final char b = (char) bytes[ofs + i];

                    // Negative bytes cast to char land above 0x7F and print as dots.
                    if ((b < ' ') || (b > '\177')) {
                        sb.append('.');
                    } else {
                        sb.append(b);
                    }
                }

                sb.append("\r\n");
                // append formatted line to result buffer
                outstr.append(sb.toString());
            }

            s = outstr.toString();
        }
        return s;
    } // end xdump



    public static byte[] intToByteArray(int integer) {
        ByteBuffer buff = ByteBuffer.allocate(4);
        // The default big-endian order gives 0x01020304 as {1, 2, 3, 4}.
        buff.putInt(integer);
        buff.order(ByteOrder.LITTLE_ENDIAN); // set after putInt, so the bytes stay big-endian
        return buff.array(); // returns the 4 bytes that represent the integer value
    }

    //s is a hex encoded string, such as: ed b1 16...
    public static byte[] hexStringToByteArray(String s) {
        // An empty string throws here.
        if (s.charAt(s.length()-1) != ' ') {
            s = s + " " ; //add trailing space so we can parse it.
        }
        int len = s.length();
        // Each byte takes three characters, two digits and a separator. For example, "ed b1 " is 6
        // characters and gives 2 bytes. The separator character is not checked.
        byte[] data = new byte[len / 3];
        for (int i = 0, j=0;i < len;i+=3) {
            data[j] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
            j++;
        }
        return data;
    }
}
