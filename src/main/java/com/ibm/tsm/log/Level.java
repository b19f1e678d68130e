package com.ibm.tsm.log;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The levels of a {@link LogEvent}, from the least to the most detailed. A
 * {@link PDLogger} passes on the events whose level is not more detailed than
 * its own.<br>
 * </font>
 */
public enum Level
{
	ERROR,
	INFO,
	DEBUG_MAX
}
