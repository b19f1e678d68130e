package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold the certificate store the server
 * sends in answer to a certificate query.<br>
 * </font>
 */
public class VerbCertQryResp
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
    private static final byte    CERTIFICATE = 0;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public VerbCertQryResp(VerbHeader header, byte[] buffer)
    {
        super(header, buffer);
        this.AddVerbElements();
        this.setVerb();
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public byte[] getCertificate()
    {
        VChar elem;
        elem = (VChar) this.getElement(CERTIFICATE);
        return elem.getBytes();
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
        this.addElement(new VChar());
    }
}
