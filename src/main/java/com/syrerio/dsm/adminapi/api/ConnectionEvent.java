package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The end of the events connection: closed by the server (return code 0)
 * or lost (the return code of the failure).<br>
 * </font>
 */
public class ConnectionEvent implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The return code
	 */
	private int _rc;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 * 
	 * @param rc
	 *            the return code: 0 closed by the server, else the failure
	 */
	public ConnectionEvent(int rc) {

		_rc = rc;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the return code: 0 closed by the server, else the failure
	 */
	public int getErrorCode() {

		return _rc;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		return "ConnectionEvent[rc=" + _rc + "]";
	}
}
