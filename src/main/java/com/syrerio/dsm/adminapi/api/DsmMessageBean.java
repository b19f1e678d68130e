package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A message of a server response document (<code>&lt;message num= sev=&gt;</code>):
 * its number, severity and text.<br>
 * </font>
 */
public class DsmMessageBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The message number
	 */
	private int _message;

	/**
	 * The severity (I, W, E, S), null when the document has none
	 */
	private String _severity;

	/**
	 * The message text
	 */
	private String _text;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message number
	 * @param severity
	 *            the severity, or null
	 * @param text
	 *            the message text
	 */
	public DsmMessageBean(int message, String severity, String text) {

		_message = message;
		_severity = severity;
		_text = text;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the message number
	 */
	public int getMessage() {

		return _message;
	}

	/**
	 * @return the severity (I, W, E, S), or null
	 */
	public String getSeverity() {

		return _severity;
	}

	/**
	 * @return the message text
	 */
	public String getText() {

		return _text;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmMessageBean[");
		tb.append("num=");
		tb.append(_message);
		tb.append(",sev=");
		tb.append(_severity);
		tb.append(",text=");
		tb.append(_text);
		tb.append("]");
		return tb.toString();
	}
}
