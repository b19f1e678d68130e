package com.syrerio.dsm.adminapi.session;

import java.io.IOException;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * An <tt>IOException</tt> that carries a return code. It is thrown by the
 * session classes when a command or a response stream fails.<br>
 * </font>
 */
public class RcException extends IOException
{
	private static final long serialVersionUID = 1L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/** The return code */
	private final int _rc;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * @param rc     the return code
	 * @param where  the object that raised the error
	 * @param method the method that raised the error
	 * @param text   the error text
	 */
	public RcException(int rc, Object where, String method, String text)
	{
		super(where.getClass().getSimpleName() + "." + method + ": " + text + " (rc=" + rc + ")");
		_rc = rc;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the return code
	 */
	public int rc()
	{
		return _rc;
	}
}
