package kr.co.telvovo.datasource;

/**
 * A message could not be handed on, for example because the vehicle interface is not connected.
 */
public class DataSinkException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataSinkException(String message) {
		super(message);
	}

	public DataSinkException(String message, Throwable cause) {
		super(message, cause);
	}
}
