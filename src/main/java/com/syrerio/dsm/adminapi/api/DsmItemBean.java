package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * An item of an aggregate column of a server response table
 * (<code>&lt;item&gt;</code>): its value is a <code>DsmMessageBean</code>
 * or a <code>String</code>.<br>
 * </font>
 */
public class DsmItemBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The value: a DsmMessageBean or a String
	 */
	private Object _value;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 * 
	 * @param value
	 *            a DsmMessageBean or a String
	 */
	public DsmItemBean(Object value) {

		_value = value;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the value: a DsmMessageBean or a String
	 */
	public Object getValue() {

		return _value;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		return "DsmItemBean[" + _value + "]";
	}
}
