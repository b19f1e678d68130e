package com.syrerio.dsm.adminapi.session.verbs;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold a certificate query request to the
 * server. It has no elements.<br>
 * </font>
 */
public class VerbCertQry
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbCertQry()
    {
        super(VerbConst.EXTENDED_VERB, VerbConst.VB_CertQry);
        this.setVerb();
    }
}
