/*
 * Splits bytes into consecutive four-byte codes, each converted by ObdCommand.byteArrayToInt. The
 * offset form first requires byte 3 to match AllSupport's first CommandID byte. The other form
 * works on a bare payload.
 */
package viewcar.protocol.sensordata;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class AllSupportResolver {
	public int[] parsePacket(byte[] b, int startOffset) {
		int[] iRet = null;
		
		if( b != null && b.length > 3 ) {
			if (b[3] == AllSupport.CommandID[0]) {
				int length = b.length - startOffset;
				// The array is sized by bytes, not by codes, so spare slots stay 0. For example,
				// 15 bytes read from offset 7 give 8 slots but only two codes. An offset past the
				// end makes the size negative and throws.
				iRet = new int[length];

				byte[] code = new byte[4];

				for (int j=0,i=0; i + 4 <= length; i+=4,j++) {
					System.arraycopy(b, startOffset + i , code, 0, 4 );
					iRet[j] =  ObdCommand.byteArrayToInt(code);
					FileLog.debug("AllSupportResolver " + "code " + HexDump.tohex(code));
				}
			}
		}

		return iRet;
	}
	
	public int[] parsePacket(byte[] b) {
		int[] iRet = null;

		if( b != null && b.length >= 3 ) {
			// Integer division drops a trailing partial group: 10 bytes give two codes, and bytes
			// 8 and 9 are ignored.
			iRet = new int[b.length /4 ];

			byte[] code = new byte[4];

			for (int j=0,i=0; i < b.length; i+=4,j++) {
				if( (i+4) <= b.length ) {
					System.arraycopy(b, i , code, 0, 4 );
					iRet[j] =  ObdCommand.byteArrayToInt(code);
					FileLog.debug("AllSupportResolver " + "code " + HexDump.tohex(code));
				}
			}
		}

		return iRet;
	}
}
