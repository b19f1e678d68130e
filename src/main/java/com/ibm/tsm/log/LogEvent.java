package com.ibm.tsm.log;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * One event handed by a {@link PDLogger} to its handlers: when and on which thread
 * it happened, the class and method that logged it, its level, its text with the
 * inserts for that text (a <code>String.format</code> pattern), and the stack trace
 * of an exception.<br>
 * </font>
 */
public class LogEvent
{

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private final long timeStamp;
	private final long threadID;
	private final Level level;
	private final String loggingClass;
	private final String loggingMethod;
	private final String text;
	private final Object[] inserts;
	private final String stackTrace;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Creates an event stamped with the current time and thread.
	 * 
	 * @param level the level of the event
	 * @param loggingClass the name of the class that logs, or <code>null</code>
	 * @param loggingMethod the method that logs, or <code>null</code>
	 * @param text the text, or <code>null</code>
	 * @param inserts the inserts of the text, or <code>null</code> when the text is plain
	 * @param stackTrace the stack trace, or <code>null</code> when none
	 */
	public LogEvent(Level level, String loggingClass, String loggingMethod, String text, Object[] inserts,
			String stackTrace)
	{
		this.timeStamp = System.currentTimeMillis();
		this.threadID = Thread.currentThread().getId();
		this.level = level;
		this.loggingClass = loggingClass;
		this.loggingMethod = loggingMethod;
		this.text = text;
		this.inserts = inserts;
		this.stackTrace = stackTrace;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public long getThreadID()
	{
		return threadID;
	}

	public Level getLevel()
	{
		return level;
	}

	public String getLoggingClass()
	{
		return loggingClass;
	}

	public String getLoggingMethod()
	{
		return loggingMethod;
	}

	public String getText()
	{
		return text;
	}

	public Object[] getInserts()
	{
		return inserts;
	}

	public String getStackTrace()
	{
		return stackTrace;
	}

}
