package com.syrerio.dsm.adminapi.api;

import com.syrerio.dsm.adminapi.util.ApiUtils;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to pass commands to an Admin API execute call
 * (<code>DsmAdminAPI.execute</code>).<br>
 * The result type says how the results come back in the
 * <code>DsmResultBean</code>: 1 the server's XML text, 2 table beans,
 * 3 JSON strings; any other value the session's default (JSON when the
 * API is in JSON format, else XML).<br>
 * </font>
 */
public class DsmExecuteBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The commands to execute, in order
	 */
	private String[] _commands;

	/**
	 * The result type: 1 XML, 2 table, 3 JSON, else default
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
	 */
	public DsmExecuteBean() {

		this(null, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param commands
	 *            the commands to execute
	 * @param resultType
	 *            1 XML, 2 table, 3 JSON, else default
	 */
	public DsmExecuteBean(String[] commands, int resultType) {

		_commands = commands;
		_resultType = resultType;
		_confirmation = false;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the commands to execute
	 */
	public String[] getCommands() {

		return _commands;
	}

	/**
	 * @param commands
	 *            the commands to execute
	 */
	public void setCommands(String[] commands) {

		_commands = commands;
	}

	/**
	 * @return the result type: 1 XML, 2 table, 3 JSON, else default
	 */
	public int getResultType() {

		return _resultType;
	}

	/**
	 * @param resultType
	 *            1 XML, 2 table, 3 JSON, else default
	 */
	public void setResultType(int resultType) {

		_resultType = resultType;
	}

	/**
	 * @return true if a single command that asks for confirmation is
	 *         confirmed
	 */
	public boolean confirmationRequested() {

		return _confirmation;
	}

	/**
	 * @param confirmation
	 *            true to confirm a single command that asks for confirmation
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
		tb.append("DsmExecuteBean[");
		tb.append("resultType=");
		tb.append(_resultType);
		tb.append(",confirmation=");
		tb.append(_confirmation);
		tb.append(",commands="); // passwords masked
		if (_commands == null)
			tb.append("null");
		else
			for (int i = 0; i < _commands.length; i++) {
				tb.append("\n  ");
				tb.append(ApiUtils.maskCmdPassword(_commands[i]));
			}
		tb.append("]");
		return tb.toString();
	}
}
