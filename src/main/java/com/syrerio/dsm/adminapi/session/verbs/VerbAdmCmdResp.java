package com.syrerio.dsm.adminapi.session.verbs;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold a piece of the response stream of an
 * administrative command from the server. It has no elements: its body
 * is the piece of the stream ({@link #getVerb(boolean) getVerb(false)}).<br>
 * </font>
 */
public class VerbAdmCmdResp
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbAdmCmdResp(VerbHeader header, byte[] buffer)
    {
        super(header, buffer);
        this.setVerb();
    }
}
