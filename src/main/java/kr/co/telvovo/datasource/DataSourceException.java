package kr.co.telvovo.datasource;

/**
 * A data source could not be set up, for example for an invalid device address.
 */
public class DataSourceException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataSourceException(String message) {
		super(message);
	}
}
