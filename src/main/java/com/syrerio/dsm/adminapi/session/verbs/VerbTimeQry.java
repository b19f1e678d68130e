package com.syrerio.dsm.adminapi.session.verbs;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold a time query request to the server.
 * It has no elements.<br>
 * </font>
 */
public class VerbTimeQry
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbTimeQry()
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_TimeQry);
        this.setVerb();
    }
}
