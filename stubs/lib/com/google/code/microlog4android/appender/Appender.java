/*
 * Part of a small working replacement of microlog4android: base of the appenders. Formats each message with
 * its PatternFormatter and hands the line to the subclass; opens itself on first use.
 */
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

import java.io.IOException;

public abstract class Appender {

	private PatternFormatter formatter = new PatternFormatter();
	private boolean opened;

	public void setFormatter(PatternFormatter formatter) {
		this.formatter = formatter;
	}

	public void open() throws IOException {
		opened = true;
	}

	public synchronized void doLog(String name, long time, Level level, Object message) {
		try {
			if (!opened)
				open();
			write(formatter.format(name, time, level, message));
		} catch (IOException e) {
			System.err.println(getClass().getSimpleName() + ": " + e);
		}
	}

	protected abstract void write(String line) throws IOException;
}
