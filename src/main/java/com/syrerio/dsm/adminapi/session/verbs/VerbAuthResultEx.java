package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the result of a simple authentication
 * from the server.<br>
 * </font>
 */
public class VerbAuthResultEx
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
    private static final byte    RESULT_CODE     = 0;
    private static final byte    DAYS_TIL_EXPIRE = 1;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbAuthResultEx(VerbHeader header, byte[] buffer)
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

    public int getDaysTillExpForAdmin()
    {
        TwoByteInt elem;
        elem = (TwoByteInt) this.getElement(DAYS_TIL_EXPIRE);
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
    }
}
