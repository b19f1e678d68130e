package com.ibm.tsm.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Writes each event it receives, formatted, to a file, opened at the first event.
 * The formatter's header starts each file and its trailer ends it. When writing an
 * event would take the file past the maximum size, the file is closed and rolled
 * over: <code>name.1</code> becomes <code>name.2</code> and so on, the file becomes
 * <code>name.1</code>, and a new file is started; at most the maximum number of files
 * (the file and its numbered ones) is kept.<br>
 * </font>
 */
public class FileHandler implements PDLogger.ILogEventListener
{

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private String fileName;
	private ILogEventFormatter formatter = new Formatter();
	private String encoding = "UTF-8";
	private boolean appending = true;
	private int maxFiles = 1;
	private long maxFileSize = 0;	// bytes; 0 means no limit

	private Writer writer;
	private long size;

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setFormatter(ILogEventFormatter formatter)
	{
		this.formatter = formatter;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * @param appending whether the first file opened is appended to rather than started afresh
	 */
	public void setAppending(boolean appending)
	{
		this.appending = appending;
	}

	/**
	 * @param maxFiles how many files are kept: the file and its numbered ones
	 */
	public void setMaxFiles(int maxFiles)
	{
		this.maxFiles = maxFiles;
	}

	/**
	 * @param maxFileSize the size, in kilobytes, past which the file is rolled over
	 */
	public void setMaxFileSize(int maxFileSize)
	{
		this.maxFileSize = maxFileSize * 1024L;
	}

	@Override
	public synchronized void handleEvent(LogEvent ev)
	{
		try
		{
			String text = formatter.format(ev);
			if (writer == null)
			{
				open(appending);
				appending = true;	// the setting governs the first open only; a reopen after close() appends
			}
			else if (maxFileSize > 0 && size + bytes(text) > maxFileSize)
			{
				close();
				rollOver();
				open(false);
			}
			write(text);
			writer.flush();
		}
		catch (IOException e)
		{
			System.err.println("Cannot write the log file " + fileName + ": " + e);
		}
	}

	/**
	 * Writes the trailer and closes the file; the next event opens it again.
	 */
	public synchronized void close() throws IOException
	{
		if (writer != null)
		{
			String trailer = formatter.getTrailer();
			if (trailer != null)
			{
				write(trailer);
			}
			writer.close();
			writer = null;
		}
	}

	/* *******************************************************************************
	 * Private Methods
	 * *******************************************************************************
	 */

	private void open(boolean append) throws IOException
	{
		File file = new File(fileName);
		size = append ? file.length() : 0;
		writer = new OutputStreamWriter(new FileOutputStream(file, append), encoding);
		String header = formatter.getHeader();
		if (header != null)
		{
			write(header);
		}
	}

	private void rollOver()
	{
		for (int i = maxFiles - 1; i > 0; i--)
		{
			File from = new File(i == 1 ? fileName : fileName + "." + (i - 1));
			File to = new File(fileName + "." + i);
			if (from.exists())
			{
				to.delete();
				from.renameTo(to);
			}
		}
		new File(fileName).delete();	// only left when a single file is kept
	}

	private void write(String text) throws IOException
	{
		writer.write(text);
		size += bytes(text);
	}

	private long bytes(String text) throws IOException
	{
		return text.getBytes(encoding).length;
	}

}
