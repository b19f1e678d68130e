package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the authentication message of a
 * sign-on, sent to or received from the server.<br>
 * </font>
 */
public class VerbSignOnAuth
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbSignOnAuth(byte[] message)
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_SignOnAuth);
        this.addElement(new VChar(message));
        this.setVerb();
    }

    public VerbSignOnAuth(VerbHeader header, byte[] buffer)
    {
        super(header, buffer);
        this.AddVerbElements();
        this.setVerb();
    }

    /* *******************************************************************************
     * Private Methods
     * *******************************************************************************
     */

    /**
     * Sets up the elements used in the verb
     */
    private void AddVerbElements()
    {
        this.addElement(new VChar());
    }
}
