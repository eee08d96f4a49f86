/*
 * Splits a byte record into up to six fixed 25-byte text fields and turns each into a readable
 * string. parsePacket copies each slice into its field buffer, runs it through bytesResolver and
 * joins the results with commas. bytesResolver drops control and space bytes, renders the rest as
 * hex, and decodes that hex through URLDecoder as EUC_KR text. The field buffers are reused across
 * calls.
 */
package viewcar.protocol.db;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import viewcar.util.FileLog;
import viewcar.util.HexDump;

public class DBResolver {
	// 25 자리
	byte[] Maker = new byte[25];
	// 25 자리
	byte[] Model0 = new byte[25];
	// 25 자리
	byte[] Model1 = new byte[25];
	// 25 자리
	byte[] Model2 = new byte[25];
	// 25 자리
	byte[] Reserved0 = new byte[25];
	// 25 자리
	byte[] Reserved1 = new byte[25];

	/**
	 * A field is taken only when more than 25 bytes remain from index. So 50 bytes yield one
	 * field, and 60 bytes yield two with a trailing comma. All six fields, with no trailing comma,
	 * need at least 151 bytes.
	 */
	public String parsePacket(byte[] b) {
		int index = 0;
		String ori;
		String result = "";
		if (b.length > 25) {
			System.arraycopy(b, index, Maker, 0, 25);
			ori = bytesResolver(Maker);
			result += (ori) + ",";
			FileLog.debug("Maker  " + new String(ori));
			index += 25;
		}
		if (b.length > index + 25) {
			System.arraycopy(b, index, Model0, 0, 25);
			ori = bytesResolver(Model0);
			result += (ori) + ",";
			FileLog.debug("Model0  " + ori);
			index += 25;
		}
		if (b.length > index + 25) {
			System.arraycopy(b, index, Model1, 0, 25);
			ori = bytesResolver(Model1);
			result += (ori) + ",";
			FileLog.debug("Model1  " + ori);
			index += 25;
		}
		if (b.length > index + 25) {
			System.arraycopy(b, index, Model2, 0, 25);
			ori = bytesResolver(Model2);
			result += (ori) + ",";
			FileLog.debug("Model2  " + ori);
			index += 25;
		}
		if (b.length > index + 25) {
			System.arraycopy(b, index, Reserved0, 0, 25);
			ori = bytesResolver(Reserved0);
			result += (ori) + ",";
			FileLog.debug("Reserved0  " + ori);
			index += 25;
		}
		if (b.length > index + 25) {
			System.arraycopy(b, index, Reserved1, 0, 25);
			ori = bytesResolver(Reserved1);
			result += (ori);
			FileLog.debug("Reserved1  " + ori);
		}
		return result;
	}

	public String bytesResolver(byte[] b) {
		String sResult;

		int j = 0;
		byte[] tmp = new byte[b.length];
		
		for (int i = 0; i < b.length; i++) {
			// Keeps bytes above 32 and negative bytes (0x80 to 0xFF unsigned), dropping zeros,
			// control bytes and space. Kept bytes are packed at the front, and the tail of tmp
			// stays zero.
			if(  b[i] > 32 || b[i] < 0 ) {
				tmp[j++] = b[i];
			}
		}

		sResult = HexDump.tohex(tmp);
		FileLog.debug("sResult  " + sResult);

		// hex값을 알파벳으로 치환
		String[] arrStr = sResult.split(" |00");
		// Splitting on a space or on the text 00 removes separators and the zero tail before the
		// pieces are rebuilt.
		sResult = "";

		// Each piece gets a % prefix so URLDecoder reads it as an escaped byte and then decodes
		// the bytes as EUC_KR.
		for (int i = 0; i < arrStr.length; i++) {
			sResult += "%";
			sResult += arrStr[i];
		}

		// If EUC_KR is not supported, the stack trace is printed and the undecoded percent string
		// is returned.
		try {
			sResult = URLDecoder.decode(sResult, "EUC_KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sResult;
	}
}
