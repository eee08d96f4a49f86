/*
 * Relays a subclass's messages and connect and disconnect events to the callback given at
 * construction; with a null callback every report is dropped.
 */
package kr.co.telvovo.datasource;

import kr.co.telvovo.service.VehicleMessage;

/**
 * A source of vehicle messages that reports to one SourceCallback.
 */
public abstract class BaseVehicleDataSource {
	private SourceCallback mCallback;

	public BaseVehicleDataSource(SourceCallback callback) {
		mCallback = callback;
	}

	protected void handleMessage(VehicleMessage message) {
		if (mCallback != null) {
			mCallback.receive(message);
		}
	}

	protected void connected() {
		if (mCallback != null) {
			// Passes this source, so a callback serving several sources can tell which one
			// connected.
			mCallback.sourceConnected(this);
		}
	}

	protected void disconnected() {
		if (mCallback != null) {
			mCallback.sourceDisconnected(this);
		}
	}

	public abstract boolean isConnected();

	public abstract void stop();
}
