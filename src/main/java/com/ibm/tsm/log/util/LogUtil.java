package com.ibm.tsm.log.util;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Helpers for the logging classes themselves.<br>
 * </font>
 */
public class LogUtil
{

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Reports that <code>null</code> was passed where a value is needed.
	 * 
	 * @param where the class and method that got the <code>null</code>
	 */
	public static void errorNullParm(String where)
	{
		System.err.println("Null parameter passed to " + where);
	}

}
