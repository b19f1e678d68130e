package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of the end of a
 * transaction, sent to or received from the server: the vote and the
 * abort reason.<br>
 * </font>
 */
public class VerbEndTxn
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
    private static final byte    VOTE         = 0;
    private static final byte    ABORT_REASON = 1;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbEndTxn(byte vote, byte abortReason)
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_EndTxn);
        this.addElement(new OneByteInt(vote));
        this.addElement(new OneByteInt(abortReason));
        this.setVerb();
    }

    public VerbEndTxn(VerbHeader header, byte[] buffer)
    {
        super(header, buffer);
        this.AddVerbElements();
        this.setVerb();
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public byte getVote()
    {
        OneByteInt elem;
        elem = (OneByteInt) this.getElement(VOTE);
        return (byte) elem.getInt();
    }

    public byte getAbortReasonCode()
    {
        OneByteInt elem;
        elem = (OneByteInt) this.getElement(ABORT_REASON);
        return (byte) elem.getInt();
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
