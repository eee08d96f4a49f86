/*
 * A Parcelable message whose entire payload is the bytes in mBuffer. The bytes are written to a
 * Parcel as one byte array and read back by appending that array to a new buffer.
 */
package kr.co.telvovo.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VehicleMessage implements Parcelable{
	public ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
	public void timestamp(){
		
	}
	public VehicleMessage(){
	}
	
	public VehicleMessage(Long stamp){
		
	}
	public void untimestamp(){
		
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// toByteArray copies the buffer, so later writes to mBuffer do not change what was
		// parcelled.
		dest.writeByteArray(mBuffer.toByteArray());
		
	}
	public void readFromParcel(Parcel source){
		byte [] bREturn = source.createByteArray();
		// A null array leaves the buffer empty. Because the read appends, reading twice into one
		// object joins both payloads.
		if (bREturn == null) {
			return;
		}
		try {
			mBuffer.write(bREturn);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static final Parcelable.Creator<VehicleMessage> CREATOR = new Parcelable.Creator<VehicleMessage>(){

		@Override
		public VehicleMessage createFromParcel(Parcel source) {
			return new VehicleMessage(source);
		}

		@Override
		public VehicleMessage[] newArray(int size) {
			return null;
		}
		
	};
	
	private VehicleMessage(Parcel in){readFromParcel(in);}
}
