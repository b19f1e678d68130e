package com.ibm.tsm.log;

import java.io.Serializable;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Base class of the serialisable parts of a logging configuration, such as the
 * {@link Formatter}.<br>
 * </font>
 */
public abstract class LogNode implements Serializable
{

	static final long serialVersionUID = 1L;

}
