package com.syrerio.dsm.adminapi.parse;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A positional parameter: its value goes into the command by itself, in
 * the order of the operation's parameters. A fixed positional always adds
 * its default text.<br>
 * </font>
 */
public class Positional extends Parameter {

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the value, or null when the parameter has none
	 */
	public String toCommandText() {
		return hasValue() ? quotedValue() : null;
	}
}
