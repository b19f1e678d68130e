package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of an identify
 * response from the server.<br>
 * </font>
 */
public class VerbIdentifyResp
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbIdentifyResp(VerbHeader header, byte[] buffer)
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
        this.addElement(new TwoByteInt(0));
        this.addElement(new OneByteInt(0));
        this.addElement(new TwoByteInt(0));
        this.addElement(new TwoByteInt(0));
        this.addElement(new TwoByteInt(0));
        this.addElement(new TwoByteInt(0));
        this.addElement(new VChar());
        this.addElement(new VChar());
        this.addElement(new VChar());
    }
}
