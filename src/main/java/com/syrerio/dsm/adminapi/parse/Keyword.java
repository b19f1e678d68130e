package com.syrerio.dsm.adminapi.parse;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A keyword parameter: it goes into the command as
 * <code>keyword=value</code> when it has a value.<br>
 * </font>
 */
public class Keyword extends Parameter {

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return keyword=value, or null when the parameter has no value
	 */
	public String toCommandText() {
		return hasValue() ? _id + "=" + quotedValue() : null;
	}
}
