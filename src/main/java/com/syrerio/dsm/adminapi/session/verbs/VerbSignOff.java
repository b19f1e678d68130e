package com.syrerio.dsm.adminapi.session.verbs;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold a sign-off, sent to or received from
 * the server. It has no elements.<br>
 * </font>
 */
public class VerbSignOff
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbSignOff()
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_SignOff);
        this.setVerb();
    }

    public VerbSignOff(VerbHeader header)
    {
        super(header, null);
        this.setVerb();
    }
}
