package com.syrerio.dsm.adminapi.parse;

import org.xml.sax.Attributes;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A value item of a parameter: one of the words an enum or list parameter
 * allows, or a word an integer or float parameter accepts besides a
 * number. Its name is the text of the <code>item</code> element.<br>
 * </font>
 */
public class Item {

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The word of the item.
	 */
	private String _name;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor. The item element has no attributes the API uses; its
	 * name comes from its text through setName.
	 * 
	 * @param atts - the attributes of the item element
	 */
	public Item(Attributes atts) {
		_name = null;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @param name - the word of the item (the element text)
	 */
	public void setName(String name) {
		_name = (name == null) ? null : name.trim();
	}

	/**
	 * @return the word of the item
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return the word of the item
	 */
	public String toString() {
		return _name;
	}
}
