package com.ibm.tsm.log;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Turns a {@link LogEvent} into the text a handler writes, and gives the text a
 * handler writes at the start (header) and at the end (trailer) of each file.<br>
 * </font>
 */
public interface ILogEventFormatter
{

	/**
	 * @param ev the event to format
	 * @return the event as text
	 */
	String format(LogEvent ev);

	/**
	 * @return the text written when a log is opened, or <code>null</code> for none
	 */
	String getHeader();

	/**
	 * @return the text written when a log is closed, or <code>null</code> for none
	 */
	String getTrailer();

}
