/*
 * Builds, escapes, sends and reads byte frames for a command addressed to a target, and holds
 * shared byte-conversion helpers. An outgoing command passes through makeFullPacketForJastek,
 * which wraps cmd as STX, target, source, payload, checksum and CR. It then passes through
 * encodingforJastek, which escapes the inner bytes, and sendCommand writes the result. run reads
 * whole frames one byte at a time through readResult into resultList, and getResult later filters
 * them with checkResult, unescapes them and concatenates them. rawData and resultList are state
 * shared between these steps, and subclasses supply result formatting and a name.
 */
package viewcar.protocol;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import viewcar.protocol.monitoring.DrivingRequestSingle;
import viewcar.protocol.sensordata.SelectedSingleRequestForSensor;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

/**
 * ObdCommand.
 *
 * The default timeout is 60 seconds.
 */
public abstract class ObdCommand {	
    /**
     * Thrown by readResult after a failed or expired wait for a frame byte; TIMEOUT_MS is the
     * default wait per byte, in milliseconds.
     */
    public static class ResultTimeoutException extends Exception {
        private static final long serialVersionUID = 8135736532328013962L;

        public static final int TIMEOUT_MS = 60000;

        public ResultTimeoutException(String message) {
            super(message);
        }
    }

    /**
     * One worker thread shared by every instance, so byte reads from all commands run one at a
     * time.
     */
    private static ExecutorService readResultExecutor = Executors.newFixedThreadPool(1);

    protected ObdCommand() {
    }

    /**
     * Address byte written at index 1 of each outgoing frame and expected at index 2 of a response
     * by the checkResult methods.
     */
    public byte target;

    protected ObdCommand(byte target, byte[] command) {
        this.cmd = command;
        this.target = target;
    }

    /**
     * Copy ctor.
     *
     * @param other
     */
    protected ObdCommand(ObdCommand other) {
        // The command array is shared by reference with other, not copied, so changing its bytes
        // affects both commands.
        this(other.target, other.cmd);
    }

    /**
     * Run the command with a default timeout of {@link ResultTimeoutException#TIMEOUT_MS} ms.
     *
     * @param in
     * @param out
     * @throws IOException
     * @throws InterruptedException
     */
    public void run(InputStream in, OutputStream out, int inCount) throws IOException, InterruptedException, ResultTimeoutException {
        // Each call appends inCount frames to resultList without clearing it; entries pile up
        // until getResult empties the list. Because TIMEOUT_MS is passed as a positive timeout,
        // readResult's one-second default for the two sensor request types never applies here.
        sendCommand(out);
        for (int i = 0; i < inCount; i++) {
            resultList.add(readResult(in, ResultTimeoutException.TIMEOUT_MS));
        }
    }

    /**
     * Run the command with a {@code time_out}.
     *
     * @param in
     * @param out
     * @param time_out
     * @throws IOException
     * @throws InterruptedException
     */
    public void run_timout(InputStream in, OutputStream out, int inCount, int time_out) throws IOException, InterruptedException, ResultTimeoutException {
        // A time_out of zero or less lets readResult pick its own default: 1000 ms for the two
        // sensor request types and TIMEOUT_MS otherwise. A positive value applies to each byte,
        // not to the whole frame.
        sendCommand(out);
        for (int i = 0; i < inCount; i++) {
            resultList.add(readResult(in, time_out));
        }
    }



    /**
     * Prepends the two command bytes and a two-byte big-endian payload length, and inCmd needs at
     * least two bytes. For three data bytes the header reads cmd0 cmd1 00 03, and a length above
     * 0xFFFF keeps only its low 16 bits.
     */
    public static byte[] makeLength(byte[] inCmd, byte[] inData) {
        byte[] bTemp = new byte[inData.length + 4];

        // command
        bTemp[0] = inCmd[0];
        bTemp[1] = inCmd[1];

        // packet length
        short size_data = (short) (inData.length);
        byte msb = (byte) ((0xFF00 & size_data) >> 8);
        byte lsb = (byte) (0xFF & size_data);

        bTemp[2] = msb;
        bTemp[3] = lsb;

        // data.
        System.arraycopy(inData, 0, bTemp, 4, inData.length);

        return bTemp;
    }

    /* To Jastek Form Absoletely.	*/

    public byte[] makeFullPacketForJastek(byte[] in) {
        // Five bytes of framing surround the payload: STX, target, source, checksum and CR.
        byte[] bTemp = new byte[in.length + 5];

        int nLenth = 0;
        bTemp[nLenth++] = ProtocolConfigure.STX;

        bTemp[nLenth++] = target; // target
        bTemp[nLenth++] = ProtocolConfigure.SRC; // src

        System.arraycopy(in, 0, bTemp, nLenth, in.length); // and every payload.
        nLenth += in.length;

        // The checksum is the byte sum, modulo 256, of everything before it, taken before any
        // escaping; e.g. STX 02 + target 01 + source 12 + payload 10 gives 0x25.
        byte CS = 0;

        for (int i = 0; i < nLenth; i++) {
            CS += (byte) (bTemp[i] & 0xFF);
        }

        bTemp[nLenth++] = CS;

        bTemp[nLenth++] = ProtocolConfigure.CR;

        byte[] bs = new byte[nLenth];

        FileLog.debug("makeFullPacketForJastek" + HexDump.tohex(bTemp));

        return bTemp;
    }

    /**
     * Same layout as makeFullPacketForJastek, but the source byte comes from src instead of the
     * fixed SRC constant, and nothing is logged.
     */
    public static byte[] makeFullPacketResponseForJaste(byte target, byte src, byte[] inPayload) {
        byte[] bTemp = new byte[inPayload.length + 5];

        int nLenth = 0;
        bTemp[nLenth++] = ProtocolConfigure.STX;

        bTemp[nLenth++] = target; // target
        bTemp[nLenth++] = src; // src

        System.arraycopy(inPayload, 0, bTemp, nLenth, inPayload.length); // and every payload.
        nLenth += inPayload.length;

        byte CS = 0;

        for (int i = 0; i < nLenth; i++) {
            CS += (byte) (bTemp[i] & 0xFF);
        }

        bTemp[nLenth++] = CS;

        bTemp[nLenth++] = ProtocolConfigure.CR;

        byte[] bs = new byte[nLenth];

        return bTemp;
    }


    /**
     * Undoes the escaping on all but the last two bytes, which are copied unchanged as checksum
     * and CR; each ESC pair becomes one byte, e.g. 7D 2D becomes 0D. Input needs at least two
     * bytes, or the final reads go out of bounds.
     */
    public static byte[] decodingforJastek(byte[] in) {
        byte[] bTemp = new byte[in.length];
        byte[] encoded = new byte[2];

        int nLenth = 0;

        int i = 0;
        while (i < in.length - 2) {
            if (in[i] == ProtocolConfigure.ESC) {
                encoded[0] = ProtocolConfigure.ESC;

                byte resolve = (byte) (in[i + 1] ^ ProtocolConfigure.EC);

                bTemp[nLenth] = resolve;
                nLenth += 1;
                i += 2;
            } else {
                bTemp[nLenth] = in[i];
                nLenth += 1;
                i++;
            }
        }

        // Room for the unescaped body plus the two trailing bytes, so the result is never longer
        // than the input.
        byte[] bReturn = new byte[nLenth + 2];
        System.arraycopy(bTemp, 0, bReturn, 0, nLenth);

        bReturn[nLenth] = in[in.length - 2];
        bReturn[nLenth + 1] = in[in.length - 1];// cs, 0D

        return bReturn;
    }

    /**
     * Identical to bodyEncodingforJastek apart from the log label: it escapes every byte of in and
     * adds no framing.
     */
    public static byte[] bodyEncodingforJastekFromheaderShift(byte[] in) {
        // Escaping at most doubles the length, so twice the input always fits.
        byte[] bTemp = new byte[in.length * 2];
        byte[] encoded = new byte[2];

        int nLenth = 0;

        for (int i = 0; i < in.length; i++) {
            // Each delimiter byte (CR, STX, ESC or 0x0A) becomes ESC followed by the byte XOR EC:
            // 0D gives 7D 2D, 7D gives 7D 5D, 02 gives 7D 22 and 0A gives 7D 2A, so no delimiter
            // is left inside the body.
            if (in[i] == ProtocolConfigure.CR || in[i] == ProtocolConfigure.STX || in[i] == ProtocolConfigure.ESC || in[i] == (byte) 0x0A) {
                // 0D to 7D 2D
                // 7D to 7D 5D
                encoded[0] = ProtocolConfigure.ESC;
                encoded[1] = (byte) (in[i] ^ ProtocolConfigure.EC);

                System.arraycopy(encoded, 0, bTemp, nLenth, encoded.length);
                nLenth += 2;
                continue;
            } else
            {
                bTemp[nLenth] = in[i];
                nLenth += 1;
            }
        }

        // copy found data.
        byte[] bReturn = new byte[nLenth];
        System.arraycopy(bTemp, 0, bReturn, 0, nLenth);

        FileLog.debug("bodyEncodingforJastekFromheaderShift" + HexDump.tohex(bReturn));
        return bReturn;
    }


    /**
     * Escapes every byte of in and adds no STX or CR, so the caller must frame the result.
     */
    public static byte[] bodyEncodingforJastek(byte[] in) {
        byte[] bTemp = new byte[in.length * 2];
        byte[] encoded = new byte[2];

        int nLenth = 0;

        for (int i = 0; i < in.length; i++) {
            if (in[i] == ProtocolConfigure.CR || in[i] == ProtocolConfigure.STX || in[i] == ProtocolConfigure.ESC || in[i] == (byte) 0x0A) {
                // 0D to 7D 2D
                // 7D to 7D 5D
                encoded[0] = ProtocolConfigure.ESC;
                encoded[1] = (byte) (in[i] ^ ProtocolConfigure.EC);

                System.arraycopy(encoded, 0, bTemp, nLenth, encoded.length);
                nLenth += 2;
                continue;
            } else
            {
                bTemp[nLenth] = in[i];
                nLenth += 1;
            }
        }

        // copy found data.
        byte[] bReturn = new byte[nLenth];
        System.arraycopy(bTemp, 0, bReturn, 0, nLenth);

        FileLog.debug("bodyEncodingforJastek" + HexDump.tohex(bReturn));
        return bReturn;
    }

    /**
     * Expects a full frame that starts with STX and ends with CR. Those two positions are skipped,
     * the bytes between them, including the checksum, are escaped, and a fresh STX and CR are put
     * back at the ends. An input of two bytes or fewer yields just STX CR.
     */
    public static byte[] encodingforJastek(byte[] in) {
        byte[] bTemp = new byte[in.length * 2];
        byte[] encoded = new byte[2];

        int nLenth = 0;


        for (int i = 1; i < in.length - 1; i++) {
            if (in[i] == ProtocolConfigure.CR || in[i] == ProtocolConfigure.STX || in[i] == ProtocolConfigure.ESC || in[i] == (byte) 0x0A) {
                // 0D to 7D 2D
                // 7D to 7D 5D
                encoded[0] = ProtocolConfigure.ESC;
                encoded[1] = (byte) (in[i] ^ ProtocolConfigure.EC);

                System.arraycopy(encoded, 0, bTemp, nLenth, encoded.length);
                nLenth += 2;
                continue;
            } else
            {
                bTemp[nLenth] = in[i];
                nLenth += 1;
            }
        }

        // copy found data.
        byte[] bReturn = new byte[nLenth + 2];
        // Offset 1 leaves room for the STX written next.
        System.arraycopy(bTemp, 0, bReturn, 1, nLenth);

        bReturn[0] = ProtocolConfigure.STX;
        bReturn[nLenth + 1] = ProtocolConfigure.CR;

        return bReturn;
    }





    /**
     * Send the obd command.
     *
     * @param out
     * @throws IOException
     * @throws InterruptedException
     */
    public void sendCommand(OutputStream out) throws IOException, InterruptedException {
        // rawData keeps the escaped frame for resendCommand until readResult overwrites it with a
        // received frame.
        rawData = makeFullPacketForJastek(cmd); // makes stx, target, src, payload, cs, CR
        // Escaping runs after the checksum is added, so the checksum covers unescaped bytes and is
        // itself escaped when it equals a delimiter.
        rawData = encodingforJastek(rawData);
        out.write(rawData);
        out.flush();
    }

    /**
     * Resend the last command.
     *
     * @param out
     * @throws IOException
     * @throws InterruptedException
     */
    protected void resendCommand(OutputStream out) throws IOException, InterruptedException {
        // Writes rawData unchanged, without rebuilding it; if nothing has been sent or read yet,
        // rawData is null and the write throws NullPointerException.
        out.write(rawData);
        out.flush();
    }

    public byte cmd[] = null;

    // formatted raw data
    public byte[] rawData = null;

    public abstract byte[] getFormattedResult();

    public abstract String getName();

    /**
     * Reads the result in a blocking manner with {@code input_time_out}.
     *
     * @param in
     * @return the received response
     * @throws IOException
     */
    public byte[] readResult(InputStream in, int input_time_out) throws IOException, ResultTimeoutException {
        // Collects the frame across the tasks; only one task runs at a time, because each is
        // awaited before the next one is submitted.
        final ByteArrayOutputStream res = new ByteArrayOutputStream();

        while (true) {

            // Each task reads exactly one byte and reports whether it was CR, so the wait below
            // limits each byte, not the whole frame; a frame of n bytes may take up to n times the
            // timeout.
            Future<Boolean> future = readResultExecutor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    int b;
                    // -1 is the end of the stream, after which no 0x0D can come.
                    b = in.read();
                    if (b == -1)
                        throw new EOFException("the stream ended before the frame's 0x0D");

                    // The CR is kept, so every returned frame ends with 0D.
                    if (b == ProtocolConfigure.CR) {
                        res.write(b);
                        return true;
                    } else {
                        res.write(b);
                    }
                    return false;
                }
            });

            try {
                int timeout = ResultTimeoutException.TIMEOUT_MS;

                // These two request types get a one-second default, and a positive input_time_out
                // overrides either default. E.g. input_time_out 0 on a DrivingRequestSingle gives
                // 1000 ms, while 5000 on any command gives 5000 ms.
                if (this instanceof SelectedSingleRequestForSensor ||
                        this instanceof DrivingRequestSingle) {
                    timeout = 1000;
                }
                if (input_time_out > 0)
                    timeout = input_time_out;


                if (future.get(timeout, TimeUnit.MILLISECONDS)) {
                    break;
                }
            } catch (Exception e) {
                // Timeouts, end of stream, interruption and read errors all land here and surface
                // as the same ResultTimeoutException; bytes already collected in res are dropped.
                e.printStackTrace();
                // The task is stopped so that it does not wait on and take the next frame's first byte.
                future.cancel(true);
                if (in != null)
                    in.reset();

                FileLog.debug("VIEWCAR_NATIVE_EXTENSION_SERVICETIME OUT!!!!");
                throw new ResultTimeoutException("reading the command result has been timeout");
            }
        }
        // rawData now holds the raw, still-escaped response, including its final CR.
        rawData = res.toByteArray();
        return rawData;
    }

    /**
     * Read and written only through its getter and setter here; defaults to 1.
     */
    int inputCount = 1;

    /**
     * Per-instance buffer for readBlukResult, limiting one read to 523 bytes.
     */
    byte[] buffer = new byte[523];

    /**
     * Makes a single read call, so it returns whatever the stream yields, up to 523 bytes, with no
     * framing or timeout. When the read fills the buffer, the buffer itself is returned and the
     * next call on this instance overwrites that array; shorter reads return a copy.
     */
    public byte[] readBlukResult(InputStream in) throws IOException {
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        int size = in.read(buffer);
        if (size == -1)
            throw new EOFException("the stream ended before a bulk read");

        byte[] tempBuffer;
        if (size == buffer.length) {
            tempBuffer = buffer;
        } else {
            tempBuffer = new byte[size];
            System.arraycopy(buffer, 0, tempBuffer, 0, size);
        }
        return tempBuffer;
    }


    /**
     * True when the last byte equals the modulo-256 sum of all the bytes before it; e.g. 02 01 12
     * 10 25 passes. An empty array throws on the last-byte read.
     */
    public boolean checkCS(byte[] in) {

        byte calcCS = 0;

        for (int i = 0; i < in.length - 1; i++) {
            calcCS += (byte) (in[i] & 0xFF);
        }

        if (calcCS == in[in.length - 1])
            return true;

        return false;
    }


    public byte[] getResult() {

        // Frames that fail checkResult are dropped without further notice, while a checksum
        // mismatch is only logged and the frame is still appended.
        ByteArrayOutputStream res = new ByteArrayOutputStream();

        for (int j = 0; j < resultList.size(); j++) {
            byte[] response = resultList.get(j);
            // check jastek stx, target, src command.

            if (checkResult(response)) {

                byte[] input = decodingforJastek(response);

                if (!checkCS(input))
                    FileLog.error("checkResult invalid responpse invalid CS ");

                try {
                    res.write(input);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // Clearing here means each stored frame is returned once; with no frames the result is an
        // empty array.
        resultList.clear();
        return res.toByteArray();
    }

    public List<byte[]> resultList = new ArrayList<byte[]>();

    /**
     * Checks only STX at index 0 and that index 2, the response's source, equals target, the
     * address this command was sent to. A null array or one shorter than three bytes fails without
     * logging.
     */
    public boolean checkResult(byte[] in) {

        if (in == null || in.length < 3) {
            return false;
        }

        if (in[0] != ProtocolConfigure.STX) {
            FileLog.error("checkResult invalid responpse invalid STX ");
            return false;
        }

        if (in[2] != target) {
            FileLog.error("checkResult invalid responpse invalid SRC ");
            return false;
        }

        return true;
    }

    /**
     * Adds two checks to those of checkResult: index 3 must match cmd[0] and index 4 must match
     * cmd[1].
     */
    public boolean checkResultWithSubCommand(byte[] in) {

        if (in == null || in.length < 4) {
            return false;
        }

        if (in[0] != ProtocolConfigure.STX) {
            FileLog.error("checkResult invalid responpse invalid STX ");
            return false;
        }

        if (in[2] != target) {
            FileLog.error("checkResult invalid responpse invalid SRC ");
            return false;
        }

        if (in[3] != cmd[0]) {
            FileLog.error("checkResult invalid  command ");
            return false;
        }

        // The byte difference is zero exactly when the two bytes are equal.
        if ((byte) (in[4] - cmd[1]) != 0) {
            FileLog.error("checkResult invalid sub command ");
            return false;
        }
        return true;

    }

    /**
     * Like checkResultWithSubCommand but without the source-address check, so a response from any
     * address passes.
     */
    public boolean checkResultWithOnlyCommandSubCommand(byte[] in) {

        if (in == null || in.length < 4) {
            return false;
        }

        if (in[0] != ProtocolConfigure.STX) {
            FileLog.error("checkResult invalid responpse invalid STX ");
            return false;
        }

        if (in[3] != cmd[0]) {
            FileLog.error("checkResult invalid  command ");
            return false;
        }

        if ((byte) (in[4] - cmd[1]) != 0) {
            FileLog.error("checkResult invalid sub command ");
            return false;
        }
        return true;

    }

    /**
     * Compares one given byte with cmd[1], the second command byte.
     */
    public boolean checkResultSubCommand(byte in) {

        if (in != cmd[1]) {
            FileLog.error("checkResult invalid responpse command ");
            return false;
        }

        return true;
    }

    /**
     * Checks the validity of {@code result}.
     *
     * @param in
     * @return
     */
    public boolean checkResultCommand(byte[] in) {

        // Needs at least five bytes, then matches STX, the source address at index 2 against
        // target, and index 3 against cmd[0]; the sub-command is not checked.
        if (in == null || in.length < 5) {
            return false;
        }

        if (in[0] != ProtocolConfigure.STX) {
            FileLog.error("checkResult invalid responpse invalid STX ");
            return false;
        }

        if (in[2] != target) {
            FileLog.error("checkResult invalid responpse target  ");
            return false;
        }

        if (in[3] != cmd[0]) {
            FileLog.error("checkResult invalid responpse command ");
            return false;
        }

        return true;
    }



    public byte[] getCommand() {
        return cmd;
    }

    /**
     * The array is stored by reference; the next sendCommand frames whatever bytes it holds at
     * that time.
     */
    public void setCommand(byte[] command) {
        this.cmd = command;
    }


    /**
     * Returns the result of this command for debugging.
     *
     * @return byte array with the result
     */
    abstract public byte[] getResultForDebug();


    //utilities 
    public static byte[] intToByteArray(int integer) {
        // Yields four bytes, high byte first: 0x01020304 gives 01 02 03 04.
        ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        buff.putInt(integer);
        buff.order(ByteOrder.BIG_ENDIAN); // 확인 필요 
        return buff.array();
    }

    public static byte[] intToByteArrayLittleEndian(int integer) {
        ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        buff.putInt(integer);
        buff.order(ByteOrder.LITTLE_ENDIAN); // 확인 필요 
        byte[] b = buff.array();
        byte temp;
        // Together the four swaps reverse the big-endian bytes, so 0x01020304 ends as 04 03 02 01.
        temp = b[2];
        b[2] = b[3];
        b[3] = temp;


        temp = b[0];
        b[0] = b[1];
        b[1] = temp;


        temp = b[0];
        b[0] = b[2];
        b[2] = temp;

        temp = b[1];
        b[1] = b[3];
        b[3] = temp;
        return b;
    }

    public static byte[] shortToByteArray(short short_num) {
        ByteBuffer buff = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
        buff.putShort(short_num);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        return buff.array();
    }


    public static byte[] shortToByteArrayBigEndian(short short_num) {

        // Yields the high byte first: 0x1234 gives 12 34.
        ByteBuffer buff = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
        buff.putShort(short_num);
        buff.order(ByteOrder.BIG_ENDIAN);
        return buff.array();

    }

    /**
     * Puts the low byte first: 0x1234 gives 34 12.
     */
    public static byte[] shortToByteArrayLittleEndian(short short_num) {
        byte[] twoByte = new byte[2];
        twoByte[1] = (byte) ((0xFF00 & short_num) >> 8);
        twoByte[0] = (byte) (0xFF & short_num);
        return twoByte;
    }

    /**
     * Right-aligns the last four bytes of the input, zero-filling in front when it is shorter,
     * then reads them low byte first. E.g. {01, 02} becomes 00 00 01 02 and reads as 0x02010000;
     * longer arrays ignore their leading bytes.
     */
    public static int byteArrayToInt(byte[] bytes) {
        ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        byte[] newBytes = new byte[(Integer.SIZE / Byte.SIZE)];
        for (int i = 0; i < (Integer.SIZE / Byte.SIZE); i++) {
            if (bytes.length + i < (Integer.SIZE / Byte.SIZE))
                newBytes[i] = 0;
            else
                newBytes[i] = bytes[bytes.length + i - (Integer.SIZE / Byte.SIZE)];
        }
        buff = ByteBuffer.wrap(newBytes);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        return buff.getInt();
    }

    /**
     * Aligns the bytes the same way as byteArrayToInt but reads them high byte first: {01, 02}
     * gives 0x0102, or 258.
     */
    public static int byteArrayToIntBigEndian(byte[] bytes) {
        ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        byte[] newBytes = new byte[(Integer.SIZE / Byte.SIZE)];
        for (int i = 0; i < (Integer.SIZE / Byte.SIZE); i++) {
            if (bytes.length + i < (Integer.SIZE / Byte.SIZE))
                newBytes[i] = 0;
            else
                newBytes[i] = bytes[bytes.length + i - (Integer.SIZE / Byte.SIZE)];
        }
        buff = ByteBuffer.wrap(newBytes);
        buff.order(ByteOrder.BIG_ENDIAN);
        return buff.getInt();
    }


    /**
     * Uses the last two bytes, read low byte first: {34, 12} gives 0x1234, and a single byte {05}
     * pads to 00 05 and gives 0x0500.
     */
    public static short byteArrayToshort(byte[] bytes) {
        ByteBuffer buff = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
        byte[] newBytes = new byte[(Short.SIZE / Byte.SIZE)];
        for (int i = 0; i < (Short.SIZE / Byte.SIZE); i++) {
            if (bytes.length + i < (Short.SIZE / Byte.SIZE))
                newBytes[i] = 0;
            else
                newBytes[i] = bytes[bytes.length + i - (Short.SIZE / Byte.SIZE)];
        }
        buff = ByteBuffer.wrap(newBytes);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        return buff.getShort();
    }

    /**
     * Uses the last two bytes, high byte first: {12, 34} gives 0x1234, and {05} gives 5.
     */
    public static short byteArrayToshortBigEndian(byte[] bytes) {
        ByteBuffer buff = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
        byte[] newBytes = new byte[(Short.SIZE / Byte.SIZE)];
        for (int i = 0; i < (Short.SIZE / Byte.SIZE); i++) {
            if (bytes.length + i < (Short.SIZE / Byte.SIZE))
                newBytes[i] = 0;
            else
                newBytes[i] = bytes[bytes.length + i - (Short.SIZE / Byte.SIZE)];
        }

        // lower와 upper 를 합친다. 
        buff = ByteBuffer.wrap(newBytes);
        buff.order(ByteOrder.BIG_ENDIAN);
        return buff.getShort();
    }

    /**
     * Reads the first four bytes as a little-endian IEEE float, the layout FloatTobyteArray
     * writes; fewer than four bytes throws BufferUnderflowException.
     */
    public static float byteArrayTofloat(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf.getFloat();
    }

    // double to bytearray 

    public static byte[] doubleTobyteArray(double d) {
        // Stores the IEEE bits low byte first, so 1.0 (0x3FF0000000000000) becomes 00 00 00 00 00
        // 00 F0 3F; byteArrayToDouble reads this layout back.
        byte[] b = new byte[8];
        long lng = Double.doubleToLongBits(d);

        for (int i = 0; i < 8; i++)
            b[7 - i] = (byte) ((lng >> ((7 - i) * 8)) & 0xff);
        return b;
    }


    public static byte[] FloatTobyteArray(float value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }


    // bytearray to long 
    public static final long byteArrayToLong(byte[] buffer) {
        return byteArrayToLong(buffer, 0);
    }

    /**
     * Reads eight bytes from offset as a little-endian long: the first four are the low half and
     * the next four the high half, each decoded by byteArrayToInt.
     */
    public static final long byteArrayToLong(byte buffer[], int offset) {

        long hi = byteArrayToInt(Arrays.copyOfRange(buffer, offset + 4, offset + 8));
        long lo = byteArrayToInt(Arrays.copyOfRange(buffer, offset, offset + 4));

        // The mask stops a negative lo from sign-extending into the high 32 bits; hi needs no mask
        // because the shift pushes its sign bits out.
        return (hi << 32) | (lo & 0xFFFFFFFFL);
    }

    // bytearray to double
    public static final double byteArrayToDouble(byte buffer[], int offset) {
        long temp = byteArrayToLong(buffer, offset);
        return Double.longBitsToDouble(temp);
    }

    public static final double byteArrayToDouble(byte[] buffer) {
        long temp = byteArrayToLong(buffer, 0);
        double res = Double.longBitsToDouble(temp);
        return res;
    }


    // hex string to byte array 

    public static final byte[] byteStringToByteArray(String str) {
        // Expects hex tokens separated by single spaces, e.g. "0D 7D" gives {0x0D, 0x7D}. A double
        // space makes an empty token and a NumberFormatException, and a token above FF keeps only
        // its low byte.
        String[] strArray = str.split(" ");

        byte[] byteArray = new byte[strArray.length];
        for (int i = 0; i < strArray.length; i++)
            byteArray[i] = (byte) Integer.parseInt(strArray[i], 16);

        return byteArray;
    }

    public int getInputCount() {
        return inputCount;
    }

    public void setInputCount(int inputC) {
        this.inputCount = inputC;
    }


    /**
     * Matches a response frame to a request frame: STX at response index 0, the same command byte
     * at index 3, and the two address bytes swapped, so the request's target is the response's
     * source and the other way round. The request's own STX is not checked.
     */
    public static boolean compareJastekCommand(byte[] request, byte[] repsonse) {

        if (request.length < 4 || repsonse.length < 4)
            return false;

        if (repsonse[0] != ProtocolConfigure.STX)
            return false;

        if (request[3] != repsonse[3]) // cmd
            return false;

        if (request[1] != repsonse[2]) // tool to tarket src
            return false;

        if (request[2] != repsonse[1])
            return false;

        return true;
    }

    /**
     * Checks that a frame starts with STX and that indices 3 and 4 equal command[0] and
     * command[1].
     */
    public static boolean isMyCommand(byte[] request, byte[] command) {
        if (request.length < 4)
            return false;

        if (request[0] != ProtocolConfigure.STX)
            return false;

        if (request[3] != command[0]) // cmd
            return false;

        if (request[4] != command[1])
            return false;

        return true;
    }


}
