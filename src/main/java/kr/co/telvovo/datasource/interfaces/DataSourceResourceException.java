package kr.co.telvovo.datasource.interfaces;

/**
 * A resource a data source needs is missing on this phone, such as the Bluetooth adapter. It is
 * not a DataSourceException: VehicleService catches the two separately.
 */
public class DataSourceResourceException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataSourceResourceException(String message) {
		super(message);
	}
}
