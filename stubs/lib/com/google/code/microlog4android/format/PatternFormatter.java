/*
 * A small working replacement of microlog4android's PatternFormatter: %d date, %P priority, %c logger name,
 * %m message, %T thread name, %% a percent sign; all other text is copied as it is.
 */
package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PatternFormatter {

	private String pattern = "%d [%P] %c - %m";

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String format(String name, long time, Level level, Object message) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			if (ch != '%' || i + 1 == pattern.length()) {
				sb.append(ch);
				continue;
			}
			char conv = pattern.charAt(++i);
			switch (conv) {
			case 'd':
				sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)));
				break;
			case 'P':
				sb.append(level);
				break;
			case 'c':
				sb.append(name);
				break;
			case 'm':
				sb.append(message);
				break;
			case 'T':
				sb.append(Thread.currentThread().getName());
				break;
			case '%':
				sb.append('%');
				break;
			default:
				sb.append('%').append(conv);
			}
		}
		return sb.toString();
	}
}
