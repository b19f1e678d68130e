package com.syrerio.dsm.adminapi.api;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to pass an operation of a command class and the
 * values of its parameters to <code>DsmAdminAPI.executeOperation</code> and
 * <code>DsmAdminAPI.generateCommand</code>.<br>
 * The result type says how the results come back in the
 * <code>DsmResultBean</code>: 1 the server's XML text, 3 JSON strings,
 * 2 (or any other value) table beans.<br>
 * </font>
 */
public class DsmExecuteOpBean extends DsmValidateParmsBean {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The result type: 1 XML, 2 table, 3 JSON
	 */
	private int _resultType;

	/**
	 * True if a command that asks for confirmation is confirmed
	 */
	private boolean _confirmation;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 * 
	 * @param className
	 *            the command class name
	 * @param opName
	 *            the operation name
	 * @param parmList
	 *            the parameters and their values
	 * @param resultType
	 *            1 XML, 2 table, 3 JSON
	 */
	public DsmExecuteOpBean(String className, String opName, DsmParameterBean[] parmList, int resultType) {

		super(className, opName, parmList);
		_resultType = resultType;
		_confirmation = false;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the result type: 1 XML, 2 table, 3 JSON
	 */
	public int getResultType() {

		return _resultType;
	}

	/**
	 * @return true if a command that asks for confirmation is confirmed
	 */
	public boolean confirmationRequested() {

		return _confirmation;
	}

	/**
	 * @param confirmation
	 *            true to confirm a command that asks for confirmation
	 */
	public void setConfirmation(boolean confirmation) {

		_confirmation = confirmation;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmExecuteOpBean[");
		tb.append("className=");
		tb.append(getClassName());
		tb.append(",opName=");
		tb.append(getOpName());
		tb.append(",resultType=");
		tb.append(_resultType);
		tb.append(",confirmation=");
		tb.append(_confirmation);
		appendParms(tb);
		tb.append("]");
		return tb.toString();
	}
}
