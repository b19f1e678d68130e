package com.syrerio.dsm.adminapi.parse;

import com.syrerio.dsm.adminapi.api.DsmParameterBean;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.util.RC;

import java.util.LinkedList;

import org.xml.sax.Attributes;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * An operation of a command class, built from its <code>operation</code>
 * element, with its parameters in document order. It takes the parameter
 * values from parameter beans, validates them and builds the server
 * command: operation id, class id, the positionals, then the keywords.<br>
 * </font>
 */
public class Operation implements RC, CmdElements {

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private static APILogger logger = APILogger.getLogger(APILogGroups.API_PARSE);

	/**
	 * The operation identifier.
	 */
	private String _id;

	/**
	 * The command class holding this operation.
	 */
	private OperationGroup _group;

	/**
	 * The parameters, in document order.
	 */
	private LinkedList<Parameter> _parms;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * Constructor
	 */
	public Operation() {
		_id = null;
		_group = null;
		_parms = new LinkedList<Parameter>();
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Sets the identifier from the element's attributes.
	 * 
	 * @param atts - the attributes of the operation element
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
	 * @return the operation identifier
	 */
	public String getName() {
		return _id;
	}

	/**
	 * @param group - the command class holding this operation
	 */
	void setGroup(OperationGroup group) {
		_group = group;
	}

	/**
	 * @param parm - the next parameter of the operation
	 */
	public void addParameter(Parameter parm) {
		_parms.add(parm);
	}

	/**
	 * @return one bean per parameter that is not fixed, in document order
	 */
	public DsmParameterBean[] convertParamsToBeans() {
		LinkedList<DsmParameterBean> beans = new LinkedList<DsmParameterBean>();
		for (Parameter parm : _parms) {
			if (!parm.isFixed()) {
				beans.add(parm.toBean());
			}
		}
		return beans.toArray(new DsmParameterBean[beans.size()]);
	}

	/**
	 * Replaces the parameter values with the bean values and validates them.
	 * Each bean's error is set, 0 when its value is valid.
	 * 
	 * @param beans - the parameter names and values
	 * @return 0 when all values are valid, else the first error
	 */
	public int updateValues(DsmParameterBean[] beans) {
		for (Parameter parm : _parms) {
			parm.setValue(null);
		}
		for (int i = 0; i < beans.length; i++) {
			Parameter parm = findParameter(beans[i].getName());
			if (parm != null) {
				parm.setValue(beans[i].getValue());
			}
		}
		return checkValues(beans);
	}

	/**
	 * Validates the bean values without keeping them.
	 * Each bean's error is set, 0 when its value is valid.
	 * 
	 * @param beans - the parameter names and values
	 * @return 0 when all values are valid, else the first error
	 */
	public int validateValues(DsmParameterBean[] beans) {
		return checkValues(beans);
	}

	/**
	 * Validates the bean values, and the required parameters that no bean names.
	 * 
	 * @param beans - the parameter names and values
	 * @return 0 when all values are valid, else the first error
	 */
	private int checkValues(DsmParameterBean[] beans) {
		final String method = "checkValues";
		int rc = 0;
		for (int i = 0; i < beans.length; i++) {
			Parameter parm = findParameter(beans[i].getName());
			int err = (parm == null) ? PSRRC_INVALID_PARAMETER : parm.validate(beans[i].getValue());
			beans[i].setError(err);
			if (err != 0) {
				logger.text(this, method, "Parameter " + beans[i].getName() + " of operation " + _id
						+ " is in error, rc=" + err);
				if (rc == 0) {
					rc = err;
				}
			}
		}
		for (Parameter parm : _parms) {
			if (!parm.isFixed() && findBean(beans, parm.getName()) == null) {
				int err = parm.validate(null);
				if (err != 0) {
					logger.text(this, method, "Parameter " + parm.getName() + " of operation " + _id
							+ " has no value, rc=" + err);
					if (rc == 0) {
						rc = err;
					}
				}
			}
		}
		return rc;
	}

	/**
	 * @param name - a parameter identifier
	 * @return the parameter of that identifier (case ignored), or null
	 */
	private Parameter findParameter(String name) {
		for (Parameter parm : _parms) {
			if (parm.getName().equalsIgnoreCase(name)) {
				return parm;
			}
		}
		return null;
	}

	/**
	 * @param beans - the parameter beans
	 * @param name - a parameter identifier
	 * @return the bean of that name (case ignored), or null
	 */
	private static DsmParameterBean findBean(DsmParameterBean[] beans, String name) {
		for (int i = 0; i < beans.length; i++) {
			if (name.equalsIgnoreCase(beans[i].getName())) {
				return beans[i];
			}
		}
		return null;
	}

	/**
	 * Builds the server command from the current values: operation id,
	 * class id, the positionals in order, then keyword=value for each
	 * keyword with a value.
	 * 
	 * @return the command text
	 */
	public String buildCommand() {
		StringBuffer cmd = new StringBuffer(_id);
		if (_group != null) {
			cmd.append(' ').append(_group.getName());
		}
		for (Parameter parm : _parms) {
			if (parm instanceof Positional) {
				appendText(cmd, parm);
			}
		}
		for (Parameter parm : _parms) {
			if (parm instanceof Keyword) {
				appendText(cmd, parm);
			}
		}
		return cmd.toString();
	}

	/**
	 * @param cmd - the command being built
	 * @param parm - a parameter whose text, if any, is appended
	 */
	private static void appendText(StringBuffer cmd, Parameter parm) {
		String text = parm.toCommandText();
		if (text != null) {
			cmd.append(' ').append(text);
		}
	}

	/**
	 * @return String representation of this object
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Operation[id=").append(_id);
		sb.append(", class=").append(_group == null ? null : _group.getName());
		sb.append(", parameters=").append(_parms.size()).append("]");
		for (Parameter parm : _parms) {
			sb.append("\n    ").append(parm);
		}
		return sb.toString();
	}
}
