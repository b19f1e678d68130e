package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A table of a server response (<code>&lt;table&gt;</code>).
 * <code>getTable()</code> is <code>Object[rows+1][cols]</code>: row 0 holds the
 * column titles (String), rows 1.. the cells (<code>DsmColumnBean</code>).<br>
 * </font>
 */
public class DsmTableBean implements Serializable {

	static final long serialVersionUID = 10000L;

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * Row 0 the titles, rows 1.. the cells
	 */
	private Object[][] _table;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 * 
	 * @param table
	 *            row 0 the titles (String), rows 1.. the cells (DsmColumnBean)
	 */
	public DsmTableBean(Object[][] table) {

		_table = table;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the table: row 0 the titles (String), rows 1.. the cells
	 *         (DsmColumnBean)
	 */
	public Object[][] getTable() {

		return _table;
	}

	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmTableBean[rows=");
		tb.append(_table == null ? 0 : _table.length - 1);
		tb.append("]");
		if (_table != null) {
			for (int r = 0; r < _table.length; r++) {
				tb.append("\n");
				for (int c = 0; c < _table[r].length; c++) {
					if (c > 0)
						tb.append(" | ");
					Object o = _table[r][c];
					if (o instanceof DsmColumnBean && ((DsmColumnBean) o).getType() != DsmColumnBean.TYPE_AGGREGATE)
						o = ((DsmColumnBean) o).getValue();
					tb.append(o);
				}
			}
		}
		return tb.toString();
	}
}
