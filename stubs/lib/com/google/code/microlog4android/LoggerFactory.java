/* A small working replacement of microlog4android's LoggerFactory: hands out the one shared root logger. */
package com.google.code.microlog4android;

public class LoggerFactory {

	private static final Logger ROOT = new Logger("root");

	public static Logger getLogger() {
		return ROOT;
	}
}
