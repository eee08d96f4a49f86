/* A small working replacement of microlog4android's Level: log priorities, lowest first. */
package com.google.code.microlog4android;

public enum Level {
	DEBUG, INFO, WARN, ERROR
}
