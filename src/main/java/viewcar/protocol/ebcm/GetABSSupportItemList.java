/*
 * Builds the fixed request that asks target 0x90 for its supported item list and strips the reply
 * frame down to its payload. The reply is read as a command byte at index 3, a sub-command at 4, a
 * two-byte length at 5 and 6, and the payload from index 7.
 */
package viewcar.protocol.ebcm;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetABSSupportItemList extends ObdCommand {

	public static final byte targetID = ( byte ) 0x90;
	public static final byte[] CommandID = {targetID, (byte) 0x00 };
	public static String Name= "GetABSSupportItemList" ;

	public GetABSSupportItemList() {
		super( targetID, "".getBytes() );
		// Two CommandID bytes, then two length bytes that are zero because this request has no
		// payload.
		byte[] command = new byte[ 2 + 1 + 1 ];
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x00;
		setCommand( command );
	}
	
	public GetABSSupportItemList( byte[] command) {
		super( targetID, command );
	}


	@Override
	public String getName() {
		return Name;
	}

	@Override
	public byte[] getFormattedResult() {
		byte[] resPb = getResult();
		byte[] dest = null;

		if ( resPb != null && resPb.length >= 7) {
			
		   
			// Mismatched ids are only logged, and the payload is still extracted.
			if ( resPb[ 3 ] != CommandID[ 0 ] ) {
				FileLog.error( "Invalid Respones: Invalid Command id" );
			}

			if ( resPb[ 4 ] != CommandID[ 1 ]  ) {
				FileLog.error( "Invalid Respones: Invalid sub Command id" );
			}

			byte[] bLength = new byte[ 2 ];
			bLength[0] = resPb[5];
			bLength[1] = resPb[6];
			
			// The mask makes the length unsigned, so bytes 0x80 0x00 give 32768 rather than a
			// negative size.
			int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
			 dest = new byte[nLength ];
			 // If the frame is shorter than the declared length plus the 7 header bytes, dest
			 // comes back zero-filled at the declared size.
			 if ( (nLength + 7) <= resPb.length ) {
				 System.arraycopy( resPb, 7, dest, 0, nLength );
			 }
			FileLog.debug( getName() + " Good Respones:  pure reposne byte " + HexDump.tohex(dest) );
		}
		
		return dest;

	}

	@Override
	public byte[] getResultForDebug() {
		  return null ;
	}

}
