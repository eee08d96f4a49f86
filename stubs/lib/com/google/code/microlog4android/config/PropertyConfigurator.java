/*
 * A small working replacement of microlog4android's PropertyConfigurator: configures the root logger from
 * assets/microlog.properties when that file exists. Keys: microlog.level (DEBUG, INFO, WARN, ERROR),
 * microlog.appender (a list naming FileAppender), microlog.appender.FileAppender.File,
 * microlog.formatter.PatternFormatter.pattern. A new configure() replaces the appenders of the last one.
 */
package com.google.code.microlog4android.config;

import android.content.Context;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.format.PatternFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertyConfigurator {

	private static final List<Appender> configured = new ArrayList<Appender>();

	private final Context context;

	private PropertyConfigurator(Context context) {
		this.context = context;
	}

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator(context);
	}

	public void configure() {
		Properties p = new Properties();
		try {
			InputStream in = context.getAssets().open("microlog.properties");
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return;
		}
		Logger root = LoggerFactory.getLogger();
		synchronized (configured) {
			for (Appender a : configured)
				root.removeAppender(a);
			configured.clear();
			if (p.getProperty("microlog.level") != null)
				root.setLevel(Level.valueOf(p.getProperty("microlog.level").trim()));
			// Only FileAppender is built from the microlog.appender list; any other appender the
			// list names, such as LogCatAppender, is ignored in this stub, while microlog4android
			// creates it.
			if (p.getProperty("microlog.appender", "").contains("FileAppender")) {
				FileAppender file = new FileAppender();
				file.setFileName(p.getProperty("microlog.appender.FileAppender.File", "microlog.txt").trim());
				file.setAppend(true);
				if (p.getProperty("microlog.formatter.PatternFormatter.pattern") != null) {
					PatternFormatter f = new PatternFormatter();
					f.setPattern(p.getProperty("microlog.formatter.PatternFormatter.pattern"));
					file.setFormatter(f);
				}
				configured.add(file);
				root.addAppender(file);
			}
		}
	}
}
