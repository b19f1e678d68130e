/*
 * Wraps a pair of loggers: one writes error and exception records at ERROR with no flag check, and
 * the other writes DEBUG_MAX trace records only while its logging flag is on. APILoggingManager
 * builds the instances, shares a single error logger across all groups, and through the static
 * getLogger hands callers the instance for a group. Primitive return values are boxed, or turned
 * into text in the short case, so callers can log any result type through an exit call.
 */
package com.syrerio.dsm.adminapi.logging;

import com.ibm.tsm.log.Level;
import com.ibm.tsm.log.PDLogger;

public class APILogger {
	/**
	 * Per-group trace logger; isLogging and setLogging read and change its flag, so toggling one
	 * group leaves the others untouched.
	 */
	private PDLogger pdLogger;
	/**
	 * All groups share this logger. The manager turns it on at initialization, and these wrapper
	 * methods never check its flag.
	 */
	private PDLogger ffdcLogger;

	public APILogger(PDLogger ffdc, PDLogger work) {
		ffdcLogger = ffdc;
		pdLogger = work;
	}

	/**
	 * Exposes the trace logger so APILoggingManager can reuse and reconfigure it when loggers are
	 * restarted.
	 */
	public PDLogger getLogger() {
		return pdLogger;
	}

	public static APILogger getLogger(APILogGroups lc) {
		// Returns null when the manager has no logger registered under the group's name, for
		// example after a failed start cleared its map.
		return APILoggingManager.getLogger(lc);
	}
	
	// ffdc logging convenience methods
	/////////
	public void logFFDC(String className, String method, String message) {
		ffdcLogger.text(Level.ERROR, className, method, message);
	}

	public void logFFDC(Object klass, String method, String message) {
		ffdcLogger.text(Level.ERROR, klass, method, message);
	}

	public void logFFDC(String className, String method, String message, Object... args) {
		ffdcLogger.text(Level.ERROR, className, method, message, args);
	}

	public void logFFDC(Object klass, String method, String message, Object... args) {
		ffdcLogger.text(Level.ERROR, klass, method, message, args);
	}

	
	public void logException(String className, String method, Throwable thrown) {
		ffdcLogger.exception(Level.ERROR, className, method, thrown);
	}

	public void logException(Object klass, String method, Throwable thrown) {
		ffdcLogger.exception(Level.ERROR, klass, method, thrown);
	}
	
	//////
	// regular logging methods
	/////

	public void text(String className, String method, String text) {
		// Checking the flag first skips the call entirely while tracing is off.
		if (pdLogger.isLogging()) {
			pdLogger.text(Level.DEBUG_MAX, className, method, text);
		}
	}

	public void text(Object klass, String method, String text) {
		if (pdLogger.isLogging()) {
			pdLogger.text(Level.DEBUG_MAX, klass, method, text);
		}
	}

	public void text(String className, String method, String text, Object... inserts) {
		if (pdLogger.isLogging()) {
			pdLogger.text(Level.DEBUG_MAX, className, method, text, inserts);
		}
	}

	public void entry(String className, String method) {
		if (pdLogger.isLogging()) {
			pdLogger.entry(Level.DEBUG_MAX, className, method);
		}
	}

	public void entry(String className, String method, Object... args) {
		if (pdLogger.isLogging()) {
			pdLogger.entry(Level.DEBUG_MAX, className, method, args);
		}
	}

	public void entry(Object klass, String method, Object... args) {
		if (pdLogger.isLogging()) {
			pdLogger.entry(Level.DEBUG_MAX, klass, method, args);
		}
	}

	/**
	 * The entry-exit aspect uses this overload and passes the declaring class's simple name as
	 * klass.
	 */
	public void entry(Object klass, String method, String[] parmNames, Object... args) {
		if (pdLogger.isLogging()) {
			pdLogger.entry(Level.DEBUG_MAX, klass, method, parmNames, args);
		}
	}

	public void exit(String className, String method) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method);
		}
	}

	public void exit(Object klass, String method) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, klass, method);
		}
	}

	public void exit(String className, String method, Object returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, returnVal);
		}
	}

	/**
	 * A String result resolves here at compile time instead of to the Object overload, as does the
	 * "void" marker from the aspect.
	 */
	public void exit(String className, String method, String args) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, args);
		}
	}

	public void exit(Object klass, String method, String args) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, klass, method, args);
		}
	}

	public void exit(String className, String method, boolean returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, Boolean.valueOf(returnVal));
		}
	}

	public void exit(Object klass, String method, int returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, klass, method, Integer.valueOf(returnVal));
		}
	}

	public void exit(String className, String method, int returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, Integer.valueOf(returnVal));
		}
	}

	public void exit(String className, String method, short returnVal) {
		if (pdLogger.isLogging()) {
			// Passes the value as decimal text rather than a boxed Short, so (short) 7 is logged
			// as "7".
			pdLogger.exit(Level.DEBUG_MAX, className, method, Integer.toString(returnVal));
		}
	}

	public void exit(String className, String method, char returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, Character.valueOf(returnVal));
		}
	}

	public void exit(String className, String method, byte returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, Byte.valueOf(returnVal));
		}
	}

	public void exit(String className, String method, long returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, Long.valueOf(returnVal));
		}
	}

	public void exit(String className, String method, float returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, Float.valueOf(returnVal));
		}
	}

	public void exit(String className, String method, double returnVal) {
		if (pdLogger.isLogging()) {
			pdLogger.exit(Level.DEBUG_MAX, className, method, Double.valueOf(returnVal));
		}
	}

	public boolean isLogging() {
		// Reflects only the trace logger; neither this flag nor setLogging affects the error
		// logger.
		return pdLogger.isLogging();
	}

	public void setLogging(boolean logging) {
		pdLogger.setLogging(logging);
	}

}
