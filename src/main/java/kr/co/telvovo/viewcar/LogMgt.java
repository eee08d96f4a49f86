/*
 * Static logging facade that writes each message to Android logcat and to a shared
 * microlog4android logger. On first use that logger is set up once: in code with a file appender
 * at DEBUG, or from the property configurator when an Activity has been supplied. Passing a
 * different Activity clears the setup flag, so setup runs again on the next call. Every call also
 * feeds a counter that periodically rolls an oversized log file over to one backup. A network
 * datagram appender can be added and removed at run time.
 */
package kr.co.telvovo.viewcar;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.DatagramAppender;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.google.code.microlog4android.format.PatternFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

public class LogMgt {

	
	/**
	 * 20 × 1024 × 1024 = 20971520 bytes; a log file larger than this is moved to the backup name.
	 */
	static final int LIMIT_FILE_SIZE = 20971520;
	static boolean prpoerties_setting = false;
	static Activity mainApplication = null;
	/**
	 * True once setup has run; the Activity overloads reset it when given an Activity other than
	 * the stored one.
	 */
	static boolean setting = false;
	/**
	 * The file and datagram appenders share one formatter object, each setting the same pattern on
	 * it.
	 */
	static FileAppender appender = new FileAppender();
	static DatagramAppender nwappender = null;
	static final Logger basiclogger = LoggerFactory.getLogger();	
	
	static PatternFormatter pattern = new PatternFormatter();
	/**
	 * Counts fileCheck calls so the disk check runs only on every hundredth call.
	 */
	static int nFileCheckCount = 0;
	
	static void init_properties(Activity app) {
		 // loadConfig only reads and prints the properties; the configurator then does the real
		 // setup using mainApplication.
		 loadConfig(mainApplication);
		 PropertyConfigurator.getConfigurator(mainApplication).configure();
			
	}
	public static void setDatagramAppender() {
		// Only the first call builds, opens and adds the appender; if opening fails, the exception
		// is printed and the appender is still added.
		if (nwappender == null) {
			nwappender = new DatagramAppender();
			nwappender.setIP("203.0.113.10");
			nwappender.setPort(11818);
			pattern.setPattern("[%d]:[%P] %c - %m %T");
	    	nwappender.setFormatter(pattern);
	    	
	    	try {
	    		nwappender.open();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    	basiclogger.addAppender(nwappender);
		} 
	}
	
	public static void resetDatagramAppender() {
		basiclogger.removeAppender(nwappender);
	}
	static void init_coding() {
		pattern.setPattern("[%d]:[%P] %c - %m %T");
    	appender.setFormatter(pattern);
    	appender.setFileName("viewcar_log.txt");
    	appender.setAppend(true);
    	// Used when no Activity has been given: messages at DEBUG and above go to this file.
    	basiclogger.addAppender(appender);
		
    	basiclogger.setLevel(Level.DEBUG);
		
	}
	
	public static void delete() {
		// File.delete returns false without throwing when a file is missing, so calling this with
		// no logs present is harmless.
		File backupfile = new File("/mnt/sdcard/viewcar_log.txt_1");
		File srcFile = new File("/mnt/sdcard/viewcar_log.txt");
		
		// Files are removed immediately by this call.
		backupfile.delete();
		srcFile.delete();
	}
	
	static void fileCheck() {
		// Example: counts 0, 100 and 200 run the check while 1 to 99 skip it; the count starts at
		// 0, so the very first log call checks.
		if (nFileCheckCount % 100 == 0 ) {
			File backupfile = new File("/mnt/sdcard/viewcar_log.txt_1");
			File srcFile = new File("/mnt/sdcard/viewcar_log.txt");
			
			// Only one backup is kept: any older backup is deleted and the current file is renamed
			// over it.
			if (srcFile.exists() && srcFile.length() > LIMIT_FILE_SIZE) {
				if (backupfile.exists()) {
					backupfile.delete();
				}
				srcFile.renameTo(backupfile);
			}
			
			
		}
		nFileCheckCount++;
	}
	/**
	 * Called at the start of every logging method, so whichever one runs first triggers setup.
	 */
	static void init() {
		
		fileCheck();
		if (setting == false) { 
			fileCheck();
			
				if (mainApplication == null) {
					init_coding();
				} else {
					init_properties(mainApplication);
				}
				
				setting = true;
		}
	}
	
	public static void debug(String tag, String msg) {
		init();
		  // The file line gets the tag and the current Date in front, while logcat gets the plain
		  // message.
		  basiclogger.debug(tag+ " " + new Date() + " "  +msg); 
		  Log.d(tag, msg);
	}
	
	public static void debug(String msg) {
		String tag = "";
		init();
		  basiclogger.debug(tag+ " " + new Date() + " "  +msg); 
		  Log.d(tag, msg);
	}


	/**
	 * The Logger overloads still run the shared setup but write to the given logger instead of the
	 * shared one.
	 */
	public static void debug(String tag, String msg, Logger logger) {
		init();
		 
		  Log.d(tag, msg);
			logger.debug(tag + " " + msg);
	}
	
	public static void debug(String tag, String msg, Activity app) {
		// Passing a different Activity, including null after one was stored, clears setting so
		// init reconfigures from it.
		if (app != mainApplication)
			setting = false;
		mainApplication = app;
		init();
	  Log.d(tag, msg);
		  basiclogger.debug(tag + msg); 
	}
	
	public static void info(String tag, String msg) {
		init();
	  Log.d(tag, msg);
		  basiclogger.info(tag + msg); 
	}
	
	public static void info(String msg) {
		String tag="";
		init();
	  Log.d(tag, msg);
		  basiclogger.info(tag + msg); 
	}

	public static void info(String tag, String msg, Logger logger) {
		// The Logger and Activity info overloads prefix "STG" instead of the tag.
		init();
	  Log.i(tag, msg);
		  logger.info("STG " + msg);
	}
	
	public static void info(String tag, String msg, Activity app) {
		if (app != mainApplication)
			setting = false;
		mainApplication = app;
		init();
	  Log.i(tag, msg);
		  basiclogger.info("STG " + msg); 
	}

// Error
	public static void error(String tag, String msg) {
		
		init();
	  Log.e(tag, msg);
		  basiclogger.error(tag+ msg); 
	}
	
	public static void error(String msg) {
		String tag = "";
		init();
	  Log.e(tag, msg);
		  basiclogger.error(tag + msg); 
	}
	
	/**
	 * Only the exception's localized message is appended, with no separator and no stack trace; ex
	 * must not be null.
	 */
	public static void error(String msg, Exception ex) {
		String tag = "";
		init();
	  Log.e(tag, msg);
		  basiclogger.error(tag + msg + ex.getLocalizedMessage()); 
	}
	
	public static void warn(String msg) {
		String tag = "";
		init();
	  Log.e(tag, msg);
		  basiclogger.warn(tag + msg); 
	}

/////////////////////////////////////////////////////////////
	public static void error(String tag, String msg, Logger logger) {
		init();
	  Log.e(tag, msg);
		  logger.error(tag + msg);
	}
	
	public static void error(String tag, String msg, Activity app) {
		if (app != mainApplication)
			setting = false;
		mainApplication = app;
		init();
	  Log.e(tag, msg);
		  basiclogger.error(tag + msg); 
	}
	
	 /**
	  * The stream is closed in finally so it is released even when loading fails; the loaded
	  * Properties are only printed and then dropped.
	  */
	 private static void loadConfig(Activity me) {
		 Resources resources = me.getResources();
		 AssetManager assetManager = resources.getAssets();
		  
          // Read from the /assets directory
          InputStream inputStream = null;
          try {
                  inputStream = assetManager.open("microlog.properties");
                  Properties properties = new Properties();
                  properties.load(inputStream);
                  System.out.println("The properties are now loaded");
                  System.out.println("properties: " + properties);
          } catch (IOException e) {
                  System.err.println("Failed to open microlog property file");
                  e.printStackTrace();
          } finally {
                  if (inputStream != null) {
                          try {
                                  inputStream.close();
                          } catch (IOException e) {
                                  e.printStackTrace();
                          }
                  }
          }
  }
	

}
