package com.syrerio.dsm.adminapi.util;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The exception the API layer throws to end an operation with a return code.
 * It is unchecked: constructors such as <code>TrustStoreManager(byte[], ...)</code>
 * throw it through <code>this(...)</code> without declaring it, and the
 * <code>catch (IOException)</code> blocks inside the API must not catch it.<br>
 * </font>
 */
public class AdminException extends RuntimeException
{
	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/** The return code carried by this exception */
	private int _rc;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * @param rc the return code
	 * @param where the object that throws (null from static methods)
	 * @param method the name of the method that throws
	 * @param text the description of the failure
	 */
	public AdminException( int rc, Object where, String method, String text )
	{
		super( (where == null ? "" : where.getClass().getName() + ".") + method + ": rc=" + rc + ", " + text );
		_rc = rc;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the return code carried by this exception
	 */
	public int rc()
	{
		return _rc;
	}
}
