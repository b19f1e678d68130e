package com.ibm.tsm.log;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The {@link Formatter} of the events a {@link ConsoleHandler} prints.<br>
 * </font>
 */
public class ConsoleFormatter extends Formatter
{

	static final long serialVersionUID = 1L;

}
