package com.syrerio.dsm.adminapi.session.verbs;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the begin of a transaction, sent to
 * or received from the server. It has no elements.<br>
 * </font>
 */
public class VerbBeginTxn
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbBeginTxn()
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_BeginTxn);
        this.setVerb();
    }

    public VerbBeginTxn(VerbHeader header)
    {
        super(header, null);
        this.setVerb();
    }
}
