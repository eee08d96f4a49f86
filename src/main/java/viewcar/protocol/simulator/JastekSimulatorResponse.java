/*
 * Builds a simulated reply frame with a seven-byte header, then the encoded body, a one-byte
 * checksum and a 0x0D terminator. The header holds 0x02, the source byte, the command's target,
 * the two command bytes, and the payload length in big-endian order.
 */
package viewcar.protocol.simulator;

import viewcar.protocol.ObdCommand;

public class JastekSimulatorResponse {
	
	public byte[] makeSimulatorRespone(ObdCommand cmd, byte source, byte[] responesPayload){
		
		byte[] bReturnHeader = new byte[7];		
		// The header carries the raw payload length, not the length after encoding.
		short length = (short) responesPayload.length;
		bReturnHeader[0] = 0x02;
		bReturnHeader[1] = source;
		bReturnHeader[2] = cmd.target;
		bReturnHeader[3] = cmd.cmd[0];
		bReturnHeader[4] = cmd.cmd[1];
		bReturnHeader[5] = (byte) (length >> 8);
		bReturnHeader[6] = (byte) length;
		
		byte[] resoponseAdterEnc = ObdCommand.bodyEncodingforJastek(responesPayload);
		
		// Both sums wrap as bytes, so only the low eight bits survive; for example, a header sum
		// of 0xF0 plus a body sum of 0x20 gives the checksum 0x10.
		byte headerCalcCS = 0;
		byte bodyCalcCS = 0;
		
		for (int i=0; i<7; i++){
			headerCalcCS += (byte) ((bReturnHeader[i]) & 0xff);
		}
		
		// The checksum covers the payload before encoding, although the frame carries the encoded
		// bytes.
		for (int i=0 ; i<responesPayload.length; i++){
			bodyCalcCS += (byte) ((responesPayload[i]) & 0xff);
		}
		
		// Sized for the header, the encoded body, and two trailing bytes for the checksum and the
		// terminator.
		byte[] bReturnTotal = new byte[7 + resoponseAdterEnc.length + 2];
			
		System.arraycopy(bReturnHeader,0,bReturnTotal,0, 7);
		System.arraycopy(resoponseAdterEnc,0,bReturnTotal,7, resoponseAdterEnc.length);
		byte toalCalcCS = (byte) (headerCalcCS + bodyCalcCS);
		bReturnTotal[resoponseAdterEnc.length + 7] = toalCalcCS;
		bReturnTotal[resoponseAdterEnc.length + 8] = 0x0D;
		
	
		
		return bReturnTotal;
		
		
	}

}
