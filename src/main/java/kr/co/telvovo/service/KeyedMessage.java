/*
 * A vehicle message that carries an integer key, decoded from the first four bytes of its buffer
 * by ObdCommand.byteArrayToInt.
 */
package kr.co.telvovo.service;

import viewcar.protocol.ObdCommand;

public class KeyedMessage extends VehicleMessage {
	private int mKey;
	public KeyedMessage() {
		
	}
	
	public KeyedMessage(Long ts) {
		super(ts);
	}
	
	/**
	 * The buffer must hold more than four bytes; a buffer of exactly four gives no key, and the
	 * key stays 0. The buffer object is shared with theVM by reference, not copied.
	 */
	public KeyedMessage(VehicleMessage theVM) {
		boolean canConverWithKey = false;
		byte [] keyBytes = new byte[4];
		canConverWithKey = theVM.mBuffer != null;
		canConverWithKey = canConverWithKey && theVM.mBuffer.size() > 4;
		if (canConverWithKey) {
			theVM.mBuffer.toByteArray();
			System.arraycopy(theVM.mBuffer.toByteArray(), 0, keyBytes, 0, 4);
			int key = ObdCommand.byteArrayToInt(keyBytes);
			setKey(key);
		}
		this.mBuffer = theVM.mBuffer;
	}
	
	public int getKey() {
		return this.mKey;
	}
	
	protected void setKey(int key) {
		this.mKey = key;
	}

}
