/*
 * Requests the firmware build date from target 0xa0 with command 0x10 0x20 and no payload. It
 * parses the reply header (ids at indexes 3 and 4, unsigned big-endian length at 5 and 6) and
 * returns the payload bytes from index 7.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ReadvonDVPFirmwareDate extends ObdCommand {

	public static final byte targetID = ( byte ) 0xa0;
	public static final byte[] CommandID = {0x10, (byte) 0x20 };
	
	public ReadvonDVPFirmwareDate() {
		super( targetID, "".getBytes() );
		byte[] command = new byte[ 2 + 1 + 1 ];
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x00;
		setCommand( command );
	}
	
	public ReadvonDVPFirmwareDate( byte[] command) {
		super( targetID, command );
	}


	@Override
	public String getName() {
		return "ReadvonDVPFirmwareDate";
	}

	@Override
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// A result that is null or under 7 bytes gives null.
		if ( resPb != null && resPb.length >= 7) {
			
		   
			// Wrong ids are logged, but parsing continues.
			if ( resPb[ 3 ] != CommandID[ 0 ] ) {
				FileLog.error( "Invalid Respones: Invalid Command id" );
			}

			if ( resPb[ 4 ] != CommandID[ 1 ]  ) {
				FileLog.error( "Invalid Respones: Invalid sub Command id" );
			}

			byte[] bLength = new byte[ 2 ];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			
			// 0x00 0x14 in the canned frame gives 20.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			 dest = new byte[nLength ];
			 // The canned frame is 29 bytes long, so 20 + 7 = 27 fits and all 20 payload bytes are
			 // copied.
			 if ( (nLength + 7) <= resPb.length ) {
				 System.arraycopy( resPb, 7, dest, 0, nLength );
			 }
			FileLog.debug( getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest) );
		}
		
		return dest;

	}

	@Override
	public byte[] getResultForDebug() {
		  // A canned reply frame used in place of a device response.
		  String str = "02 12 A0 10 20 00 14 4E 6F 76 20 32 36 20 32 30 31 32 20 31 36 3A 31 39 3A 34 38 69 0D";
		  
		  return byteStringToByteArray(str);

		  
	}

}
