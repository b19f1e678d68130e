package com.syrerio.dsm.adminapi.session;

import java.io.IOException;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The {@link AdmResultStream} returned when a command could not be sent or
 * its response not started: it is finished from the start, its result code is
 * the failure's, and reading it throws the failure.<br>
 * </font>
 */
public class AdmFailureStream extends AdmResultStream
{
	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/** The failure */
	private final RcException _exception;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * @param exception the failure this stream reports
	 */
	public AdmFailureStream(RcException exception)
	{
		_exception = exception;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	@Override
	public boolean hasResults()
	{
		return true;
	}

	@Override
	public int getResultCode()
	{
		return _exception.rc();
	}

	@Override
	public int getProcId()
	{
		return badProcId();
	}

	@Override
	public String getAsString() throws RcException
	{
		throw _exception;
	}

	@Override
	public int read() throws IOException
	{
		throw _exception;
	}
}
