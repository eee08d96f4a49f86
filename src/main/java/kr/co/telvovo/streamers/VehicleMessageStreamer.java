package kr.co.telvovo.streamers;

import kr.co.telvovo.service.VehicleMessage;

/**
 * Turns a byte stream from a vehicle interface into messages, and messages into bytes to send.
 */
public abstract class VehicleMessageStreamer {

	/**
	 * Returns the next whole message received so far, or null if there is none yet.
	 */
	public abstract VehicleMessage parseNextMessage();

	public abstract byte[] serializeForStream(VehicleMessage message) throws SerializationException;

	/**
	 * Called with the bytes read from the interface. Subclasses keep them for parseNextMessage.
	 */
	public void receive(byte[] buffer, int length) {
	}
}
