package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * An alert event pushed by the server: a new alert, an update of one, or the
 * summary (whose JSON is <code>[]</code>); it carries the server's JSON text.<br>
 * </font>
 */
public class AlertEvent implements Serializable {

	static final long serialVersionUID = 10000L;

	/**
	 * The kinds of alert events
	 */
	public enum AlertEventType {
		/** the summary push (push type 0) */
		SUMMARY,
		/** a new alert (push type 1) */
		NEW,
		/** an update of an alert (push type 2) */
		UPDATE
	}

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The kind of alert event
	 */
	private AlertEventType _type;

	/**
	 * The JSON text of the event
	 */
	private String _jsonResultList;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 * 
	 * @param type
	 *            the kind of alert event
	 */
	public AlertEvent(AlertEventType type) {

		_type = type;
		_jsonResultList = null;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the kind of alert event
	 */
	public AlertEventType getType() {

		return _type;
	}

	/**
	 * @return the JSON text of the event
	 */
	public String getJSONResultList() {

		return _jsonResultList;
	}

	/**
	 * @param jsonResultList
	 *            the JSON text of the event
	 */
	public void setJSONResultList(String jsonResultList) {

		_jsonResultList = jsonResultList;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		return "AlertEvent[type=" + _type + "," + _jsonResultList + "]";
	}
}
