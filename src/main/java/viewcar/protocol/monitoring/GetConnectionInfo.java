/*
 * Sends command id 00 90 to target 0x90 and extracts the reply payload. The default constructor
 * appends two zero bytes to the id to form the command. getFormattedResult reads a big-endian
 * length from reply bytes 5 and 6 and returns that many bytes starting at byte 7.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetConnectionInfo extends ObdCommand
{


	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID =
			{ (byte) 0x00, (byte) 0x90 };

	public GetConnectionInfo ()
	{
		super( targetID, "".getBytes() );
		// Four bytes: CommandID, then two zeros.
		byte[] command = new byte[ 4 ];
		System.arraycopy( CommandID, 0, command, 0, 2 );
		command[ 2 ] = 0;
		command[ 3 ] = 0;
		setCommand( command );
	}

	public GetConnectionInfo ( byte[] command )
	{
		super( targetID, command );
	}
	@Override
	public byte[] getFormattedResult ()
	{
		byte[] resPb = getResult();
		byte[] dest = null;

		//check data validation
		if( resPb == null || resPb.length < 7 )
		{
			return dest;
		}

		// A mismatched id is logged, but the payload is still extracted.
		if( resPb[ 3 ] != CommandID[ 0 ] )
		{
			FileLog.error( "Invalid Respones: Invalid Command id" );
		}

		if( resPb[ 4 ] != CommandID[ 1 ] )
		{
			FileLog.error( "Invalid Respones: Invalid sub Command id" );
		}

		byte[] bLength = { resPb[ 5 ], resPb[ 6 ] };
		int nLength = byteArrayToshortBigEndian( bLength );
		if( nLength < 0 )
		{
			return dest;
		}
		dest = new byte[ nLength ];
		// If the reply is shorter than the header plus the payload, the returned array is left all
		// zeros.
		if( nLength + 7 <= resPb.length ) System.arraycopy( resPb, 7, dest, 0, nLength );
		FileLog.debug( this.getName( ) + " Good Respones:  pure reposne byte " + HexDump.tohex( dest ) );
		return dest;
	}


	@Override
	public String getName ()
	{
		return "GetConnectionInfo";
	}

	@Override
	public byte[] getResultForDebug ()
	{
		// A constant hex string turned into reply bytes for debug use.
		String str = "02 12 90 00 90 00 1F 7D 22 DC 07 0B 13 12 03 18 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 31 03 B8 0D";
		return byteStringToByteArray( str );
	}

}
