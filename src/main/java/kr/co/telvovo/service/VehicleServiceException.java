package kr.co.telvovo.service;

/**
 * Indicates an exception has occurred with the Vehicle service.
 */
@SuppressWarnings("serial")
public class VehicleServiceException extends Exception {

	/**
	 * Create a new {@link VehicleServiceException}
	 * @param message a {@link String} containing further details about the error
	 */
	public VehicleServiceException(String message) {
		// The message is the only detail carried, and no cause is chained.
		super(message);
	}

}
