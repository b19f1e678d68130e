package com.syrerio.dsm.adminapi.session.verbs;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the data of an event pushed by the
 * server. It has no elements: its body is the event text, UTF-8 JSON
 * ({@link #getVerb(boolean) getVerb(false)}).<br>
 * </font>
 */
public class VerbDataPush
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbDataPush(VerbHeader header, byte[] buffer)
    {
        super(header, buffer);
        this.setVerb();
    }
}
