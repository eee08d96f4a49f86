/*
 * Callback handed every VehicleMessage a sink propagates.
 */
package kr.co.telvovo.vi.job;

import kr.co.telvovo.service.VehicleMessage;

public interface VIVMessageListener {
	public void receive(VehicleMessage message);
}
