/*
 * Builds an ID-to-description map from AbstractSensorIDProc's parallel tables, then wraps a sensor
 * ID and its raw value into an AbstractSensorIDProc.
 */
package viewcar.protocol.sensordata;

import java.util.HashMap;

public class SensorDataResolver {
	HashMap theSensorIDMap;

	public SensorDataResolver() {
		theSensorIDMap = new HashMap();
		
		for (int i = 0; i < AbstractSensorIDProc.sensor_id.length; i++){   
			// A duplicate ID keeps the later description, so 0x11200 maps to the text at index 17.
			// Unknown IDs get a null description.
			theSensorIDMap.put(AbstractSensorIDProc.sensor_id[i], AbstractSensorIDProc.sensor_desc[i]);
		}
	}

	public String getSensorDESC(int sensor_id) {
		return (String)theSensorIDMap.get(sensor_id);
	}

	public AbstractSensorIDProc getSensorIDProc(int sensor_id, byte[] value) {
		String desc = getSensorDESC(sensor_id);
		AbstractSensorIDProc proc = new AbstractSensorIDProc(sensor_id, desc, value);
			
		return proc;
	}
}
