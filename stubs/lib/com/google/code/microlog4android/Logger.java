/*
 * A small working replacement of microlog4android's Logger: passes each message at or above its level to all
 * its appenders.
 */
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offers no trace, fatal or Throwable-taking calls, unlike the library's Logger.
 */
public class Logger {

	private final String name;
	private final List<Appender> appenders = new CopyOnWriteArrayList<Appender>();
	private volatile Level level = Level.DEBUG;

	Logger(String name) {
		this.name = name;
	}

	public void addAppender(Appender appender) {
		if (!appenders.contains(appender))
			appenders.add(appender);
	}

	public void removeAppender(Appender appender) {
		appenders.remove(appender);
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public void debug(Object message) {
		log(Level.DEBUG, message);
	}

	public void info(Object message) {
		log(Level.INFO, message);
	}

	public void warn(Object message) {
		log(Level.WARN, message);
	}

	public void error(Object message) {
		log(Level.ERROR, message);
	}

	private void log(Level at, Object message) {
		if (at.compareTo(level) < 0)
			return;
		long time = System.currentTimeMillis();
		for (Appender a : appenders)
			a.doLog(name, time, at, message);
	}
}
