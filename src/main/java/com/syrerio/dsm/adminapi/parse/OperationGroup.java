package com.syrerio.dsm.adminapi.parse;

import com.syrerio.dsm.adminapi.util.RC;

import java.util.LinkedList;
import java.util.ListIterator;

import org.xml.sax.Attributes;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A command class of the command document. It holds either its
 * operations, as <code>Operation</code>s (from
 * <code>ClassSearchHandler</code>), or only their names (from
 * <code>ClassNameHandler</code>), never both: adding the other kind is
 * refused with PSRRC_INVALID_OBJECT_TYPE (112).<br>
 * </font>
 */
public class OperationGroup implements RC, CmdElements {

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/**
	 * The class identifier.
	 */
	private String _id;

	/**
	 * The operations, or the operation names.
	 */
	private LinkedList<Object> _opList;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 */
	public OperationGroup() {
		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param id - the class identifier
	 */
	public OperationGroup(String id) {
		_id = id;
		_opList = new LinkedList<Object>();
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Sets the identifier from the element's attributes.
	 * 
	 * @param atts - the attributes of the class element
	 * @return 0, PSRRC_NO_ATTRS or PSRRC_NO_ELEMENT_ID
	 */
	public int constructFromAttribs(Attributes atts) {
		if (atts == null) {
			return PSRRC_NO_ATTRS;
		}
		_id = atts.getValue(ATTR_ID);
		if (_id == null) {
			return PSRRC_NO_ELEMENT_ID;
		}
		return 0;
	}

	/**
	 * @return the class identifier
	 */
	public String getName() {
		return _id;
	}

	/**
	 * Adds an operation.
	 * 
	 * @param op - the operation
	 * @return 0, or PSRRC_INVALID_OBJECT_TYPE when the class holds operation names
	 */
	public int addOperation(Operation op) {
		if (!_opList.isEmpty() && !(_opList.getFirst() instanceof Operation)) {
			return PSRRC_INVALID_OBJECT_TYPE;
		}
		op.setGroup(this);
		_opList.add(op);
		return 0;
	}

	/**
	 * Adds an operation name.
	 * 
	 * @param name - the operation name
	 * @return 0, or PSRRC_INVALID_OBJECT_TYPE when the class holds operations
	 */
	public int addOperation(String name) {
		if (!_opList.isEmpty() && !(_opList.getFirst() instanceof String)) {
			return PSRRC_INVALID_OBJECT_TYPE;
		}
		_opList.add(name);
		return 0;
	}

	/**
	 * @return the operations, or the operation names
	 */
	public ListIterator<Object> getOpList() {
		return _opList.listIterator();
	}

	/**
	 * @return the number of operations
	 */
	public int getOpListSize() {
		return _opList.size();
	}

	/**
	 * @param name - an operation identifier
	 * @return the operation of that identifier (case ignored), or null
	 */
	public Operation findOperation(String name) {
		for (Object o : _opList) {
			if (o instanceof Operation && ((Operation) o).getName().equalsIgnoreCase(name)) {
				return (Operation) o;
			}
		}
		return null;
	}

	/**
	 * @return String representation of this object
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("OperationGroup[id=").append(_id);
		sb.append(", operations=").append(_opList.size()).append("]");
		for (Object o : _opList) {
			sb.append("\n  ").append(o);
		}
		return sb.toString();
	}
}
