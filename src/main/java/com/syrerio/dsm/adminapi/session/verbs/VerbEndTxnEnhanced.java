package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of the end of a
 * transaction, sent to or received from the server: the vote and the
 * abort reason (two bytes).<br>
 * </font>
 */
public class VerbEndTxnEnhanced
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

    public VerbEndTxnEnhanced(byte vote, short abortReason)
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_EndTxnEnhanced);
        this.addElement(new OneByteInt(vote));
        this.addElement(new TwoByteInt(abortReason));
        this.setVerb();
    }

    public VerbEndTxnEnhanced(VerbHeader header, byte[] buffer)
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

    public short getAbortReasonCode()
    {
        TwoByteInt elem;
        elem = (TwoByteInt) this.getElement(ABORT_REASON);
        return (short) elem.getInt();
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
