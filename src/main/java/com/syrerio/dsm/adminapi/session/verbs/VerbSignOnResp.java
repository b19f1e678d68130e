package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of a sign-on
 * response from the server.<br>
 * </font>
 */
public class VerbSignOnResp
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbSignOnResp(VerbHeader header, byte[] buffer)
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
        this.addElement(new OneByteInt(0));
        this.addElement(new OneByteInt(0));
    }
}
