package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to return the authority levels of the signed-on
 * administrator (<code>DsmAdminAPI.getAuthorityLevel</code>). The levels are
 * bits: 1 system, 2 policy, 4 storage, 8 operator, 16 analyst.<br>
 * </font>
 */
public class DsmAuthorityBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * Return code from API
	 */
	private int _rc;

	/**
	 * The authority levels, one bit each
	 */
	private byte _authLevel;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 */
	public DsmAuthorityBean() {

		_rc = 0;
		_authLevel = 0;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return Error code returned by the API
	 */
	public int getErrorCode() {

		return _rc;
	}

	/**
	 * @param rc
	 *            Error code returned by the API
	 */
	public void setErrorCode(int rc) {

		_rc = rc;
	}

	/**
	 * @return the authority levels: 1 system, 2 policy, 4 storage, 8
	 *         operator, 16 analyst, or'ed together
	 */
	public byte getAuthLevel() {

		return _authLevel;
	}

	/**
	 * Adds an authority level to the ones held.
	 * 
	 * @param level
	 *            1 system, 2 policy, 4 storage, 8 operator, 16 analyst (0
	 *            adds none)
	 */
	public void addAuthLevel(byte level) {

		_authLevel |= level;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmAuthorityBean[");
		tb.append("rc=");
		tb.append(_rc);
		tb.append(",authLevel=");
		tb.append(_authLevel);
		if ((_authLevel & 1) != 0)
			tb.append(",system");
		if ((_authLevel & 2) != 0)
			tb.append(",policy");
		if ((_authLevel & 4) != 0)
			tb.append(",storage");
		if ((_authLevel & 8) != 0)
			tb.append(",operator");
		if ((_authLevel & 16) != 0)
			tb.append(",analyst");
		tb.append("]");
		return tb.toString();
	}
}
