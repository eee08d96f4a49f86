/*
 * Requests the firmware version text from target 0xa0 with command 0x10 0x10, then extracts the
 * payload from the reply. Unlike the sibling commands, parsing requires at least 10 bytes. In
 * debug mode, the reply frame is produced by the simulator helper around a fixed version string.
 */
package viewcar.protocol.firmware;

import viewcar.protocol.ObdCommand;
import viewcar.protocol.simulator.JastekSimulatorResponse;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class ReadvonDVPFirmware extends ObdCommand {

	public static final byte targetID = ( byte ) 0xa0;
	public static final byte[] CommandID = {0x10, (byte) 0x10 };
	public static String Name= "ReadFirmwareVersion" ;
	
	public ReadvonDVPFirmware() {
		super( targetID, "".getBytes() );
		byte[] command = new byte[ 2 + 1 + 1 ];
		System.arraycopy( CommandID , 0, command, 0, 2);
		command[2] = 0x00;
		command[3] = 0x00;
		setCommand( command );
	}
	
	public ReadvonDVPFirmware( byte[] command) {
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

		// Null and empty results fall straight through to return null.
		if ( resPb != null && resPb.length >= 1) {
			
            // Frames of 1 to 9 bytes are not parsed and also give null.
            if(resPb.length >= 10){
				if ( resPb[ 3 ] != CommandID[ 0 ] ) {
					FileLog.error( "Invalid Respones: Invalid Command id" );
				}

				if ( resPb[ 4 ] != CommandID[ 1 ]  ) {
					FileLog.error( "Invalid Respones: Invalid sub Command id" );
				}

				byte[] bLength = new byte[ 2 ];
				bLength[0] = resPb[5];
				bLength[1] = resPb[6];
				
				// The mask reads the length as an unsigned value.
				int nLength = byteArrayToshortBigEndian(bLength) & 0xFFFF;
				 dest = new byte[nLength ];
				 // A frame shorter than 7 plus nLength returns a zero-filled dest of the declared
				 // size.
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
		  JastekSimulatorResponse response = new JastekSimulatorResponse() ;
		  		  
		  // The simulator wraps the "vonstd1.1.1" bytes into a full reply frame for this command.
		  byte[] result = response.makeSimulatorRespone(this, ( byte ) 24, "vonstd1.1.1".getBytes() );
		  	  
		  return result;
		  
	}

}
