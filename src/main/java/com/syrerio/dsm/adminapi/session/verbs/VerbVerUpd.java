package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of a password
 * update: the old and the new password.<br>
 * </font>
 */
public class VerbVerUpd
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbVerUpd(byte[] oldPassword, byte[] newPassword)
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_VerUpd);
        this.addElement(new VChar(oldPassword));
        this.addElement(new VChar(newPassword));
        this.setVerb();
    }

    public VerbVerUpd(VerbHeader header, byte[] buffer)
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
        this.addElement(new VChar());
    }
}
