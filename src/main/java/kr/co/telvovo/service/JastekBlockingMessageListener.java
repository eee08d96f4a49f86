/*
 * Filters incoming vehicle messages so that only one matching the pending request's bytes under
 * ObdCommand.compareJastekCommand reaches the base listener's receive. Others are dropped, and
 * waitForResponse just delegates.
 */
package kr.co.telvovo.service;

import viewcar.protocol.ObdCommand;

public class JastekBlockingMessageListener extends BlockingMessageListener {

	public JastekBlockingMessageListener(VehicleMessage request) {
		super(request);
	}
	public void receive(VehicleMessage vm) {
		byte []  reqByte = mRequest.mBuffer.toByteArray();
		byte []  messByte = vm.mBuffer.toByteArray();
		// detect if vm is the response of mRequest
		
		if (ObdCommand.compareJastekCommand(reqByte, messByte)) {
			super.receive(vm);
		}
		
	}
	public VehicleMessage waitForResponse() {
		return super.waitForResponse();		
	}
	
}
