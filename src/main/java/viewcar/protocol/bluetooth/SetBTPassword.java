/*
 * Builds a request frame that pads a caller's value to 16 bytes behind a five-byte header, and
 * reads the device reply back into its payload. The constructor assembles the frame and hands it
 * to setCommand. Once getResult holds a reply, getFormattedResult checks the status in byte 4 and
 * returns the bytes after offset 7 only on FLASH_COMPLETE.
 */
package viewcar.protocol.bluetooth;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetBTPassword extends ObdCommand {
	public static final byte targetID = (byte) 0xA0;

	public final static byte[] CommandID = { 0x70, 0x20 };
	final static byte FLASH_WRITE_FAIL = 0x07;
	final static byte FLASH_BUSY = 0x11;
	final static byte FLASH_ERROR_PG = 0x12;
	final static byte FLASH_ERROR_WRP = 0x13;
	final static byte FLASH_COMPLETE = 0x14;
	final static byte FLASH_TIMEOUT = 0x15;
	final static byte FLASH_NOT_ALLOW_AREA = 0x16;

	public SetBTPassword(byte[] command) {
		// The constructor starts with empty command bytes; setCommand installs the real frame at
		// the end.
		super(targetID, "".getBytes());
		// The value is copied into a zeroed 16-byte buffer, so shorter input is padded with zeros.
		// Input over 16 bytes makes arraycopy throw IndexOutOfBoundsException.
		byte[] altrecommand = new byte[16];
		System.arraycopy(command, 0, altrecommand, 0, command.length);

		// The frame size of 21 is the five header bytes plus the 16 padded value bytes at offsets
		// 5 to 20.
		byte[] setString = new byte[21];
		System.arraycopy(CommandID, 0, setString, 0, 2);
		setString[2] = 0x00;// short 방식
		
		// This evaluates to 17, one more than the padded value length.
		setString[3] = (byte) (altrecommand.length+1); // command 길이 맨 마지막  checkbyte 가 총 16byte 이윽로
		setString[4] = 0x00;
		System.arraycopy(altrecommand, 0, setString, 5, altrecommand.length);

		setCommand(setString);
	}

	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		// determine length
		if (resPb != null && resPb.length >= 7) {
			// A wrong command id or a failure status is only logged, and parsing carries on.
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
			// This is the only status that returns a payload; every other status leaves dest null.
			if (resPb[4] == FLASH_COMPLETE) { // 정상인 경우
				bLength[0] = resPb[5];
				bLength[1] = resPb[6];
				int nLength = byteArrayToshortBigEndian(bLength);
				// A negative length yields an empty array. A length larger than the bytes after
				// offset 7 yields a zero-filled array of that length, with nothing copied.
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
		return "SetBTPassword";
	}

	public byte[] getResultForDebug() {
		// In this reply byte 4 is 0x20, not FLASH_COMPLETE, so getFormattedResult on it returns
		// null.
		String str = "02 12 A0 70 20 00 00 44 0D";
		return byteStringToByteArray(str);
	}

}
