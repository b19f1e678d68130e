package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to return the result of
 * <code>DsmAdminAPI.queryOperation</code>: the parameters of the operation,
 * one <code>DsmParameterBean</code> each, and the error code.<br>
 * </font>
 */
public class DsmOperationBean implements Serializable {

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
	 * The parameters of the operation
	 */
	private DsmParameterBean[] _parmList;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 */
	public DsmOperationBean() {

		_rc = 0;
		_parmList = null;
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
	 * @return the parameters of the operation
	 */
	public DsmParameterBean[] getParmList() {

		return _parmList;
	}

	/**
	 * @param parmList
	 *            the parameters of the operation
	 */
	public void setParmList(DsmParameterBean[] parmList) {

		_parmList = parmList;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmOperationBean[");
		tb.append("rc=");
		tb.append(_rc);
		tb.append(",parmList=");
		if (_parmList == null)
			tb.append("null");
		else
			for (int i = 0; i < _parmList.length; i++) {
				tb.append("\n  ");
				tb.append(_parmList[i]);
			}
		tb.append("]");
		return tb.toString();
	}
}
