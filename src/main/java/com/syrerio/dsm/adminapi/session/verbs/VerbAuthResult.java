package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the result of an authentication
 * from the server.<br>
 * </font>
 */
public class VerbAuthResult
extends
Verb
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    /*
     * Constants used to locate each element
     */
    private static final byte    RESULT_CODE = 0;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbAuthResult(VerbHeader header, byte[] buffer)
    {
        super(header, buffer);
        this.AddVerbElements();
        this.setVerb();
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public int getResultCode()
    {
        OneByteInt elem;
        elem = (OneByteInt) this.getElement(RESULT_CODE);
        return elem.getInt();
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
    }
}
