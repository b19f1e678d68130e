package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.VDate;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of a time query
 * response from the server: its local time and its GMT time.<br>
 * </font>
 */
public class VerbTimeQryResp
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbTimeQryResp(VerbHeader header, byte[] buffer)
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
        this.addElement(new VDate());
        this.addElement(new VDate());
    }
}
