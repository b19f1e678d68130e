package com.syrerio.dsm.adminapi.session;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * An {@link RcException} raised by the session layer itself, for instance when
 * the server's response stream cannot be read.<br>
 * </font>
 */
public class SessionException extends RcException
{
	private static final long serialVersionUID = 1L;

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
	public SessionException(int rc, Object where, String method, String text)
	{
		super(rc, where, method, text);
	}
}
