/*
 * Callbacks for monitor connection, disconnection, job results, and ECU connect and disconnect
 * events.
 */
package kr.co.telvovo.service.monitor;

import kr.co.telvovo.viewcar.jobs.JobResult;

public interface IVehicleMonitorListenter {

	public void onConnected();
	public void onDisconnected();
	
	public void OnJobResult(JobResult theRslt);

	public void OnECUConnected();

	public void OnECUDisConnected();

}
