package com.syrerio.dsm.adminapi.session.verbs;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the end of an event pushed by the
 * server. It has no elements.<br>
 * </font>
 */
public class VerbEndPush
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbEndPush(VerbHeader header, byte[] buffer)
    {
        super(header, buffer);
        this.setVerb();
    }
}
