package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to name an operation of a command class, as
 * <code>DsmAdminAPI.queryOperation</code> takes it.<br>
 * </font>
 */
public class DsmQryOperationBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The command class name
	 */
	private String _className;

	/**
	 * The operation name
	 */
	private String _opName;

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
	 */
	public DsmQryOperationBean(String className, String opName) {

		_className = className;
		_opName = opName;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the command class name
	 */
	public String getClassName() {

		return _className;
	}

	/**
	 * @return the operation name
	 */
	public String getOpName() {

		return _opName;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		return "DsmQryOperationBean[className=" + _className + ",opName=" + _opName + "]";
	}
}
