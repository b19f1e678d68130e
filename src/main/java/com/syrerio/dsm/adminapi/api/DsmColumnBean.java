package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A cell of a server response table (<code>&lt;col type=&gt;</code>). Its
 * value is the text of the cell as the server formatted it (numbers with the
 * response's grouping and decimal separators), or a <code>DsmMessageBean</code>
 * when the cell holds a message. An aggregate cell (type 9) holds
 * <code>DsmItemBean</code>s instead, in <code>getAggregate()</code>.<br>
 * </font>
 */
public class DsmColumnBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/** type="string" (and any type not listed in ResponseDocHandler) */
	public final static int TYPE_STRING = 1;
	/** type="aggregate": the cell holds items */
	public final static int TYPE_AGGREGATE = 9;

	/**
	 * The column type: 1 string, 2 number, 3 decimal, 4 date, 5 time,
	 * 6 timestamp, 7 boolean, 8 message, 9 aggregate
	 */
	private int _type;

	/**
	 * The value: a String or a DsmMessageBean; null for an aggregate
	 */
	private Object _value;

	/**
	 * The items of an aggregate (DsmItemBean), else null
	 */
	private Object[] _aggregate;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor of a cell with a value
	 * 
	 * @param type
	 *            the column type, 1 to 8
	 * @param value
	 *            a String or a DsmMessageBean
	 */
	public DsmColumnBean(int type, Object value) {

		_type = type;
		_value = value;
		_aggregate = null;
	}

	/**
	 * Constructor of an aggregate cell (type 9)
	 * 
	 * @param aggregate
	 *            its items (DsmItemBean)
	 */
	public DsmColumnBean(Object[] aggregate) {

		_type = TYPE_AGGREGATE;
		_value = null;
		_aggregate = aggregate;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the column type: 1 string, 2 number, 3 decimal, 4 date, 5 time,
	 *         6 timestamp, 7 boolean, 8 message, 9 aggregate
	 */
	public int getType() {

		return _type;
	}

	/**
	 * @return the value: a String or a DsmMessageBean; null for an aggregate
	 */
	public Object getValue() {

		return _value;
	}

	/**
	 * @return the items of an aggregate (DsmItemBean), null when the column
	 *         is not an aggregate
	 */
	public Object[] getAggregate() {

		return _aggregate;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmColumnBean[");
		tb.append("type=");
		tb.append(_type);
		if (_aggregate != null) {
			tb.append(",aggregate=");
			for (int i = 0; i < _aggregate.length; i++) {
				if (i > 0)
					tb.append(",");
				tb.append(_aggregate[i]);
			}
		} else {
			tb.append(",value=");
			tb.append(_value);
		}
		tb.append("]");
		return tb.toString();
	}
}
