/*
 * Sends caller-supplied bytes to the device under the command id 0x00 0x30 and checks the reply's
 * status byte. The constructor frames the payload and stores it with setCommand, and
 * getFormattedResult reads the reply that the inherited ObdCommand cycle keeps in getResult. Only
 * a FLASH_COMPLETE status produces a byte array; the other statuses are logged and give null.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SetVehicleInform extends ObdCommand {
	final static byte FLASH_WRITE_FAIL = 0x07;
	final static byte FLASH_BUSY = 0x11;
	final static byte FLASH_ERROR_PG = 0x12;
	final static byte FLASH_ERROR_WRP = 0x13;
	final static byte FLASH_COMPLETE = 0x14;
	final static byte FLASH_TIMEOUT = 0x15;
	final static byte FLASH_NOT_ALLOW_AREA = 0x16;

	public final static byte targetID = (byte)0x90;
	public final static byte[] CommandID = {0x00, 0x30};
	
	public SetVehicleInform(byte[] data) {
		super(targetID, "".getBytes());
		// The command is four bytes longer than the payload: command id at 0–1, payload length at
		// 2–3, data from 4.
		byte[] command= new byte[4 + data.length];
		System.arraycopy(CommandID, 0, command, 0, 2);
		System.arraycopy(shortToByteArray((short)data.length), 0, command, 2, 2);
		System.arraycopy(data, 0, command, 4, data.length);
		this.setCommand(command);
	}

	@Override
	public String getName() {
		return "SetVehicleInform";
	}

	@Override
	public byte[] getFormattedResult() 
	{	
		byte[] resPb = getResult();
		byte[] dest = null;
		// A reply needs at least 7 bytes, the header up to the end of the length field; shorter or
		// null replies give null.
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
				// The two length bytes are read big-endian and masked to stay in 0 to 65535; for
				// example, 0x00 0x05 asks for a 5-byte payload starting at index 7.
				int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
				dest = new byte[ nLength ];
				// If the reply is shorter than 7 plus the declared length, nothing is copied and
				// the returned array holds only zeros.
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
		// Canned reply bytes, converted by the inherited byteStringToByteArray, for use without a
		// connected device.
		String str = "02 12 90 00 30 00 00 D4 0D";	// Response
		return byteStringToByteArray(str);
	}

}
