/*
 * Builds and holds one APILogger per APILogGroups entry, all writing to one rotating log file. The
 * first getLogger call, or an explicit initialize with a handler and properties, does the setup.
 * It creates a console logger for the manager's own status messages, configures the file handler,
 * turns on the shared error logger and starts the group loggers with their ON or OFF settings.
 * Settings come from a properties file found relative to user.dir; if that file is missing, a
 * default one is written with every group off. Afterwards getLoggingState and updateLogging report
 * and change each group's trace flag by name.
 */
package com.syrerio.dsm.adminapi.logging;

import com.ibm.tsm.log.ConsoleFormatter;
import com.ibm.tsm.log.ConsoleHandler;
import com.ibm.tsm.log.FileHandler;
import com.ibm.tsm.log.Formatter;
import com.ibm.tsm.log.Level;
import com.ibm.tsm.log.PDLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class APILoggingManager {
	/**
	 * Keyed by each group's logger name; getLogger, getLoggingState and updateLogging synchronize
	 * on the class while using it.
	 */
	private static HashMap<String, APILogger> loggers = new HashMap<String, APILogger>();
	/**
	 * Stays null when no config file was found, in which case every group logger starts with
	 * tracing off.
	 */
	private static Properties props;
	private static String logConfig = getLogConfig();
	private static String homeDirectory = getHomeDirectory();
	/**
	 * Static initializers run in textual order, so homeDirectory is already set when this path is
	 * built.
	 */
	private static String logFile = homeDirectory + File.separator + "tsm_api.log";
	private static PDLogger ffdcLogger = new PDLogger();
	private static PDLogger consLogger = new PDLogger();
	/**
	 * Null marks the manager as not yet initialized, and getLogger checks it to trigger initialize
	 * once.
	 */
	private static FileHandler fileHandler = null;
	private static int maxFiles = 8;
	/**
	 * This default holds unless MAX_LOG_FILE_SIZE in the config parses to something other than -1.
	 * It is also written into a newly created config file.
	 */
	private static int maxFileSize = 8192;
	private static final String PROP_MAX_FILES = "MAX_LOG_FILES";
	private static final String PROP_MAX_FILES_DESC = "The maximum number of log files to be created or used.";
	private static final String PROP_MAX_FILESIZE = "MAX_LOG_FILE_SIZE";
	private static final String PROP_MAX_FILESIZE_DESC = "The maximum size of each log file (in kilobytes).";

	protected static synchronized APILogger getLogger(APILogGroups lc) {

		if (fileHandler == null) {
			initialize();
		}
		return loggers.get(lc.getLoggerName());
	}

	/**
	 * Lets a caller supply its own file handler and properties, skipping the config file; once the
	 * handler is non-null, getLogger will not run the file-based initialize.
	 */
	public static void initialize(FileHandler handler, Properties properties) {

		prepConsoleLogger();
		props = properties;
		fileHandler = handler;
		logText("initialize", "Preparing to start API loggers");
		ffdcLogger.addLogEventListener(fileHandler);
		ffdcLogger.setLogging(true);
		startLoggers();

	}

	/**
	 * Returns one map per registered logger with keys name, logging and desc; the order follows
	 * the HashMap and is not fixed.
	 */
	public static synchronized ArrayList<HashMap<String, Object>> getLoggingState() {

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

		for (Map.Entry<String, APILogger> entry : loggers.entrySet()) {

			HashMap<String, Object> item = new HashMap<String, Object>();
			String key = entry.getKey();
			APILogger logger = entry.getValue();

			item.put("name", key);
			item.put("logging", logger.isLogging());
			item.put("desc", APILogGroups.fromLoggerName(key).getDescription());

			items.add(item);
		}

		return items;
	}

	/**
	 * Names with no registered logger are ignored, and the result is true in every case.
	 */
	public static synchronized boolean updateLogging(boolean logging, String[] classes) {
		boolean worked = true;

		for (String klass : classes) {
			APILogger logger = loggers.get(klass);

			if (logger != null) {
				logger.setLogging(logging);
			}
		}
		return worked;
	}

	private static void initialize() {

		prepConsoleLogger();
		Formatter formatter = new Formatter();
		formatter.setDateFormat();
		formatter.setTimeFormat();
		logText("initialize", "Preparing to start loggers");
		// Must run before the handler is configured, because it may replace maxFiles and
		// maxFileSize and it sets props for startLoggers.
		load();
		fileHandler = new FileHandler();
		fileHandler.setFileName(logFile);
		fileHandler.setFormatter(formatter);
		fileHandler.setEncoding("UTF8");
		fileHandler.setAppending(true);
		fileHandler.setMaxFiles(maxFiles);
		fileHandler.setMaxFileSize(maxFileSize);
		ffdcLogger.addLogEventListener(fileHandler);
		ffdcLogger.setLogging(true);
		startLoggers();
	}

	private static void startLoggers() {
		boolean ok = true;

		for (APILogGroups type : APILogGroups.values()) {
			// Stops at the first group whose start fails; the map is then cleared, so getLogger
			// returns null for every group.
			if (!ok) {
				break;
			}
			ok = startLogger(type);
		} // end for

		if (ok) {
			logText("startLoggers", "API loggers started.");
		}
		else {
			loggers.clear();
		}
	}

	private static boolean startLogger(APILogGroups lc) {

		String loggerName = lc.getLoggerName();
		// Reuses an existing trace logger on restart, so APILogger wrappers already handed out see
		// the new settings.
		PDLogger pdLogger = loggers.containsKey(loggerName) ? loggers.get(loggerName).getLogger() : new PDLogger();
		boolean logging = false;
		boolean worked = false;

		if (pdLogger != null) {

			if (props != null) {
				Boolean value = getBooleanProperty(lc.getLoggerName());

				if (value != null) {
					// Only a property of ON or OFF changes this; a missing or invalid value leaves
					// the group off.
					logging = value;
				}
			}
			// Clearing listeners first keeps a restart from attaching the file handler twice.
			pdLogger.removeAllLogEventListeners();
			pdLogger.addLogEventListener(fileHandler);	
			pdLogger.setLevel(Level.DEBUG_MAX);
			pdLogger.setLogging(logging);		
			loggers.put(loggerName, new APILogger(ffdcLogger, pdLogger));
			worked = true;
		}
		return worked;
	}

	private static boolean load() {

		File file = new File(logConfig);
		boolean worked = false;

		if (file.exists()) {
			props = new Properties();

			try (InputStream in = new FileInputStream(logConfig)) {
				// If reading fails, the error is only logged to the console; props is already
				// non-null, so startLogger still consults it.
				props.load(in);
				getProperties();
				worked = true;
			} catch (Exception e) {
				consLogger.exception(Level.ERROR, "LoggingManager", "load", e);
			} // end catch
		} // end if
		else {
			logText("load", "File NOT found: " + file.getAbsolutePath());
			logText("load", "Creating default file: " + file.getAbsolutePath());
			createFile(file);
		}
		return worked;
	}

	private static void getProperties() {
		int iValue = getIntProperty(PROP_MAX_FILES);

		// -1 means missing or unparsable, so MAX_LOG_FILES=abc or MAX_LOG_FILES=-1 both keep the
		// default of 8.
		if (iValue != -1) {
			maxFiles = iValue;
		}

		iValue = getIntProperty(PROP_MAX_FILESIZE);

		if (iValue != -1) {
			maxFileSize = iValue;
		}
	}

	/**
	 * Returns TRUE for ON and FALSE for OFF in any letter case, and null otherwise so callers can
	 * keep their own default.
	 */
	private static Boolean getBooleanProperty(String key) {

		String value = props.getProperty(key);
		Boolean result = null;

		if (value == null) {
			logText("getProperties", "No property: " + key);
		}
		else if (value.equalsIgnoreCase("ON")) {
			result = new Boolean(true);
		}
		else if (value.equalsIgnoreCase("OFF")) {
			result = new Boolean(false);
		}
		else {
			logText("getProperties", "Invalid value (ON|OFF) for property: " + key);
		}
		return result;
	}

	private static int getIntProperty(String key) {

		String value = props.getProperty(key);
		int result = -1;

		if (value == null) {
			logText("getProperties", "No property: " + key);
		}
		else { // values are ints
			try {
				result = new Integer(value);
			} catch (NumberFormatException e) {
				logText("getProperties", "Invalid value for property: " + key);
			}
		}
		return result;
	}

	private static void prepConsoleLogger() {

		ConsoleFormatter consoleFormatter = new ConsoleFormatter();
		consoleFormatter.setDateFormat();
		consoleFormatter.setTimeFormat();
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setFormatter(consoleFormatter);
		consoleHandler.setAddLineSeparator(false);
		consLogger.addLogEventListener(consoleHandler);
		consLogger.setLogging(true);
	}

	private static void logText(String method, String text) {

		// consLogger is assigned after logConfig and homeDirectory during static initialization,
		// so this check guards any call made before then.
		if (consLogger != null) {
			consLogger.text(Level.INFO, "LoggingManager", method, text);
		}
	}

	private static void createFile(File file) {

		try (FileWriter fw = new FileWriter(file);
				BufferedWriter bw = new BufferedWriter(fw);
				PrintWriter out = new PrintWriter(bw)) {

			for (APILogGroups types : APILogGroups.values()) {
				// Each group gets an OFF entry under its description, followed by MAX_LOG_FILES=8
				// and MAX_LOG_FILE_SIZE=8192 when the defaults are unchanged.
				out.println("# " + types.getDescription() + " In this case logging is disabled.");
				out.println(types.getLoggerName() + "=OFF");
				out.println();
			}
			out.println();
			out.println("# " + PROP_MAX_FILES_DESC);
			out.println(PROP_MAX_FILES + '=' + maxFiles);
			out.println();
			out.println("# " + PROP_MAX_FILESIZE_DESC);
			out.println(PROP_MAX_FILESIZE + '=' + maxFileSize);

			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static String getHomeDirectory() {
		String dir = System.getProperty("user.dir");

		// For example, a user.dir of /srv/veProfile puts tsm_api.log in /srv/veProfile/logs; any
		// other directory is used as it is.
		if (dir.contains("veProfile")) {
			dir = dir + File.separator + "logs";
		}
		return dir;
	}

	private static String getLogConfig() {
		String dir = System.getProperty("user.dir");

		if (dir.contains("veProfile")) {
			// The same substring test as getHomeDirectory picks the config path, so /srv/veProfile
			// reads /srv/veProfile/tsmVmGUI/TsmApiLog.config while other directories read
			// TsmApiLog.config directly inside user.dir.
			dir = dir + File.separator + "tsmVmGUI" + File.separator + "TsmApiLog.config";
		}
		else {
			dir = dir + File.separator + "TsmApiLog.config";
		}

		return dir;
	}

}
