package com.ibm.tsm.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A logger: each call builds a {@link LogEvent} and hands it to the listeners
 * (handlers) added with {@link #addLogEventListener}, as long as the logger is
 * logging and the event's level is not more detailed than the logger's level.
 * The class of an event is given as its name, as a <code>Class</code>, or as an
 * object of that class.<br>
 * </font>
 */
public class PDLogger
{

	/**
	 * What a handler is to a logger: it receives each event the logger passes on.
	 */
	public interface ILogEventListener
	{
		void handleEvent(LogEvent ev);
	}

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private final List<ILogEventListener> listeners = new CopyOnWriteArrayList<ILogEventListener>();
	private volatile boolean logging = true;
	private volatile Level level = Level.INFO;

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	public boolean isLogging()
	{
		return logging;
	}

	public void setLogging(boolean logging)
	{
		this.logging = logging;
	}

	/**
	 * @param level the most detailed level this logger passes on
	 */
	public void setLevel(Level level)
	{
		this.level = level;
	}

	public void addLogEventListener(ILogEventListener listener)
	{
		listeners.add(listener);
	}

	public void removeAllLogEventListeners()
	{
		listeners.clear();
	}

	/**
	 * Logs a text; with inserts, the text is a <code>String.format</code> pattern.
	 */
	public void text(Level level, Object klass, String method, String text, Object... inserts)
	{
		if (isLoggable(level))
		{
			fire(new LogEvent(level, className(klass), method, text,
					inserts == null || inserts.length == 0 ? null : inserts, null));
		}
	}

	/**
	 * Logs the entry to a method with its arguments.
	 */
	public void entry(Level level, Object klass, String method, Object... args)
	{
		entry(level, klass, method, null, args);
	}

	/**
	 * Logs the entry to a method with its arguments, each after its parameter name.
	 */
	public void entry(Level level, Object klass, String method, String[] parmNames, Object... args)
	{
		if (isLoggable(level))
		{
			StringBuilder sb = new StringBuilder("ENTRY");
			for (int i = 0; args != null && i < args.length; i++)
			{
				sb.append(' ');
				if (parmNames != null && i < parmNames.length)
				{
					sb.append(parmNames[i]).append('=');
				}
				sb.append(String.valueOf(args[i]));
			}
			fire(new LogEvent(level, className(klass), method, sb.toString(), null, null));
		}
	}

	/**
	 * Logs the exit from a method.
	 */
	public void exit(Level level, Object klass, String method)
	{
		if (isLoggable(level))
		{
			fire(new LogEvent(level, className(klass), method, "EXIT", null, null));
		}
	}

	/**
	 * Logs the exit from a method with the value it returns.
	 */
	public void exit(Level level, Object klass, String method, Object returnVal)
	{
		if (isLoggable(level))
		{
			fire(new LogEvent(level, className(klass), method, "RETURN " + returnVal, null, null));
		}
	}

	/**
	 * Logs an exception with its stack trace.
	 */
	public void exception(Level level, Object klass, String method, Throwable thrown)
	{
		if (isLoggable(level))
		{
			StringWriter sw = new StringWriter();
			thrown.printStackTrace(new PrintWriter(sw));
			fire(new LogEvent(level, className(klass), method, null, null, sw.toString()));
		}
	}

	/* *******************************************************************************
	 * Private Methods
	 * *******************************************************************************
	 */

	private boolean isLoggable(Level level)
	{
		return logging && level.ordinal() <= this.level.ordinal();
	}

	private static String className(Object klass)
	{
		if (klass == null || klass instanceof String)
		{
			return (String) klass;
		}
		if (klass instanceof Class)
		{
			return ((Class<?>) klass).getName();
		}
		return klass.getClass().getName();
	}

	private void fire(LogEvent ev)
	{
		for (ILogEventListener listener : listeners)
		{
			listener.handleEvent(ev);
		}
	}

}
