package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to ask <code>DsmAdminAPI.queryClass</code> for one
 * command class by name, or for all classes when the name is null.<br>
 * </font>
 */
public class DsmQryClassBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The command class name, null for all classes
	 */
	private String _className;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 */
	public DsmQryClassBean() {

		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param className
	 *            the command class name, null for all classes
	 */
	public DsmQryClassBean(String className) {

		_className = className;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the command class name, null for all classes
	 */
	public String getClassName() {

		return _className;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		return "DsmQryClassBean[className=" + _className + "]";
	}
}
