/*
 * Sends command 0x00 0x00 with a one-byte mode to target 0x90 and reads a status code from byte 4
 * of the reply. Unlike the other commands, byte 4 is compared with flash status codes rather than
 * a second command byte. A payload is extracted only when that status is FLASH_COMPLETE.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetMode extends ObdCommand {

	public static final byte targetID = (byte) 0x90;
	public static final byte[] CommandID = {0x00, 0x00}; 

	/**
	 * Status codes matched against reply byte 4.
	 */
	static final byte FLASH_WRITE_FAIL  = 0x07; 
	static final byte FLASH_BUSY  = 0x11; 
	static final byte FLASH_ERROR_PG  =0x12; 
	static final byte FLASH_ERROR_WRP =0x13; 
	static final byte FLASH_COMPLETE  =0x14; 
	static final byte FLASH_TIMEOUT   =0x15; 
	static final byte FLASH_NOT_ALLOW_AREA=0x16; 

	/**
	 * 
	 * @param Mode mode setting
	 */
	public SetMode(byte Mode) {
		super(targetID, "".getBytes());
		byte[] b = new byte[5];
		System.arraycopy(CommandID, 0, b, 0, 2);
		b[2] = 0x00;
		// Length bytes 0x00 0x01 announce the single mode byte that follows at index 4.
		b[3] = 0x01; 
		b[4] = Mode; 

		setCommand(b);
	}

	@Override
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;
		
		// Five bytes is enough to read the status; the seven-byte check waits for the
		// FLASH_COMPLETE branch.
		if (resPb == null || resPb.length < 5 ) {
			return dest;
		} 
		
		if ( resPb[3] != CommandID[0] ) {
			FileLog.error("Invalid Respones: Invalid Command id");
		}
		if ( resPb[4] == FLASH_BUSY ) {
			FileLog.error("Invalid Respones:  FLASH_BUSY ");
		}
		if ( resPb[4] == FLASH_ERROR_PG ) {
			FileLog.error("Invalid Respones:  FLASH_ERROR_PG ");
		}
		if ( resPb[4] == FLASH_TIMEOUT ) {
			FileLog.error("Invalid Respones:  FLASH_TIMEOUT ");
		}
		if ( resPb[4] == FLASH_NOT_ALLOW_AREA ) {
			FileLog.error("Invalid Respones:  FLASH_NOT_ALLOW_AREA ");
		}
		// FLASH_WRITE_FAIL is logged at debug level, while the other failures go to error.
		if ( resPb[4] == FLASH_WRITE_FAIL ) {
			FileLog.debug("Invalid Respones:  FLASH_WRITE_FAIL ");
		}
		
		byte[] bLength = new byte[2];
		
		// Any status other than FLASH_COMPLETE, or a complete status in a five- or six-byte reply,
		// leaves dest null.
		if ( resPb[4] == FLASH_COMPLETE && resPb.length >= 7 ) {
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			int nLength = byteArrayToshortBigEndian(bLength);
			if ( nLength < 0 ) {
				FileLog.error("Invalid Respones: Invalid length");
				return null;
			}
			
			dest = new byte[nLength];			
			// With length 2 in a 9-byte reply, 2 + 7 = 9 fits, so bytes 7 and 8 are copied.
			if ( nLength+7 <= resPb.length ) {
				System.arraycopy(resPb, 7, dest, 0, nLength);
			}		

			FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest));
			
		}
				
		return dest;
	}


	@Override
	public String getName() {
		return "SetMode";
	}

	@Override
	public byte[] getResultForDebug() {
		String str = "02 12 90 00 00 00 00 A4 0D";		
		
		return byteStringToByteArray(str);
	}
}
