package com.syrerio.dsm.adminapi.logging;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The groups of the API's logging. Each group has its own logger, switched ON or
 * OFF by its logger name in the logging properties (<code>TsmApiLog.config</code>).<br>
 * </font>
 */
public enum APILogGroups {
	API("API", "Trace of the API's main class."),
	API_UTIL("API_UTIL", "Trace of the utilities: macros, key stores and the API's helpers."),
	API_TCP("API_TCP", "Trace of the TCP/IP and SSL connections and the trust stores."),
	API_SESSION("API_SESSION", "Trace of the sessions with the server and their responses."),
	API_PARSE("API_PARSE", "Trace of the parsing of the command documents."),
	API_CACHE("API_CACHE", "Trace of the command document cache."),
	API_ENTRY_EXIT("API_ENTRY_EXIT", "Trace of the entry to and the exit from each API method.");

	private final String loggerName;
	private final String description;

	APILogGroups(String loggerName, String description) {
		this.loggerName = loggerName;
		this.description = description;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @param loggerName the logger name of a group
	 * @return the group of that logger name, or <code>null</code> if there is none
	 */
	public static APILogGroups fromLoggerName(String loggerName) {
		for (APILogGroups group : values()) {
			if (group.loggerName.equals(loggerName)) {
				return group;
			}
		}
		return null;
	}
}
