/*
 * Gives callers an input stream that reads from the given array and an output stream that collects
 * written bytes in memory.
 */
package viewcar.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VirtualIO {
    ByteArrayInputStream in = null;
    ByteArrayOutputStream out = null;

    byte instream[] = null;
    byte outstream[] = null;

    /**
     * input must be non-null, because ByteArrayInputStream rejects null.
     */
    public VirtualIO(byte[] input, byte[] output) {
        in = new ByteArrayInputStream(input);
        out = new ByteArrayOutputStream();
    }

    public InputStream getIn() {
        return in;
    }

    public OutputStream getOut() {
        return out;
    }
}
