/*
 * Collects received bytes in an internal buffer and cuts VehicleMessages out of it, each starting
 * at a 0x02 byte. receive appends the bytes, and parseNextMessage scans a copy of the buffer,
 * skipping bytes until 0x02. It then asks getJPacketSize for a length and, if that length is
 * available, lets readJPacketToEnd build the message. After a success the unread bytes replace the
 * buffer. After a failure the buffer is kept whole, so the same bytes are scanned again on the
 * next call. serializeForStream returns a message's stored bytes unchanged.
 */
package kr.co.telvovo.streamers;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.telvovo.service.VehicleMessage;

import org.apache.commons.io.IOUtils;

/**
 * Streamer for handling the Jastek binary packet format.
 */
public class JastekBinaryStreamer extends VehicleMessageStreamer {

	private static String TAG = "BinaryStreamer";
	/**
	 * Holds every received byte not yet consumed by a parsed message; it is replaced, not trimmed,
	 * when a message is taken out.
	 */
	private ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
	
	public JastekBinaryStreamer(){
		super();
		
	}
	
	@Override
	public VehicleMessage parseNextMessage() {
		InputStream theStream = new ByteArrayInputStream(this.mBuffer.toByteArray());
		int orgSize = this.mBuffer.size();
		VehicleMessage protoMessage =null;
		int firstByte = 0xFF;
		try{
			
			while(null == protoMessage){
				firstByte = theStream.read(); 
				// After each read, orgSize equals the bytes still unread, so after the 0x02 it is
				// the room left for the packet.
				orgSize--;
					
				if(-1 == firstByte){ //end of stream
					protoMessage = null;
					break;
				}
			
				if(0x02 == firstByte) {
					int nReadSize = getJPacketSize((byte)0x02, theStream);
					// Example: buffer 05 02 41 0D skips 05, reads 02 leaving orgSize 2, and the
					// size is 2 because 0D is present, so the message becomes 02 41 0D.
					if(nReadSize >0 && orgSize >= nReadSize) {
						protoMessage = readJPacketToEnd((byte)0x02, theStream, nReadSize);						
						continue;						
					}
					// incomplete packet: keep the buffer and wait for more data
					break;
				}
				
			}
		if(null != protoMessage){			
			this.mBuffer = new ByteArrayOutputStream();		
			try {
				IOUtils.copy(theStream, this.mBuffer);//put the leftovers in the buffer.
			} catch (IOException e) {
				Log.e(TAG,"Unexpected error copying buffers");
			}
		}

		}catch(IOException e){

			Log.e(TAG,"Unexpected errror copying buffers");
		}

		return protoMessage;
	}
	
	/*
	 * ret :: j packet size
	 */
	int getJPacketSize(byte type, InputStream stream) throws IOException {
		int nRetVal =0;
		// ByteArrayInputStream.available is the exact count of unread bytes, and mark/reset return
		// the stream to just after the 0x02.
		int orgSize = stream.available();
		boolean isBroken = false;
		int nChar;
		stream.mark(orgSize);
		while(orgSize >0) {
			nChar = stream.read();
			orgSize--;
			if(0x0D == nChar) {
				isBroken = true;			
			}			
			nRetVal++;
		}
		stream.reset();
		// The result counts every remaining byte, not the position of 0x0D, but it is zero when no
		// 0x0D is among them.
		if(!isBroken)  {
			 nRetVal =0;
		}
		return nRetVal;
	}

	VehicleMessage readJPacketToEnd(byte type, InputStream stream, int nReadSize) throws IOException{
		VehicleMessage jstekMessage = new VehicleMessage();
		byte [] temp = new byte[nReadSize];
		stream.read(temp);		
		// The 0x02 already consumed by the caller is written back first, so the message holds the
		// whole packet.
		jstekMessage.mBuffer.write(type);
		jstekMessage.mBuffer.write(temp);
		return jstekMessage;
	}

	@Override
	public byte[] serializeForStream(VehicleMessage m) throws SerializationException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		return m.mBuffer.toByteArray();
	}

	@Override
	public void receive(byte[] buffer, int readBytes) {
		super.receive(buffer, readBytes);
		this.mBuffer.write(buffer, 0, readBytes);
	}
}
