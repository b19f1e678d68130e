package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.FourByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of a negotiate
 * response from the server.<br>
 * </font>
 */
public class VerbNegotiateResp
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
    private static final byte    RESULT_CODE   = 2;
    private static final byte    METHOD_TO_USE = 3;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbNegotiateResp(VerbHeader header, byte[] buffer)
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
        TwoByteInt elem;
        elem = (TwoByteInt) this.getElement(RESULT_CODE);
        return elem.getInt();
    }

    public int getMethodToUse()
    {
        FourByteInt elem;
        elem = (FourByteInt) this.getElement(METHOD_TO_USE);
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
        this.addElement(new TwoByteInt(0));
        this.addElement(new TwoByteInt(0));
        this.addElement(new FourByteInt(0));
    }
}
