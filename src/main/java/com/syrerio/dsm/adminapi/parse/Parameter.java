package com.syrerio.dsm.adminapi.parse;

import com.syrerio.dsm.adminapi.api.DsmParameterBean;
import com.syrerio.dsm.adminapi.util.RC;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.LinkedList;

import org.xml.sax.Attributes;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A parameter of a command document operation, built from the attributes
 * and children of its <code>positional</code> or <code>keyword</code>
 * element. It holds the rules its value must meet (type, length, min, max,
 * items, required, no whitespace, object name characters only) and the
 * value the command is built with.<br>
 * </font>
 */
public abstract class Parameter implements RC, CmdElements {

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The characters an object name may hold besides letters and digits.
	 */
	private static final String OBJECT_NAME_CHARS = "_.-+&";

	/**
	 * The parameter identifier.
	 */
	protected String _id;

	/**
	 * The parameter type (CmdElements TYPE_*).
	 */
	protected String _type;

	/**
	 * True when the parameter must have a value.
	 */
	protected boolean _required;

	/**
	 * Lowest and highest number an integer or float accepts, null if none.
	 */
	protected BigDecimal _min;
	protected BigDecimal _max;

	/**
	 * The default value, the text of a fixed parameter.
	 */
	protected String _default;

	/**
	 * The wildcard characters the value may hold.
	 */
	protected String _wildcard;

	/**
	 * The longest value allowed, 0 if no limit.
	 */
	protected int _length;

	/**
	 * True when the value may hold object name characters only.
	 */
	protected boolean _objNameCharsOnly;

	/**
	 * True when the value may hold no whitespace.
	 */
	protected boolean _noWhitespace;

	/**
	 * The value items.
	 */
	protected LinkedList<Item> _items;

	/**
	 * The current value, null if none.
	 */
	protected String _value;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 */
	public Parameter() {
		_id = null;
		_type = null;
		_required = false;
		_min = null;
		_max = null;
		_default = null;
		_wildcard = null;
		_length = 0;
		_objNameCharsOnly = false;
		_noWhitespace = false;
		_items = new LinkedList<Item>();
		_value = null;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Sets the identifier, type and required flag from the element's attributes.
	 * 
	 * @param atts - the attributes of the positional or keyword element
	 * @return 0, PSRRC_NO_ATTRS, PSRRC_NO_ELEMENT_ID or PSRRC_INVALID_DATA_TYPE
	 */
	public int constructFromAttribs(Attributes atts) {
		if (atts == null) {
			return PSRRC_NO_ATTRS;
		}
		_id = atts.getValue(ATTR_ID);
		if (_id == null) {
			return PSRRC_NO_ELEMENT_ID;
		}
		_type = atts.getValue(ATTR_TYPE);
		if (!TYPE_STRING.equals(_type) && !TYPE_INTEGER.equals(_type)
				&& !TYPE_FLOAT.equals(_type) && !TYPE_YESNO.equals(_type)
				&& !TYPE_ENUM.equals(_type) && !TYPE_LIST.equals(_type)
				&& !TYPE_FIXED.equals(_type)) {
			return PSRRC_INVALID_DATA_TYPE;
		}
		_required = VALUE_YES.equalsIgnoreCase(atts.getValue(ATTR_REQUIRED));
		return 0;
	}

	/**
	 * @param min - the text of the min element
	 * @return 0, or PSRRC_NAN when it is not a number
	 */
	public int setMin(String min) {
		try {
			_min = new BigDecimal(min.trim());
		} catch (NumberFormatException e) {
			return PSRRC_NAN;
		}
		return 0;
	}

	/**
	 * @param max - the text of the max element
	 * @return 0, or PSRRC_NAN when it is not a number
	 */
	public int setMax(String max) {
		try {
			_max = new BigDecimal(max.trim());
		} catch (NumberFormatException e) {
			return PSRRC_NAN;
		}
		return 0;
	}

	/**
	 * @param def - the text of the default element
	 */
	public void setDefault(String def) {
		_default = def.trim();
	}

	/**
	 * @param wildcard - the text of the wildcard element: the wildcard characters
	 */
	public void setWildcard(String wildcard) {
		_wildcard = wildcard.trim();
	}

	/**
	 * @param length - the text of the length element
	 * @return 0, or PSRRC_NAN when it is not a number
	 */
	public int setLength(String length) {
		try {
			_length = Integer.parseInt(length.trim());
		} catch (NumberFormatException e) {
			return PSRRC_NAN;
		}
		return 0;
	}

	/**
	 * @param objNameCharsOnly - true when the value may hold object name characters only
	 */
	public void setObjNameCharsOnly(boolean objNameCharsOnly) {
		_objNameCharsOnly = objNameCharsOnly;
	}

	/**
	 * @param noWhitespace - true when the value may hold no whitespace
	 */
	public void setNoWhitespace(boolean noWhitespace) {
		_noWhitespace = noWhitespace;
	}

	/**
	 * @param item - a value item of the parameter
	 */
	public void addValueItem(Item item) {
		_items.add(item);
	}

	/**
	 * @return the parameter identifier
	 */
	public String getName() {
		return _id;
	}

	/**
	 * @return true for a fixed parameter, whose default always goes into the command
	 */
	public boolean isFixed() {
		return TYPE_FIXED.equals(_type);
	}

	/**
	 * @return the current value, or the default of a fixed parameter
	 */
	public String getValue() {
		return isFixed() ? _default : _value;
	}

	/**
	 * @param value - the new value, null for none
	 */
	public void setValue(String value) {
		_value = value;
	}

	/**
	 * @return a parameter bean describing this parameter and holding its value
	 */
	public DsmParameterBean toBean() {
		return new DsmParameterBean(_id, _type, _required, _default, _value);
	}

	/**
	 * The text this parameter adds to the command.
	 * 
	 * @return the text, or null when the parameter has no value
	 */
	public abstract String toCommandText();

	/**
	 * @return the value as the command holds it, in double quotes when it has blanks
	 *         or double quotes, each double quote in it doubled
	 */
	protected String quotedValue() {
		String value = getValue();
		for (int i = 0; i < value.length(); i++) {
			if (Character.isWhitespace(value.charAt(i)) || value.charAt(i) == '"') {
				return "\"" + value.replace("\"", "\"\"") + "\"";
			}
		}
		return value;
	}

	/**
	 * @return true when the parameter has a value
	 */
	protected boolean hasValue() {
		String value = getValue();
		return value != null && value.trim().length() > 0;
	}

	/**
	 * Checks a value against the rules of this parameter.
	 * 
	 * @param value - the value, null or empty for none
	 * @return 0 when the value is valid, else a PSRRC_* code
	 */
	public int validate(String value) {
		if (isFixed()) {
			return 0;
		}
		if (value == null || value.trim().length() == 0) {
			return _required ? PSRRC_INVALID_VALUE : 0;
		}
		if (_length > 0 && value.length() > _length) {
			return PSRRC_TOO_LONG;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (_noWhitespace && Character.isWhitespace(c)) {
				return PSRRC_HAS_WHITESPACE;
			}
			if (_objNameCharsOnly && !Character.isLetterOrDigit(c)
					&& OBJECT_NAME_CHARS.indexOf(c) < 0
					&& (_wildcard == null || _wildcard.indexOf(c) < 0)) {
				return PSRRC_INVALID_CHARSET;
			}
		}

		value = value.trim();
		if (TYPE_INTEGER.equals(_type) || TYPE_FLOAT.equals(_type)) {
			if (isItem(value)) {
				return 0;
			}
			BigDecimal number;
			try {
				if (TYPE_INTEGER.equals(_type)) {
					number = new BigDecimal(new BigInteger(value));
				} else {
					number = new BigDecimal(value);
				}
			} catch (NumberFormatException e) {
				return PSRRC_NAN;
			}
			if ((_min != null && number.compareTo(_min) < 0)
					|| (_max != null && number.compareTo(_max) > 0)) {
				return PSRRC_OUT_OF_BOUNDS;
			}
		} else if (TYPE_YESNO.equals(_type)) {
			if (!value.equalsIgnoreCase(VALUE_YES) && !value.equalsIgnoreCase(VALUE_NO)) {
				return PSRRC_INVALID_VALUE;
			}
		} else if (TYPE_ENUM.equals(_type)) {
			if (!isItem(value)) {
				return PSRRC_INVALID_VALUE;
			}
		} else if (TYPE_LIST.equals(_type)) {
			String[] words = value.split(",");
			for (int i = 0; i < words.length; i++) {
				if (!isItem(words[i].trim())) {
					return PSRRC_INVALID_VALUE;
				}
			}
		}
		return 0;
	}

	/**
	 * @param word - a word of a value
	 * @return true when the word is one of the value items (case ignored)
	 */
	private boolean isItem(String word) {
		for (Item item : _items) {
			if (word.equalsIgnoreCase(item.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return String representation of this object
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getSimpleName()).append("[id=").append(_id);
		sb.append(", type=").append(_type);
		sb.append(", required=").append(_required ? VALUE_YES : VALUE_NO);
		if (_length > 0) {
			sb.append(", length=").append(_length);
		}
		if (_min != null) {
			sb.append(", min=").append(_min);
		}
		if (_max != null) {
			sb.append(", max=").append(_max);
		}
		if (_default != null) {
			sb.append(", default=").append(_default);
		}
		if (_wildcard != null) {
			sb.append(", wildcard=").append(_wildcard);
		}
		if (_noWhitespace) {
			sb.append(", no-whitespace");
		}
		if (_objNameCharsOnly) {
			sb.append(", object-name-chars-only");
		}
		if (!_items.isEmpty()) {
			sb.append(", items=").append(_items);
		}
		sb.append(", value=").append(_value).append("]");
		return sb.toString();
	}
}
