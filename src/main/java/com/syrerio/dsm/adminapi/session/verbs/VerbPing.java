package com.syrerio.dsm.adminapi.session.verbs;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold a ping, sent to or received from
 * the server. It has no elements.<br>
 * </font>
 */
public class VerbPing
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbPing()
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_Ping);
        this.setVerb();
    }

    public VerbPing(VerbHeader header)
    {
        super(header, null);
        this.setVerb();
    }
}
