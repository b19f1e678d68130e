package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.verbs.VerbDataPush;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Collects the event text that the server pushes in the data push verbs of
 * one push (begin push, data pushes, end push).<br>
 * </font>
 */
public class EventResponseStream extends ByteArrayOutputStream
{
	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Appends the event text one data push verb carries.
	 *
	 * @param verb the data push verb
	 * @throws IOException when the text cannot be appended
	 */
	public void write(VerbDataPush verb) throws IOException
	{
		write(verb.getVerb(false));
	}

	/**
	 * @return the event text collected so far (UTF-8 JSON)
	 */
	public String getAsString()
	{
		return toString(StandardCharsets.UTF_8);
	}
}
