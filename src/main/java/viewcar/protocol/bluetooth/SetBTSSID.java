/*
 * Builds a 37-byte request that carries a value of up to 32 bytes behind a five-byte header, and
 * extracts the payload from the device reply. Reply handling follows SetBTPassword: byte 3 is
 * compared with the first command id byte and byte 4 is a status. Only FLASH_COMPLETE returns the
 * bytes after offset 7, with their count taken from bytes 5 and 6.
 */
package viewcar.protocol.bluetooth;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetBTSSID extends ObdCommand {
	public static final byte targetID = (byte) 0xA0;

	public final static byte[] CommandID = { 0x70, 0x40 };
	final static byte FLASH_WRITE_FAIL = 0x07;
	final static byte FLASH_BUSY = 0x11;
	final static byte FLASH_ERROR_PG = 0x12;
	final static byte FLASH_ERROR_WRP = 0x13;
	final static byte FLASH_COMPLETE = 0x14;
	final static byte FLASH_TIMEOUT = 0x15;
	final static byte FLASH_NOT_ALLOW_AREA = 0x16;

	public SetBTSSID(byte[] command) {
		super(targetID, "".getBytes());

		// Five header bytes plus a 32-byte value area. Input shorter than 32 bytes leaves trailing
		// zeros; longer input makes arraycopy throw IndexOutOfBoundsException.
		byte[] setString = new byte[37];
		System.arraycopy(CommandID, 0, setString, 0, 2);

		setString[2] = 0x00;// short 방식
		// The length field is fixed at 32 whatever the input length, matching the value area,
		// which is always sent in full.
		setString[3] = 0x20; // command 길이 
		setString[4] = 0x00;
		System.arraycopy(command, 0, setString, 5, command.length);

		setCommand(setString);

	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// determine length
		if (resPb != null && resPb.length >= 7) {
			if (resPb[3] != CommandID[0]) {
				FileLog.error("Invalid Respones: Invalid Command id");
			}

			if (resPb[4] == FLASH_BUSY) {
				FileLog.error("Invalid Respones:  FLASH_BUSY ");
			}
			if (resPb[4] == FLASH_ERROR_PG) {
				FileLog.error("Invalid Respones:  FLASH_ERROR_PG ");
			}
			if (resPb[4] == FLASH_TIMEOUT) {
				FileLog.error("Invalid Respones:  FLASH_TIMEOUT ");
			}
			if (resPb[4] == FLASH_NOT_ALLOW_AREA) {
				FileLog.error("Invalid Respones:  FLASH_NOT_ALLOW_AREA ");
			}
			if (resPb[4] == FLASH_WRITE_FAIL) {
				FileLog.debug("Invalid Respones:  FLASH_WRITE_FAIL ");
			}

			byte[] bLength = new byte[2];
			// Only the success status produces a payload, and a mismatched command id alone does
			// not prevent it.
			if (resPb[4] == FLASH_COMPLETE) { // 정상인 경우
				bLength[0] = resPb[5];
				bLength[1] = resPb[6];
				int nLength = byteArrayToshortBigEndian(bLength);
				// A negative length gives an empty array, and a length past the end of the reply
				// gives that many zero bytes.
				dest = new byte[Math.max(nLength, 0)];

				if (nLength >= 0 && nLength + 7 <= resPb.length) {
					System.arraycopy(resPb, 7, dest, 0, nLength);
				}
				FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));

			}
		}

		return dest;
	}

	public String getName() {
		return "SetBTSSID";
	}

	public byte[] getResultForDebug() {
		// In this reply byte 4 is 0x40, not FLASH_COMPLETE, so the formatted result is null.
		String str = "02 12 A0 70 40 00 00 44 0D";
		return byteStringToByteArray(str);
	}
	
}
