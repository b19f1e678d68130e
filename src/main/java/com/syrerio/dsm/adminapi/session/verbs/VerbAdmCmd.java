package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of an administrative
 * command sent to the server.<br>
 * </font>
 */
public class VerbAdmCmd
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbAdmCmd(byte[] command, boolean impliedCommit, boolean confirmation)
    {
        super(VerbConst.STANDARD_VERB, VerbConst.VB_AdmCmd);
        this.addElement(new OneByteInt(impliedCommit ? 1 : 0));
        this.addElement(new OneByteInt(confirmation ? 1 : 0));
        this.addElement(new VChar(command));
        this.setVerb();
    }
}
