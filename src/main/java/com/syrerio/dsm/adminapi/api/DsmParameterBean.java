package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This is the class used to carry one parameter of a command document
 * operation: its description (name, type, whether it is required, its
 * default) as <code>DsmAdminAPI.queryOperation</code> returns it, the value
 * the caller sets for <code>validateParameters</code>,
 * <code>generateCommand</code> and <code>executeOperation</code>, and the
 * error the validation of that value gave (0 when it is valid).<br>
 * </font>
 */
public class DsmParameterBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The parameter name (its id in the command document)
	 */
	private String _name;

	/**
	 * The parameter type: string, integer, float, yesno, enum or list
	 */
	private String _type;

	/**
	 * True if the parameter must have a value
	 */
	private boolean _required;

	/**
	 * The default value of the parameter, null if none
	 */
	private String _default;

	/**
	 * The value of the parameter, null if none
	 */
	private String _value;

	/**
	 * The validation error of the value, 0 if none
	 */
	private int _error;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public DsmParameterBean(String name, String value) {

		this(name, null, false, null, value);
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            the parameter name
	 * @param type
	 *            the parameter type
	 * @param required
	 *            true if the parameter must have a value
	 * @param defaultValue
	 *            the default value, null if none
	 * @param value
	 *            the parameter value
	 */
	public DsmParameterBean(String name, String type, boolean required,
			String defaultValue, String value) {

		_name = name;
		_type = type;
		_required = required;
		_default = defaultValue;
		_value = value;
		_error = 0;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the parameter name
	 */
	public String getName() {

		return _name;
	}

	/**
	 * @return true if the parameter must have a value
	 */
	public boolean isRequired() {

		return _required;
	}

	/**
	 * @return the parameter value
	 */
	public String getValue() {

		return _value;
	}

	/**
	 * @param value
	 *            the parameter value, null for none
	 */
	public void setValue(String value) {

		_value = value;
	}

	/**
	 * @return the validation error of the value, 0 if it is valid
	 */
	public int getError() {

		return _error;
	}

	/**
	 * @param error
	 *            the validation error of the value, 0 if it is valid
	 */
	public void setError(int error) {

		_error = error;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmParameterBean[");
		tb.append("name=");
		tb.append(_name);
		tb.append(",type=");
		tb.append(_type);
		tb.append(",required=");
		tb.append(_required);
		tb.append(",default=");
		tb.append(_default);
		tb.append(",value=");
		tb.append(_value);
		tb.append(",error=");
		tb.append(_error);
		tb.append("]");
		return tb.toString();
	}
}
