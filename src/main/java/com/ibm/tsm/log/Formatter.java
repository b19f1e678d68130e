package com.ibm.tsm.log;

import com.ibm.tsm.log.util.LogUtil;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Formatter class used to generate strings that represent loggable events. Currently only supports output of
 * dates in the <code>yyyy-MM-dd</code> format using java.text.SimpleDateFormat (can be changed via methods) and times in 
 * <code>HH:mm:ss.SSS z</code> format (can be changed via methods).
 *
 */
public class Formatter extends LogNode implements ILogEventFormatter 
{

	static final long serialVersionUID = 4124205104283541665L;
	
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss.SSS z";
	public static final String DEFAULT_SEPARATOR = " ";
	
	protected static final String INDENT = "  ";
	
	// These objects are reused for every formatting call
	private transient Date date = new Date();
	private transient Date time = new Date();
	private transient FieldPosition dateField = new FieldPosition(0);
	private transient FieldPosition timeField = new FieldPosition(0);

	private Locale locale = Locale.getDefault();
	private String localeCodes = locale.toString();
	
	private transient Object dateLock = new Object();	// set again by readObject
	private transient Object timeLock = new Object();
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat();
	private SimpleDateFormat timeFormat = new SimpleDateFormat();
	
	private String separator = DEFAULT_SEPARATOR;
		
	protected transient String lineSep = System.getProperty("line.separator");

	private transient StringBuffer dateBuffer = new StringBuffer();
	private transient String formattedDate;
	
	private transient StringBuffer timeBuffer = new StringBuffer();
	
	private static final long MS_IN_HOUR = 60 * 60 * 1000;  // Milliseconds in an hour
	public static final long MS_IN_DAY = 24 * 60 * 60 * 1000L;
	
	private transient long today = System.currentTimeMillis() / MS_IN_DAY;

//-----------------------------------------------------------------------
// The public methods of a Formatter...
//-----------------------------------------------------------------------    

	/**
	 * Public constructor
	 */
	public Formatter()
	{
		init();
	}
	
	/**
	 * Getter for the current locale.
	 * 
	 * @return The current locale as a Locale
	 */
	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * Setter for the desired locale. The argument is checked 
	 * for <code>null</code>. If the argument is <code>null</code>, an
	 * error message is logged.
	 * 
	 * @param locale
	 *            the desired Locale
	 */
	public void setLocale(Locale locale)
	{
		if (locale != null) 
		{
			this.locale = locale;
			this.localeCodes = locale.toString();
		}
		else
		{			
			LogUtil.errorNullParm(this.getClass().getName() + ".setLocale");
		}
	}	
	
	/**
	 * Getter for the current locale as a String representation.
	 * 
	 * @return The current locale as a String
	 */
	public String getLocaleCodes()
	{
		return localeCodes;
	}

	/**
	 * Setter for the desired locale as a String representation. The 
	 * argument is checked for <code>null</code>. If the argument is 
	 * <code>null</code>, an error message is logged. Because creating 
	 * a Locale requires between one and three arguments, the String is 
	 * split into tokens by the underscore separator. If the String does
	 * not contain 1, 2, or 3 tokens, the current Locale is left unchanged.
	 * 
	 * @param localeCodes the desired Locale as a String
	 */
	public void setLocaleCodes(String localeCodes)
	{
		if (localeCodes != null)
		{
			this.localeCodes = localeCodes;
			
			Locale locale = null;
			StringTokenizer tokenizer = new StringTokenizer(localeCodes,"_"); 
			int tokenCount = tokenizer.countTokens();
			String[] tokens = new String[tokenCount];
			
			for (int i = 0; i < tokenCount; i++)
			{
				tokens[i] = tokenizer.nextToken();
			}

			switch (tokenCount)
			{
				case (1):
					locale = new Locale(tokens[0],"");
					break;
				case (2):
					locale = new Locale(tokens[0],tokens[1]);
					break;
				case (3):
					locale = new Locale(tokens[0],tokens[1],tokens[2]);
					break;
				default:
				{
					// Malformed string; the current locale is kept.
				}
			}	
			
			if (locale != null)
			{
				this.setLocale(locale);
			}
		}
		else
		{
			LogUtil.errorNullParm(this.getClass().getName() + ".setLocaleCodes");
		}
	}		
	
	/** 
	 * Getter for the separator String.
	 * 
	 * @return The current separator String.
	 */
	public String getSeparator()
	{
		return this.separator;
	}
	
	/*
	 * Setter for the separator string to use.  The argument 
	 * is checked for <code>null</code>. If the argument is
	 * <code>null</code>, an error message is logged.
	 */
	public void setSeparator(String sep)
	{
		if (sep != null)
		{
			this.separator = sep;
		}
		else
		{
			LogUtil.errorNullParm(this.getClass().getName() + ".setSeparator");
		}
	}
	
	/**
	 * Getter for the current DateFormat object.
	 * 
	 * @return The current DateFormat object as a SimpleDateFormat
	 */
	public SimpleDateFormat getDateFormat()
	{			
		return dateFormat;
	}

	/**
	 * Uses the short date format of the current locale, falling back to
	 * DEFAULT_DATE_FORMAT if that is not a SimpleDateFormat.
	 */
	public void setDateFormat()
	{	
		try
		{
			DateFormat df = DateFormat.getDateInstance(java.text.DateFormat.SHORT, this.getLocale());
			this.dateFormat = (SimpleDateFormat)df;
		}
		catch (Exception e)
		{
			this.dateFormat = new SimpleDateFormat();
			this.setDateFormat(DEFAULT_DATE_FORMAT);
		}
		this.dateFormat.setTimeZone(TimeZone.getDefault());
		this.formattedDate = this.formatDate(System.currentTimeMillis());
	}
	
	/**
	 * Setter for the desired DateFormat object. The argument is 
	 * checked for <code>null</code>. If the argument is <code>null</code>, 
	 * an error message is logged.
	 * 
	 * @param sdf the desired DateFormat object as a SimpleDateFormat
	 */
	public void setDateFormat(SimpleDateFormat sdf)
	{
		if (sdf != null) 
		{
			this.dateFormat = sdf;
			this.formattedDate = this.formatDate(System.currentTimeMillis());
		}
		else
		{			
			LogUtil.errorNullParm(this.getClass().getName() + ".setDateFormat(SimpleDateFormat)");
		}
	}
	
	/**
	 * Sets the format to use by the formatter for the date when logging events. Clients
	 * use this method to create custom date formats. The argument is checked for 
	 * <code>null</code> and if it is null then an error message is logged.
	 * 
	 * @param format the date pattern to use
	 */
	public void setDateFormat(String format)
	{
		if (format != null)
		{
			this.dateFormat.applyPattern(format);
			this.formattedDate = this.formatDate(System.currentTimeMillis());
		}
		else
		{
			LogUtil.errorNullParm(this.getClass().getName() + ".setDateFormat(String)");
		}
	}
	
	/**
	 * Getter for the current time format.
	 * 
	 * @return the current SimpleDateFormat object
	 */
	public SimpleDateFormat getTimeFormat()
	{
		return this.timeFormat;
	}

	/**
	 * Resets the time format to DEFAULT_TIME_FORMAT in the default time zone.
	 */
	public void setTimeFormat()
	{
		
		this.timeFormat = new SimpleDateFormat();
		this.setTimeFormat(DEFAULT_TIME_FORMAT);
		this.timeFormat.setTimeZone(TimeZone.getDefault());
	}
	
	/**
	 * Setter for the desired Time DateFormat object. The argument is 
	 * checked for <code>null</code>. If the argument is <code>null</code>, 
	 * an error message is logged.
	 * 
	 * @param sdf the desired Time DateFormat object as a SimpleDateFormat
	 */
	public void setTimeFormat(SimpleDateFormat sdf)
	{
		if (sdf != null)
		{
			this.timeFormat = sdf;
		}
		else
		{
			LogUtil.errorNullParm(this.getClass().getName() + ".setTimeFormat(SimpleDateFormat)");
		}
	}

	/**
	 * Sets the format to use by the formatter for the time when logging events. Clients
	 * use this method to create custom time formats. The argument is checked for 
	 * <code>null</code> and if it is null then an error message is logged.
	 * 
	 * @param format the time pattern to use
	 */
	public void setTimeFormat(String format)
	{
		if (format != null)
		{
			this.timeFormat.applyPattern(format);
		}
		else
		{
			LogUtil.errorNullParm(this.getClass().getName() + ".setTimeFormat(String)");
		}
	}

	/**
	 * Formats a string of the date just like it gets written
	 * to the file.
	 * 
	 * @param when
	 * @return a string representing the date from the logging event
	 */
	public synchronized String getDate(long when)
	{
		long testDay = this.getToday(when);
		
		if (this.today != testDay) 
		{
			this.today = testDay;
			this.formattedDate = this.formatDate(when);
		}
		return this.formattedDate;
	}
	
	/**
	 * Formats the time just like it gets written
	 * to the file. It uses timeFormat for the format.
	 * 
	 * @param when
	 * @return a string representing the time from the logging event
	 */
	public String getTime(long when)
	{
		String result; 
		synchronized(timeLock)
		{
			time.setTime(when);
			timeBuffer.setLength(0);

			StringBuffer stb = timeFormat.format(time, timeBuffer, timeField);
			result = stb.toString();			
		}
		return result;		
	}
	
//-----------------------------------------------------------------------
// At long last, the code that actually does some work...
//-----------------------------------------------------------------------
	   
    /**
     * Standard DataFormatter-like format() method
     * @param ev the log event to get formatted
     * 
     * @return Returns the formatted LogEvent as a String.
     */
	@Override
	public String format(LogEvent ev)
	{
		String sep = this.getSeparator();
		
		StringBuilder sb = new StringBuilder(256); 
	
		long timestamp = ev.getTimeStamp();
		
		// Nice for the date to appear first =)
		
        sb.append(this.getDate(timestamp));
        sb.append(sep);
        sb.append(this.getTime(timestamp));
        sb.append(sep);
        sb.append("[tid=");
        sb.append(ev.getThreadID());
        sb.append("]");
        sb.append(sep);

		String clazz = ev.getLoggingClass();
		String method = ev.getLoggingMethod();
		String levelName = ev.getLevel().name();
		
		if (!levelName.startsWith("DEBUG"))
		{
		    sb.append("[");
	        sb.append(levelName);
	        sb.append("]");
	        sb.append(sep);		    
		}
		
		if (clazz != null) 
		{
			sb.append(clazz);
			sb.append(sep);
		}
					
		if (method != null) 
		{
			sb.append(method);	
			sb.append(sep);
		}
			
		sb.append(this.getText(ev));
		
		return sb.toString();
	}
    
	@Override
	public String getHeader()
	{
		return null;
	}
	
	@Override
	public String getTrailer()
	{
		return null;
	}

	protected String getText(LogEvent ev)
	{
	    StringBuilder sb = new StringBuilder(256);
		
		sb.append(this.getMessage(ev));
		
		String stackTrace = ev.getStackTrace();
		if (stackTrace != null)
		{
		    String text = ev.getText();
		    if (text != null)
		    {
		        sb.append(lineSep);
		        sb.append(INDENT);
		    }
		        
	        sb.append(stackTrace);
		}
		else
		{
		    sb.append(lineSep);
		}
	
		return sb.toString();
	}
	
	public String getMessage(LogEvent ev)
	{
		String result = "";
		
		String text = ev.getText();
		if (text != null) 
		{
			Object[] args = ev.getInserts();
			if (args != null)
			{
                result = String.format(text, ev.getInserts());
			}
			else
			{
				result = text;
			}
		}
		
		return result;
	}
	
	/**
	 * Gets the value of 'today', which is the day the log event
	 * occurs. In this context we are defining the start of the 
	 * day as Midnight. This call accounts for daylight savings 
	 * time. Used to determine when a new day has dawned to create 
	 * new date Strings.
	 *  
	 * @param now - the timestamp for the log event  
	 * @return local day since 1/1/1970 where date boundaries are Midnight
	 */
	public long getToday(long now)
	{
		TimeZone tz = TimeZone.getDefault();
		
		int offset = tz.getRawOffset();
		
		if (this.isDaylightTime(now))
		{
			offset += MS_IN_HOUR;
		}
		
		return (now + offset) / MS_IN_DAY;
	}    
	
	/**
	 * Determines if the timestamp given happened during 
	 * daylight savings time
	 * 
	 * @param ts - the time to check - as a millisecond timestamp
	 * @return true if the timestamp is during daylight savings time
	 * @see #getToday
	 */
	public boolean isDaylightTime(long ts)
	{
		boolean daylightTime = false;
		
		TimeZone tz = TimeZone.getDefault();
		
		if (tz.inDaylightTime(new Date(ts)))
		{
			daylightTime = true;
		}
		
		return daylightTime;
	}
	
	/**
	 * Common private initialization method...
	 */
	private void init()
	{
		TimeZone tz = TimeZone.getDefault();

		this.setDateFormat(DEFAULT_DATE_FORMAT);
		this.dateFormat.setTimeZone(tz); 
				
		this.setTimeFormat(DEFAULT_TIME_FORMAT);
		this.timeFormat.setTimeZone(tz);
		
		long now = System.currentTimeMillis();
		
		this.today = this.getToday(now);
		
		this.formattedDate = this.formatDate(now);
	}
    
	private String formatDate(long when)
	{
        String result; 
		synchronized(dateLock)
		{
	    	date.setTime(when);
			dateBuffer.setLength(0);

			StringBuffer stb = dateFormat.format(date, dateBuffer, dateField);
			result = stb.toString();			
		}
		return result;		    	
	}

	/**
	 * Sets the transient objects again after deserialisation; the
	 * date String is made again at the first event, as 'today' is 0.
	 */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		this.date = new Date();
		this.time = new Date();
		this.dateField = new FieldPosition(0);
		this.timeField = new FieldPosition(0);
		this.dateLock = new Object();
		this.timeLock = new Object();
		this.lineSep = System.getProperty("line.separator");
		this.dateBuffer = new StringBuffer();
		this.timeBuffer = new StringBuffer();
	}
}
