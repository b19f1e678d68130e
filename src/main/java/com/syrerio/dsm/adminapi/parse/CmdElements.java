package com.syrerio.dsm.adminapi.parse;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The names the command document uses in its attributes and attribute
 * values. Its elements are <code>class</code>, <code>operation</code>,
 * <code>positional</code>, <code>keyword</code>, <code>item</code>,
 * <code>min</code>, <code>max</code>, <code>default</code>,
 * <code>wildcard</code>, <code>length</code>,
 * <code>object-name-chars-only</code> and <code>no-whitespace</code>.<br>
 * </font>
 */
public interface CmdElements {

	/**
	 * The identifier of a class, operation or parameter.
	 */
	static final String ATTR_ID = "id";

	/**
	 * The type of a parameter.
	 */
	static final String ATTR_TYPE = "type";

	/**
	 * Whether a parameter must have a value (yes or no).
	 */
	static final String ATTR_REQUIRED = "required";

	/*
	 * Parameter types.
	 */
	static final String TYPE_STRING = "string";
	static final String TYPE_INTEGER = "integer";
	static final String TYPE_FLOAT = "float";
	static final String TYPE_YESNO = "yesno";
	static final String TYPE_ENUM = "enum";
	static final String TYPE_LIST = "list";
	static final String TYPE_FIXED = "fixed";

	/*
	 * The values of a yes/no attribute or parameter.
	 */
	static final String VALUE_YES = "yes";
	static final String VALUE_NO = "no";
}
