package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to return the result of
 * <code>DsmAdminAPI.queryClass</code>: one row per command class, holding
 * the class name in column 0 and the names of its operations after it, and
 * the error code.<br>
 * </font>
 */
public class DsmClassBean implements Serializable {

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
	 * The classes: [class][0] the class name, [class][1..] its operations
	 */
	private String[][] _opTable;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 */
	public DsmClassBean() {

		_rc = 0;
		_opTable = null;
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
	 * @return the classes: [class][0] the class name, [class][1..] its
	 *         operations
	 */
	public String[][] getOpTable() {

		return _opTable;
	}

	/**
	 * @param opTable
	 *            the classes: [class][0] the class name, [class][1..] its
	 *            operations
	 */
	public void setOpTable(String[][] opTable) {

		_opTable = opTable;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmClassBean[");
		tb.append("rc=");
		tb.append(_rc);
		tb.append(",opTable=");
		if (_opTable == null)
			tb.append("null");
		else
			for (int i = 0; i < _opTable.length; i++) {
				tb.append("\n  ");
				for (int j = 0; j < _opTable[i].length; j++) {
					if (j > 0)
						tb.append(j == 1 ? ": " : ", ");
					tb.append(_opTable[i][j]);
				}
			}
		tb.append("]");
		return tb.toString();
	}
}
