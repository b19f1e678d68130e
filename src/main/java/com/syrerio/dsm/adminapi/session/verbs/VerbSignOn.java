/*
 * Builds the sign-on request the client sends: a standard verb whose elements go in one fixed
 * order, the session type first, then the four variable-length byte fields, then the two one-byte
 * match flags, with setVerb called only after all seven are added.
 */
package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of a sign-on
 * request to the server.<br>
 * </font>
 */
public class VerbSignOn
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbSignOn(byte[] admin, byte[] platform, short sessionType, byte[] langField,
                      byte[] funcMap, byte anyMatch, byte exactMatch)
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_SignOn);
        // The element order differs from the parameter order: the session type goes first, ahead
        // of the admin field.
        this.addElement(new TwoByteInt(sessionType));
        this.addElement(new VChar(admin));
        this.addElement(new VChar(platform));
        this.addElement(new VChar(langField));
        this.addElement(new VChar(funcMap));
        this.addElement(new OneByteInt(anyMatch));
        this.addElement(new OneByteInt(exactMatch));
        this.setVerb();
    }
}
