package kr.co.telvovo.datasource;

import kr.co.telvovo.service.VehicleMessage;

/**
 * Receives what a vehicle data source reports: each message read from the vehicle interface, and
 * each connect and disconnect. Called on the source's own threads.
 */
public interface SourceCallback {
	public void receive(VehicleMessage message);

	public void sourceConnected(BaseVehicleDataSource source);

	public void sourceDisconnected(BaseVehicleDataSource source);
}
