/*
 * Builds the no-payload request for target 0xa0, command 0x20 0x10, and extracts the clock payload
 * from the reply. RTCResolver.parsePacket can turn that payload into text. Header layout: ids at 3
 * and 4, a big-endian length at 5 and 6, and the payload from 7.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class RTCRead extends ObdCommand {

	public static final byte targetID = ( byte ) 0xa0;
	public static final byte[] CommandID = {0x20, (byte) 0x10 };
	
	public RTCRead() {
		super( targetID, "".getBytes() );
		
		byte[] command = new byte[ 2 + 1 + 1  ] ;
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x00;
		setCommand( command );
	}
	
	public RTCRead( byte[] command) {
		super( targetID, command );
	}


	@Override
	public String getName() {
		return "RTCRead";
	}

	@Override
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		// Replies that are null or shorter than 7 bytes yield null.
		if ( resPb != null && resPb.length >= 7) {
			
		   
			// An id mismatch only logs an error.
			if ( resPb[ 3 ] != CommandID[ 0 ] ) {
				FileLog.error( "Invalid Respones: Invalid Command id" );
			}

			if ( resPb[ 4 ] != CommandID[ 1 ]  ) {
				FileLog.error( "Invalid Respones: Invalid sub Command id" );
			}

			byte[] bLength = new byte[ 2 ];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			
			// The unsigned payload length, for example 0x00 0x07 gives 7.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			 dest = new byte[nLength ];
			 // Only frames that hold the entire declared payload are copied.
			 if ( (nLength + 7) <= resPb.length ) {
				 System.arraycopy( resPb, 7, dest, 0, nLength );
			 }
			FileLog.debug( getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest) );
		}
		
		return dest;
		

	}

	@Override
	public byte[] getResultForDebug() {
		  // Declares length 0x0007 and is 16 bytes long, so 7 + 7 = 14 fits and the 7 payload
		  // bytes are copied.
		  String str = "02 12 A0 20 10 00 07 DC 07 0C 0C 10 06 1A 16 0D";
		  
		  return byteStringToByteArray(str);
		  
	}

}
