package com.syrerio.dsm.adminapi.session;

import java.io.IOException;
import java.io.InputStream;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The result of an administrative command: an <tt>InputStream</tt> over the
 * server's output that, once read to its end, gives the command's result code
 * and the id of the server process it started.<br>
 * </font>
 */
public abstract class AdmResultStream extends InputStream
{
	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/** Process id reported when the command started no server process */
	private static final int BAD_PROC_ID = -1;

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return true once the whole response has been received, so that the
	 *         result code and process id are known
	 */
	public abstract boolean hasResults();

	/**
	 * @return the server's result code
	 * @throws IllegalStateException when the response has not been read to its end
	 */
	public abstract int getResultCode() throws IllegalStateException;

	/**
	 * @return the server process id, or {@link #badProcId()}
	 * @throws IllegalStateException when the response has not been read to its end
	 */
	public abstract int getProcId() throws IllegalStateException;

	/**
	 * Reads the rest of the response as UTF-8 text.
	 *
	 * @return the response text
	 * @throws IOException when the response cannot be read
	 */
	public abstract String getAsString() throws IOException;

	/**
	 * @return the process id that means "no server process"
	 */
	public static int badProcId()
	{
		return BAD_PROC_ID;
	}
}
