/*
 * Builds a request that carries caller-supplied bytes under a two-byte command id, then reads the
 * device reply by its status byte. The constructor lays out the frame and hands it to ObdCommand
 * through setCommand. getFormattedResult works on whatever getResult returns, so it yields data
 * only after the inherited request and response cycle has stored a reply. A payload is unpacked
 * only when the status equals FLASH_COMPLETE; every other status returns null.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetTotalDistance extends ObdCommand {
	final static byte FLASH_WRITE_FAIL = 0x07;
	final static byte FLASH_BUSY = 0x11;
	final static byte FLASH_ERROR_PG = 0x12;
	final static byte FLASH_ERROR_WRP = 0x13;
	final static byte FLASH_COMPLETE = 0x14;
	final static byte FLASH_TIMEOUT = 0x15;
	final static byte FLASH_NOT_ALLOW_AREA = 0x16;

	public final static byte targetID = (byte)0x90;
	public final static byte[] CommandID = {0x00, 0x70};
	
	public SetTotalDistance(byte[] data) {
		super(targetID, "".getBytes());
		// Frame layout is two command-id bytes, two length bytes from shortToByteArray, then the
		// payload, so a 3-byte payload gives a 7-byte command.
		byte[] command= new byte[4 + data.length];
		System.arraycopy(CommandID, 0, command, 0, 2);
		System.arraycopy(shortToByteArray((short)data.length), 0, command, 2, 2);
		System.arraycopy(data, 0, command, 4, data.length);
		this.setCommand(command);
	}

	@Override
	public String getName() {
		return "SetTotalDistance";
	}

	@Override
	public byte[] getFormattedResult() 
	{	
		byte[] resPb = getResult();
		byte[] dest = null;
		// Replies shorter than 7 bytes return null; otherwise index 3 echoes the first command-id
		// byte, index 4 holds the status, and indexes 5 and 6 a big-endian payload length.
		if(resPb!=null && resPb.length>=7){
			
			if( resPb[3] != CommandID[0] ){
				FileLog.error("Invalid Respones: Invalid Command id");
			}
			if( resPb[4] == FLASH_BUSY ) {
				FileLog.error("Invalid Respones:  FLASH_BUSY ");
			}
			if( resPb[4] == FLASH_ERROR_PG ) {
				FileLog.error("Invalid Respones:  FLASH_ERROR_PG ");
			}
			if( resPb[4] == FLASH_TIMEOUT ) {
				FileLog.error("Invalid Respones:  FLASH_TIMEOUT ");
			}
			if( resPb[4] == FLASH_NOT_ALLOW_AREA ) {
				FileLog.error("Invalid Respones:  FLASH_NOT_ALLOW_AREA ");
			}
			if( resPb[4] == FLASH_WRITE_FAIL ) {
				FileLog.debug("Invalid Respones:  FLASH_WRITE_FAIL ");
			}
			byte[] bLength = new byte[2];
			
			if( resPb[4] == FLASH_COMPLETE ) {
				bLength[0] = resPb[5];
				bLength[1] = resPb[6];
				// Masking with 0xFFFF reads the length as unsigned, so 0x80 0x00 gives 32768
				// instead of a negative array size.
				int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
				dest = new byte[ nLength ];
				// The copy runs only when the declared payload fits inside the reply; otherwise
				// dest stays a zero-filled array of the declared size.
				if( 7+nLength<=resPb.length) {
					System.arraycopy(resPb, 7, dest, 0, nLength);	
				}
				FileLog.debug( getName() + " Good Respones:  pure reposne byte " +  HexDump.tohex(dest) );
			}
		}
		return dest;
	}

	@Override
	public byte[] getResultForDebug() {
		String str= "";
		return byteStringToByteArray(str);
	}

}
