package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A status event pushed by the server; it carries the server's JSON text.<br>
 * </font>
 */
public class StatusEvent implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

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
	 */
	public StatusEvent() {

		_jsonResultList = null;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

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

		return "StatusEvent[" + _jsonResultList + "]";
	}
}
