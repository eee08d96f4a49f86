package viewcar.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static file log of the protocol layer. Each line is appended to the same log file that LogMgt writes.
 */
public class FileLog {
	static final String LOG_FILE = "/mnt/sdcard/viewcar_log.txt";

	public static void debug(String msg) {
		write("DEBUG", msg);
	}

	public static void error(String msg) {
		write("ERROR", msg);
	}

	private static synchronized void write(String level, String msg) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		try (PrintWriter out = new PrintWriter(new FileWriter(LOG_FILE, true))) {
			out.println("[" + now + "]:[" + level + "] " + msg);
		} catch (IOException e) {
			// no storage: the line is dropped, as logging must not stop the protocol
		}
	}
}
