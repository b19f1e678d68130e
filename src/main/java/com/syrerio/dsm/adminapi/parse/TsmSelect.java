package com.syrerio.dsm.adminapi.parse;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * One statement of a selects document: its id, its comment and the
 * select command it holds.<br>
 * </font>
 */
public class TsmSelect {

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The statement id (the sqlCmdId attribute).
	 */
	private String _sqlCmdId;

	/**
	 * The comment of the statement.
	 */
	private String _comment;

	/**
	 * The select command.
	 */
	private String _command;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 * 
	 * @param sqlCmdId - the statement id
	 * @param comment - the comment of the statement
	 * @param command - the select command
	 */
	public TsmSelect(String sqlCmdId, String comment, String command) {
		_sqlCmdId = sqlCmdId;
		_comment = comment;
		_command = command;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the statement id
	 */
	public String getSqlCmdId() {
		return _sqlCmdId;
	}

	/**
	 * @return the comment of the statement
	 */
	public String getComment() {
		return _comment;
	}

	/**
	 * @return the select command
	 */
	public String getCommand() {
		return _command;
	}

	/**
	 * @return String representation of this object
	 */
	public String toString() {
		return "TsmSelect[sqlCmdId=" + _sqlCmdId + ", comment=" + _comment
				+ ", command=" + _command + "]";
	}
}
