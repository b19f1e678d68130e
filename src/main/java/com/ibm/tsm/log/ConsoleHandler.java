package com.ibm.tsm.log;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Prints each event it receives, formatted, to the console (standard error).<br>
 * </font>
 */
public class ConsoleHandler implements PDLogger.ILogEventListener
{

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private ILogEventFormatter formatter = new ConsoleFormatter();
	private boolean addLineSeparator = false;

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	public void setFormatter(ILogEventFormatter formatter)
	{
		this.formatter = formatter;
	}

	/**
	 * @param addLineSeparator whether a line separator is printed after each formatted event
	 */
	public void setAddLineSeparator(boolean addLineSeparator)
	{
		this.addLineSeparator = addLineSeparator;
	}

	@Override
	public synchronized void handleEvent(LogEvent ev)
	{
		System.err.print(formatter.format(ev));
		if (addLineSeparator)
		{
			System.err.println();
		}
		System.err.flush();
	}

}
