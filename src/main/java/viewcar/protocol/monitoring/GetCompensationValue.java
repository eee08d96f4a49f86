/*
 * A request to target 0x90 with command id 00 B1, plus unpacking of its reply. The no-argument
 * constructor builds the 4-byte command. getFormattedResult takes the raw reply from getResult,
 * checks it and returns the payload that follows the 7-byte header.
 */
package viewcar.protocol.monitoring;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class GetCompensationValue extends ObdCommand
{

	public final static byte targetID = (byte) 0x90;
	public final static byte[] CommandID =
			{ (byte) 0x00, (byte) 0xB1 };

	public GetCompensationValue ()
	{
		super( targetID, "".getBytes() );
		// The command is the two CommandID bytes followed by two zero bytes.
		byte[] command = new byte[ 4 ];
		System.arraycopy( CommandID, 0, command, 0, 2 );
		command[ 2 ] = 0;
		command[ 3 ] = 0;
		setCommand( command );
	}

	public GetCompensationValue ( byte[] command )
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

		// A mismatched id is only logged; parsing goes on with the same bytes.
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
		// If fewer than nLength payload bytes are present, nothing is copied and an all-zero array
		// of nLength bytes is returned; a length of 38 with only 20 bytes after the header gives
		// 38 zeros.
		dest = new byte[ nLength ];
		if( nLength + 7 <= resPb.length ) System.arraycopy( resPb, 7, dest, 0, nLength );
		FileLog.debug( this.getName( ) + " Good Respones:  pure reposne byte " + HexDump.tohex( dest ) );
		return dest;
	}

	@Override
	public String getName ()
	{
		return "GetCompensationValue";
	}

	@Override
	public byte[] getResultForDebug ()
	{
		// Fixed reply bytes parsed from a hex string, for debug use.
		String str = "02 12 90 00 B1 00 26 7D 22 DC 07 7D 22 11 11 2C 19 00 00 80 3F 00 00 80 3F 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 CC 03 16 0D " ;
		return byteStringToByteArray( str );
	}

}
