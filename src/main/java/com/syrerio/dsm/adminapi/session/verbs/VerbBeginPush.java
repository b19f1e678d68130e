package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.FourByteInt;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the begin of an event pushed by the
 * server, with the type of the event.<br>
 * </font>
 */
public class VerbBeginPush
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
    private static final byte    PUSH_TYPE = 0;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbBeginPush(VerbHeader header, byte[] buffer)
    {
        super(header, buffer);
        this.AddVerbElements();
        this.setVerb();
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public int getPushType()
    {
        FourByteInt elem;
        elem = (FourByteInt) this.getElement(PUSH_TYPE);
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
        this.addElement(new FourByteInt(0));
    }
}
