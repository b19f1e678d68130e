package com.syrerio.dsm.adminapi.api;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to pass an operation of a command class and the
 * values of its parameters to <code>DsmAdminAPI.validateParameters</code>.
 * The validation sets the error of each parameter bean.<br>
 * </font>
 */
public class DsmValidateParmsBean extends DsmQryOperationBean {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The parameters and their values
	 */
	private DsmParameterBean[] _parmList;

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
	 */
	public DsmValidateParmsBean(String className, String opName, DsmParameterBean[] parmList) {

		super(className, opName);
		_parmList = parmList;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the parameters and their values
	 */
	public DsmParameterBean[] getParmList() {

		return _parmList;
	}

	/**
	 * Appends the parameters to a string representation.
	 * 
	 * @param tb
	 *            the buffer to append to
	 */
	void appendParms(StringBuffer tb) {

		tb.append(",parmList=");
		if (_parmList == null)
			tb.append("null");
		else
			for (int i = 0; i < _parmList.length; i++) {
				tb.append("\n  ");
				tb.append(_parmList[i]);
			}
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmValidateParmsBean[");
		tb.append("className=");
		tb.append(getClassName());
		tb.append(",opName=");
		tb.append(getOpName());
		appendParms(tb);
		tb.append("]");
		return tb.toString();
	}
}
