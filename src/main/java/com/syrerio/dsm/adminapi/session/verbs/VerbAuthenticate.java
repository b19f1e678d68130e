package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.DataType;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of an authenticate
 * request to the server: the password, or a handstamp.<br>
 * </font>
 */
public class VerbAuthenticate
extends
Verb
{
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbAuthenticate(String password)
    {
        super(VerbConst.EXTENDED_VERB, VerbConst.VB_Authenticate);
        this.addElement(new OneByteInt(1));
        this.addElement(this.getOffset());
        this.addElement(new VChar(password));
        this.setVerb();
    }

    /* *******************************************************************************
     * Private Methods
     * *******************************************************************************
     */

    /*
     * Figures out the offset to the variable-length data of this verb
     */
    private TwoByteInt getOffset()
    {
        int offSet;

        offSet = VerbConst.EXTENDED_VERB_HEADER_LENGTH;
        offSet += DataType.DType.ONE_BYTE_INT.getSize();
        offSet += DataType.DType.TWO_BYTE_INT.getSize();
        offSet += DataType.DType.VERB_CHAR.getSize();

        return new TwoByteInt(offSet);
    }
}
