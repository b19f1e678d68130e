package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of an identify
 * request to the server.<br>
 * </font>
 */
public class VerbIdentify
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbIdentify()
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_Identify);
        this.addElement(new TwoByteInt(VerbConst.COMM_PROTOCOL_VERSION_ADM));
        this.addElement(new OneByteInt(VerbConst.ID_ADMIN));
        this.setVerb();
    }
}
