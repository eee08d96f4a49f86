/*
 * Writes a seven-byte clock value to target 0xa0 with command 0x20 0x20, then interprets the
 * reply. For this command, byte 4 of the reply is a status code rather than a sub-command id. Each
 * error status is logged, and payload bytes are extracted only when the status is FLASH_COMPLETE.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class RTCWrite extends ObdCommand {

	/**
	 * These are the status codes compared against byte 4 of the reply.
	 */
	static final byte FLASH_BUSY = (byte) 0x11 ; // Flash operation in progress
	static final byte FLASH_ERROR_PG = (byte) 0x12; // Flash program error
	static final byte FLASH_ERROR_WRP = (byte) 0x13 ;// Flash write protected
	static final byte FLASH_COMPLETE = (byte) 0x14; // Flash operation complete
	static final byte FLASH_TIMEOUT = (byte) 0x15 ;// Flash operation timeout
	static final byte FLASH_WRITE_FAIL = (byte) 0x07; //Write Fail
    static final byte FLASH_NOT_ALLOW_AREA = (byte) 0x16; // not allow area
	
	public static final byte targetID = ( byte ) 0xa0;
	public static final byte[] CommandID = {0x20, 0x20 };
	public RTCWrite( byte[] data) {
		super( targetID, "".getBytes() );
		
		// Four header bytes plus the seven clock bytes, which is the size RTCResolver.makePacket
		// produces.
		byte[] command = new byte[ 2 + 1 + 1  + 7] ;
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x07;
		
		// Exactly seven bytes are copied, so data must hold at least that many.
		System.arraycopy( data, 0, command, 4, 7);
		
		setCommand( command );
	}

	@Override
	public String getName() {
		return "RTCWrite";
	}

	@Override
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// Five bytes suffice to check the status; a shorter or null reply returns null.
		if ( resPb != null && resPb.length >= 5) {
			
		   
			// Only the command byte is compared here, since byte 4 carries the status.
			if ( resPb[ 3 ] != CommandID[ 0 ] ) {
				FileLog.error( "Invalid Respones: Invalid Command id" );
			}
			if ( resPb[ 4 ] == 	 FLASH_BUSY ) {
				FileLog.error( "Invalid Respones:  FLASH_BUSY " );
			}
			if ( resPb[ 4 ] == FLASH_ERROR_WRP ) {
				FileLog.error( "Invalid Respones:  FLASH_ERROR_WRP " );
			}
			if ( resPb[ 4 ]  ==  FLASH_ERROR_PG ) {
				FileLog.error( "Invalid Respones:  FLASH_ERROR_PG " );
			}
			if ( resPb[ 4 ] 	 ==  FLASH_TIMEOUT ) {
				FileLog.error( "Invalid Respones:  FLASH_TIMEOUT " );
			}
             if( resPb[ 4 ] == FLASH_NOT_ALLOW_AREA ) {
            	 FileLog.error( "Invalid Respones:  FLASH_NOT_ALLOW_AREA " );
			}
			// This status is logged at debug level, not as an error.
			if( resPb[ 4 ] == FLASH_WRITE_FAIL  ) {
				FileLog.debug( "Invalid Respones:  FLASH_WRITE_FAIL " );
			}
				

			byte[] bLength = new byte[ 2 ];
			// Any status other than FLASH_COMPLETE leaves dest null, and so does a frame under 7
			// bytes.
			if ( resPb[ 4 ] == FLASH_COMPLETE && resPb.length >= 7 ) {
				bLength[0] = resPb[5];
				bLength[1] = resPb[6];
				
				int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
				 dest = new byte[nLength ];
				 if ( (nLength + 7) <= resPb.length ) {
					 System.arraycopy( resPb, 7, dest, 0, nLength );
				 }
				FileLog.debug( getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest) );				
			}
		}
		
		return dest;

	}

	@Override
	public byte[] getResultForDebug() {
		  // Byte 4 of this canned frame is 0x20, which matches none of the status codes, so
		  // getFormattedResult returns null for it.
		  String str = "02 12 A0 20 20 00 00 F4 0D";
		  
		  return byteStringToByteArray(str) ;
		  
	}

}
