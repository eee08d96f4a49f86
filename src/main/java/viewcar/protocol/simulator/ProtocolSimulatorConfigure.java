/*
 * Hands out one lazily created shared instance whose simulator flag starts false; nothing in this
 * class changes that flag.
 */
package viewcar.protocol.simulator;

public class ProtocolSimulatorConfigure {

	static ProtocolSimulatorConfigure instance;
	boolean bSimulatorMode = false;
	
	public static ProtocolSimulatorConfigure getInstance(){
		if (instance == null)
			instance = new ProtocolSimulatorConfigure();
		return instance;
	}
	
	public boolean isSimulatorMode() {
		return bSimulatorMode;
	}
	
	
}
