package com.syrerio.dsm.adminapi.session;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Holds what the server answered to a sign-on: the result of the sign-on
 * and the authentication the session must go through.<br>
 * </font>
 */
public class DsmSessionInfo
{
	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/** Sign-on result (0 accepted, else a sign-on reject code) */
	private int _resultCode;
	/** Authentication (0 off, 1 on, 2 simple) */
	private int _authentication;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * @param resultCode the sign-on result
	 */
	public DsmSessionInfo(short resultCode)
	{
		_resultCode = resultCode;
		_authentication = 0;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	public int getResultCode()
	{
		return _resultCode;
	}

	public int getAuthentication()
	{
		return _authentication;
	}

	public void setAuthentication(int authentication)
	{
		_authentication = authentication;
	}
}
