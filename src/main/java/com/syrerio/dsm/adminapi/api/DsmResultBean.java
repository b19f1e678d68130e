package com.syrerio.dsm.adminapi.api;

import java.io.Serializable;

/**
 * This is the class used to return data from an Admin API command call (i.e.
 * execute).
 */
public class DsmResultBean implements Serializable {

	static final long serialVersionUID = 10000L;

	public final static int VERSION = 1;

	/**
	 * Return code from API
	 */
	private int _rc;

	/**
	 * Last command that followed a -commandthread command.
	 */
	private int _processNum;

	/**
	 * Java objects resulting from command
	 */
	private Object[] _resultList;

	/**
	 * Variable to store the XML response from the server.
	 */
	private String _xmlResult;

	/**
	 * JSONResult Variable to store the JSON response from a JSON enabled server
	 */
	private String[] _jsonResultList;
	
	/**
	 * The grouping separator of the locale where this command was executed.
	 * This is used to know the grouping separator of the result to know how to display it
	 */
	private char _grouping;
	
	/**
	 * The decimal separator of the locale where this command was executed.
	 * This is used to know the decimal separator of the result to know how to display it
	 */
	private char _decimal;
	
	/**
	 * Constructor
	 */
	public DsmResultBean() {

		this(0, 0, null, null);
	}

	/**
	 * Constructor
	 */
	public DsmResultBean(int rc, int processNum, Object[] resultList,
			String xmlResult) {

		_rc = rc;
		_processNum = processNum;
		_resultList = resultList;
		_xmlResult = xmlResult;
	}

	/**
	 * The getter for the error code
	 * 
	 * @return Error code returned by the API
	 */
	public int getErrorCode() {

		return _rc;
	}

	/**
	 * The setter for the error code
	 * 
	 * @param rc
	 *            Error code returned by the API
	 */
	public void setErrorCode(int rc) {

		_rc = rc;
	}

	/**
	 * The getter for the process number. This is the number assigned by admin
	 * API to the last sequential command serviced by an API execute call.
	 * 
	 * @return the last command that followed a -commandthread command
	 */
	public int getProcessNum() {

		return _processNum;
	}

	/**
	 * The setter for the process number
	 * 
	 * @param processNum
	 *            the last command that followed a -commandthread command
	 */
	public void setProcessNum(int processNum) {

		_processNum = processNum;
	}

	/**
	 * The getter for the API result
	 * 
	 * @return An instance of a Java object containing the result information
	 *         from the API
	 */
	public Object[] getResult() {

		return _resultList;
	}

	/**
	 * The setter for the API result
	 * 
	 * @param resultList
	 *            An instance of a Java object containing the result information
	 *            from the API
	 */
	public void setResult(Object[] resultList) {

		_resultList = resultList;
	}

	/**
	 * The getter for the API XML result. If null, then the server returned
	 * parsed XML. If not null, this contains the XML text exactly as returned
	 * by the server.
	 * 
	 * @return The API XML result
	 */
	public String getXmlResult() {

		return _xmlResult;
	}

	/**
	 * The setter for the API XML result
	 * 
	 * @param xmlResult
	 *            the API XML result
	 */
	public void setXmlResult(String xmlResult) {

		_xmlResult = xmlResult;
	}

	/**
	 * The getter for the API JSON result list.
	 * 
	 * @return the API JSON result list.
	 */
	public String[] getJSONResultList() {

		return _jsonResultList;
	}

	/**
	 * The setter for the API JSON result list. Each item in the array is a
	 * String containing one row of the JSON result array for the process.
	 * 
	 * @param jsonResultList
	 *            returns the JSON query results as an array
	 */
	public void setJSONResultList(String[] jsonResultList) {

		_jsonResultList = jsonResultList;
	}

	/**
	 * @param g the grouping separator to set
	 */
	public void setGroupingSeparator( char g)
	{
		_grouping = g;
	}
	
	/**
	 * @return the grouping separator
	 */
	public char getGroupingSeparator( )
	{
		return _grouping;
	}
	
	/**
	 * @param d the decimal separator to set
	 */
	public void setDecimalSeparator( char d)
	{
		_decimal = d;
	}
	
	/**
	 * @return the decimal separator
	 */
	public char getDecimalSeparator( )
	{
		return _decimal;
	}
	
	/**
	 * Returns string representation of object
	 * 
	 * @return String representation of this object
	 */
	@Override
	public String toString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmResultBean[");

		tb.append("rc=");
		tb.append(_rc);
		tb.append(",processNum=");
		tb.append(_processNum);
		tb.append(",_resultList is ");
		if (_resultList == null)
			tb.append("empty");
		else
			tb.append("not empty");
		tb.append(",_xmlResults is ");
		if (_xmlResult == null)
			tb.append("empty,");
		else
			tb.append("not empty,");
		tb.append("grouping=");
		tb.append(_grouping);
		tb.append(",decimal=");
		tb.append(_decimal);
		
		tb.append("] ");

		if (_resultList != null) {
			tb.append("Result List:\n\n");
			for (int i = 0; i < _resultList.length; i++) {
				if (_resultList[i] != null)
					tb.append(_resultList[i]);
				else
					tb.append("Entry ").append(i).append(" is null.");
				tb.append("\n\n");
			}
		}
		if (_xmlResult != null) {
			tb.append("\nXML Results:\n\n");
			tb.append(_xmlResult);
			tb.append("\n");
		}
		return tb.toString();
	}

	/**
	 * toString with less output for tracing
	 * 
	 * @return trace string
	 */

	public String traceString() {

		final StringBuffer tb = new StringBuffer();
		tb.append("DsmResultBean[");
		tb.append("rc=");
		tb.append(_rc);
		tb.append(",processNum=");
		tb.append(_processNum);
		tb.append(",_resultList is ");
		if (_resultList == null)
			tb.append("empty");
		else
			tb.append("not empty");
		tb.append(",_xmlResults is ");
		if (_xmlResult == null)
			tb.append("empty,");
		else
			tb.append("not empty,");
		tb.append("grouping=");
		tb.append(_grouping);
		tb.append(",decimal=");
		tb.append(_decimal);
		
		tb.append("] ");

		if (_xmlResult != null) {
			tb.append("\nXML Results:\n\n");
			tb.append(_xmlResult);
			tb.append("\n");
		}
		return tb.toString();
	}
}
