package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the password of a simple
 * authentication request to the server.<br>
 * </font>
 */
public class VerbSignOnSimpleAuth
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbSignOnSimpleAuth(byte[] password)
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_SignOnSimpleAuth);
        this.addElement(new VChar(password));
        this.setVerb();
    }
}
