/*
 * Walks a byte buffer of tagged values, where each tag byte decides how many of the following
 * bytes belong to it, and collects only the four-byte float values, in order, into a Vector. Every
 * other tag is stepped over without being decoded. The three parse methods share this loop and
 * differ in where the walk starts, where it stops, and whether byte 3 must first equal 0x20. All
 * three clear and return the same theResult field, so a caller that keeps a result must copy it
 * before the next parse call on this instance.
 */
package viewcar.protocol.sensordata;

import java.util.Vector;

import viewcar.protocol.ObdCommand;
import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class SensorDataValueResolver {

	
	/**
	 * Bytes are compared as signed values, so the range test starting at CHAR_MARKER accepts every
	 * byte from -128 up to -113; such tags carry their payload length in their low three bits.
	 */
	static byte CHAR_MARKER = -128;
	static byte CHAR_SHIFT = 4;
	
	static byte UCHAR_MARKER  = -112;
	static byte UCHAR_SHIFT = 1;
	
	static byte SHORT_MARKER  = -111;
	static byte SHORT_SHIFT = 2; 
	static byte USHORT_MARKER  = -110;
	static byte USHORT_SHIFT = 2; 
	
	static byte INT_MARKER = -109;
	static byte INT_SHIFT = 4; 
	static byte UINT_MARKER = -108;
	static byte UINT_SHIFT = 4; 
	
	static byte FLOAT_MARKER = -107;
	static byte FLOAT_SHIFT = 4;
	static byte BIGUINT_MARKER  = -96;
	static byte BIGUINT_SHIFT = 2; 
	static byte UCHARBX_MARKER = -80;
	static byte UCHARBX_SHIFT = 4; 
	
	
	/**
	 * Reused by every parse call: it is cleared at the start and returned as is, never copied.
	 */
	Vector theResult = new Vector();
	
	
	public Vector parsePacket(byte[] resPb){

		theResult.clear();
		int i=0;
		// Stopping six bytes before the end keeps the float bytes read at i+1 to i+4 inside the
		// array, with two bytes to spare; a skip that jumps past the bound simply ends the walk.
		while  (i < resPb.length - 2 - FLOAT_SHIFT){
		  if (resPb[i] >= CHAR_MARKER && resPb[i] < UCHAR_MARKER){
			  // Example: tag -126 gives -126 & 0x07 = 2, so the tag and its two payload bytes are
			  // skipped (i += 3).
			  int shift = resPb[i] & 0x07;
			  i += shift + 1;
			  continue;
		  }else if (resPb[i] == UCHAR_MARKER){
			  i += UCHAR_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == SHORT_MARKER){
			  i += SHORT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == USHORT_MARKER){
			  i += USHORT_SHIFT + 1;
			  continue; 
		  }else if (resPb[i] == INT_MARKER){
			  i += INT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == UINT_MARKER){
			  i += UINT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == FLOAT_MARKER){
			    // The float tag is the only case that is decoded: the next four bytes go to
			    // ObdCommand.byteArrayTofloat and the value is appended.
			    byte[] aNew = new byte[FLOAT_SHIFT];
			    System.arraycopy(resPb,i+1,aNew,0,aNew.length);
			    i += FLOAT_SHIFT + 1;
			    theResult.add(ObdCommand.byteArrayTofloat(aNew));
			    continue;
		  }else if (resPb[i] == BIGUINT_MARKER){
				  i += BIGUINT_SHIFT + 1;
			      continue;
		  }else if (resPb[i] >= UCHARBX_MARKER && resPb[i] < UCHARBX_MARKER + 0x10){
			  int shift = resPb[i] & 0x07;
			  i += shift + 1;
			  continue;
		  }
		  else
			  i ++;
		}
		return theResult;
	}
	/**
	 * Runs the same walk as parsePacket(byte[]) but starts at index 7, leaving out the first seven
	 * bytes, and logs each float's raw bytes and value.
	 */
	public Vector parseRawPacket(byte[] resPb){

		theResult.clear();
		int i=7;
		while  (i < resPb.length - 2 - FLOAT_SHIFT){
		  if (resPb[i] >= CHAR_MARKER && resPb[i] < UCHAR_MARKER){
			  int shift = resPb[i] & 0x07;
			  i += shift + 1;
			  continue;
		  }else if (resPb[i] == UCHAR_MARKER){
			  i += UCHAR_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == SHORT_MARKER){
			  i += SHORT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == USHORT_MARKER){
			  i += USHORT_SHIFT + 1;
			  continue; 
		  }else if (resPb[i] == INT_MARKER){
			  i += INT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == UINT_MARKER){
			  i += UINT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == FLOAT_MARKER){
			    byte[] aNew = new byte[FLOAT_SHIFT];
			    System.arraycopy(resPb,i+1,aNew,0,aNew.length);
			    FileLog.debug( "Shift  " + FLOAT_SHIFT + " value " + HexDump.tohex(aNew)  + " float" + ObdCommand.byteArrayTofloat(aNew));
			    i += FLOAT_SHIFT + 1;
			    theResult.add(ObdCommand.byteArrayTofloat(aNew));
			    continue;
		  }else if (resPb[i] == BIGUINT_MARKER){
				  i += BIGUINT_SHIFT + 1;
			      continue;
		  }else if (resPb[i] >= UCHARBX_MARKER && resPb[i] < UCHARBX_MARKER + 0x10){
			  int shift = resPb[i] & 0x07;
			  i += shift + 1;
			  continue;
		  }
		  else
			  i ++;
		}
		return theResult;
	}	
	
	
	/**
	 * Returns null without touching theResult when byte 3 is not 0x20; otherwise walks from
	 * startShift up to length - startShift, so startShift bytes are left out at each end.
	 */
	public Vector parsePacket(byte[] resPb, int startShift){ // return null if it is not SNS 
		
		if (resPb[3] != 0x20)
			return null;
		
		theResult.clear();
		int i=startShift;
		while  (i < resPb.length - startShift){
		  if (resPb[i] >= CHAR_MARKER && resPb[i] < UCHAR_MARKER){
			  int shift = resPb[i] & 0x07;
			  i += shift + 1;
			  continue;
		  }else if (resPb[i] == UCHAR_MARKER){
			  i += UCHAR_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == SHORT_MARKER){
			  i += SHORT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == USHORT_MARKER){
			  i += USHORT_SHIFT + 1;
			  continue; 
		  }else if (resPb[i] == INT_MARKER){
			  i += INT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == UINT_MARKER){
			  i += UINT_SHIFT + 1;
			  continue;
		  }else if (resPb[i] == FLOAT_MARKER){
			    byte[] aNew = new byte[FLOAT_SHIFT];
			    System.arraycopy(resPb,i+1,aNew,0,aNew.length);
			    FileLog.debug( "Shift  " + FLOAT_SHIFT + " value " + HexDump.tohex(aNew)  + " float" + ObdCommand.byteArrayTofloat(aNew));
			    i += FLOAT_SHIFT + 1;
			    theResult.add(ObdCommand.byteArrayTofloat(aNew));
			    continue;
		  }else if (resPb[i] == BIGUINT_MARKER){
				  i += BIGUINT_SHIFT + 1;
			      continue;
		  }else if (resPb[i] >= UCHARBX_MARKER && resPb[i] < UCHARBX_MARKER + 0x10){
			  int shift = resPb[i] & 0x07;
			  i += shift + 1;
			  continue;
		  }
		  else
			  i ++;
		}
		return theResult;
	}
	
	

	/**
	 * Uses the same byte-3 test as the two-argument parsePacket; an array shorter than four bytes
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isSNSPacket(byte[] drInforeturn) {
		
			if (drInforeturn[3] != 0x20)
				return false;
			else
				return true;
	}

}
