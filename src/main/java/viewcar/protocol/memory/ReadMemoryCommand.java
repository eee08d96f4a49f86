/*
 * Builds the memory-read request for target 81, with id 10 00, an address and a size, and turns
 * the reply into the bytes read. The first constructor keeps its address in iAddress, and
 * getResultForDebug uses that field to pick one of two fixed frames. getFormattedResult reads
 * getResult and logs known flash status codes. It returns the length-prefixed payload only when
 * byte 4 is FLASH_COMPLETE, and null otherwise.
 */
package viewcar.protocol.memory;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ReadMemoryCommand extends ObdCommand{
/*
 *  D -> T :  02 12 81(R/L) 10 xx xx (ECUROM_ADDR) xx xx (RDATA_SIZE)
 *  T -> D :  00 00 00 34 35 30 31 31 43 ...99E
 */
	public static final byte targetID= (byte) 0X81;
		
	// Flash memory manager defines
	static final byte FLASH_BUSY = 0x11;		// FLASH process busy
	static final byte FLASH_ERROR_PG = 0x12;	// FLASH progrsmming error
	static final byte FLASH_ERROR_WRP = 0x13;	// FLASH Write protection error
	static final byte FLASH_COMPLETE = 0x14;	// FLASH write complete
	static final byte FLASH_TIMEOUT = 0x15;		// time out error
	static final byte FLASH_NOT_ALLOW_AREA = 0x16;	// not allow area
	
	public static final byte[] CommandID = new byte[] {(byte) 0x10, (byte) 0x00};	
	
	/**
	 * Only the address-and-size constructor sets this field. The raw-bytes constructor leaves it
	 * at 0, so getResultForDebug then returns null.
	 */
	int iAddress ;
	
	/**
	 * The command is always 10 bytes: id 10 00, length 0 6, the address in bytes 4 to 7, and nSize
	 * in bytes 8 and 9.
	 */
	public ReadMemoryCommand(int iAddress, short nSize) 
	{
		super(targetID,"".getBytes());
		this.iAddress = iAddress;
		
		/**
		 * data length 6byte (address 4byte, size 2byte)
		 */
		byte[] bCommand = new byte[4 + 2 + 4];
		System.arraycopy(CommandID, 0, bCommand, 0, 2);
		bCommand[2] = 0;
		bCommand[3] = 6;
		System.arraycopy(intToByteArray(iAddress), 0, bCommand, 4, 4);
		System.arraycopy(shortToByteArray(nSize), 0, bCommand, 8, 2);
		
		this.setCommand(bCommand);
	}
	
	/**
	 * The bytes go to super unchanged, so the caller supplies the whole command body and no
	 * address is recorded.
	 */
	public ReadMemoryCommand(byte[] bMemoryReadCommand) 
	{
		super(targetID,bMemoryReadCommand);
	}
	
	@Override
	public byte[] getFormattedResult() {
		byte[] bFormattedResult = null;
		
		byte[] bResult = getResult();

		// A null result or a frame under 5 bytes skips every check and yields null.
		if (bResult != null && bResult.length >= 5)
		{
			// Only CommandID[0] is compared; a mismatch is logged but the status byte is still
			// examined.
			if (bResult[3] != CommandID[0])  {         
				FileLog.error("Invalid Respones: Invalid Command id");
			}
			
			if (bResult[4] == FLASH_BUSY) {         
				FileLog.error("Invalid Respones:  FLASH_BUSY ");
			} 
			
			if (bResult[4] == FLASH_ERROR_PG) {         
				FileLog.error("Invalid Respones:  FLASH_ERROR_PG ");
			} 
			
			if (bResult[4] == FLASH_TIMEOUT) {         
				FileLog.error("Invalid Respones:  FLASH_TIMEOUT ");
			} 
			
			if (bResult[4] == FLASH_NOT_ALLOW_AREA) {         
				FileLog.error("Invalid Respones:  FLASH_NOT_ALLOW_AREA ");
			} 
						
			byte[] bLength = new byte[2];
						
			if (bResult[4] == FLASH_COMPLETE && bResult.length >= 7) { 
				
				// bytes 5 ~ 6 hold the big-endian payload length
				bLength[0] = bResult[5]; 
				bLength[1] = bResult[6]; 
				
				// The mask turns the signed short into 0 to 65535, so bytes 01 00 give 256 and FF
				// FF gives 65535 rather than -1.
				int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;	
				bFormattedResult  = new byte[nLength];
				
				// payload starts at byte 7
				if (nLength + 7 <= bResult.length) {
					// The copy runs only when the frame really holds that many bytes after offset
					// 7; otherwise the caller gets a zero-filled array of the declared length.
					System.arraycopy(bResult, 7, bFormattedResult, 0, nLength);	
				}
				
				FileLog.debug(getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(bFormattedResult));
			}
		}	
		return bFormattedResult;
	}

	@Override
	public String getName() {
		return "ReadMemory";
	}

	
	@Override
	public byte[] getResultForDebug() {

		String strResult = null;
		
		// Only these two addresses have a fixed frame. Any other address, including the 0 left by
		// the raw-bytes constructor, returns null before conversion.
		if (iAddress ==0x2C0000) {
			strResult = "02 12 81 10 14 00 C8 7D 22 DC 07 0C 07 0F 08 2F DC 07 0C 07 0F 09 12 00 00 00 00 11 37 00 00 1C E2 06 00 20 00 00 00 44 D8 D1 41 05 00 F4 01 00 00 5F 11 00 00 28 7D 5D 00 00 28 7D 5D 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 85 6D 00 00 28 7D 5D 00 00 00 00 00 00 00 00 00 00 00 00 00 00 28 7D 5D 00 00 00 00 00 00 BA 3A 00 00 54 62 00 00 8D E7 34 3E E9 EC 9E 44 D4 39 65 3B E8 03 00 00 E8 03 00 00 5F 11 00 00 20 00 01 40 00 00 00 00 00 00 00 00 00 00 FF 01 00 00 00 00 00 00 00 00 00 00 03 07 0D ";					
		}
		else if (iAddress ==0x390000) {
			strResult = "02 12 81 10 14 01 00 7D 22 5B 4F 42 44 2D 49 49 5D 49 53 4F 31 35 37 36 35 2D 50 43 4D 2D 31 31 2D 35 30 30 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 50 43 4D 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 DC 07 0A 11 0A 13 3A 7D 22 20 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 03 B3 0D";					
		}
		else {
			return null;
		}
			
		// byteStringToByteArray turns the space-separated hex text into the frame bytes.
		return byteStringToByteArray(strResult);
	}
}
