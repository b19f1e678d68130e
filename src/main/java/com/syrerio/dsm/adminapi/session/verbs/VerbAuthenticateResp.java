/*
 * Holds a server's authenticate response as an ordered list of typed elements registered on the
 * Verb base and read back by position. The constructor registers five fixed elements and, when the
 * caller passes mfaCapable, two more variable-length character elements. Only after that does it
 * call setVerb, so that call sees the complete element list for this response form. Each getter
 * fetches its element by the matching index constant and casts it to the type added at that
 * position.
 */
package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;
import com.syrerio.dsm.adminapi.session.datatypes.VDate;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of an authenticate
 * response from the server.<br>
 * </font>
 */
public class VerbAuthenticateResp
extends
Verb
{
    /* *************************************************************
     * Fields
     * *************************************************************
     */
    
    
    
    /*
     * Constants used to locate each element
     */
    private static final byte    VERSION                        = 0;
    /**
     * Indices 0 to 4 match the call order in AddVerbElements, and 5 and 6 match
     * AddMfaVerbElements; changing either order without updating these values makes the getter
     * casts fail.
     */
    private static final byte    DATA_OFFSET                    = 1;
    private static final byte    RESULT_CODE                    = 2;
    private static final byte    LAST_ACCESS_TIME               = 3;
    private static final byte    DAYS_TIL_EXPIRE                = 4;
    /**
     * Indices 5 and 6 are only registered when the constructor was given mfaCapable as true.
     */
    private static final byte    TOTP_URI                       = 5;
    private static final byte    HANDSTAMP                      = 6;
      
    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */
    
    public VerbAuthenticateResp(VerbHeader header, byte[] buffer, boolean mfaCapable)
    {
        super(header, buffer);
        this.AddVerbElements();
        // Without MFA capability the element list ends at index 4, so the TOTP and handstamp
        // elements are never added.
        if (mfaCapable) {
        	this.AddMfaVerbElements();
        } 
        this.setVerb();
    }
    
    
    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */
    
    public int getVersion()
    {
        OneByteInt elem;
        elem = (OneByteInt) this.getElement(VERSION);
        return elem.getInt();
    }
    
    public int getDataOffset()
    {
        TwoByteInt elem;
        elem = (TwoByteInt) this.getElement(DATA_OFFSET);
        return elem.getInt();
    }
    
    public int getResultCode()
    {
        TwoByteInt elem;
        elem = (TwoByteInt) this.getElement(RESULT_CODE);
        return elem.getInt();
    }
    
    public byte[] getLastAccesstime()
    {
        VDate elem;
        elem = (VDate ) this.getElement(LAST_ACCESS_TIME);
        // Returns the date element's raw bytes; no conversion to a date value happens here.
        return elem.getBytes();
    }
    
    public int getDaysTilExpire()
    {
        TwoByteInt elem;
        elem = (TwoByteInt) this.getElement(DAYS_TIL_EXPIRE);
        return elem.getInt();
    }
    
    /**
     * Returns the VChar element itself rather than a copy of its text, so the caller works on the
     * stored element.
     */
    public VChar getTotpUri() {
		VChar elem;
		elem = (VChar) this.getElement(TOTP_URI);
		return elem;
	}
    public VChar getHandstamp() {
		VChar elem;
		elem = (VChar) this.getElement(HANDSTAMP);
		return elem;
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
        // The version element starts at 1 and the three integer fields at 0; these are the values
        // the elements carry when constructed.
        this.addElement(new OneByteInt(1));
        this.addElement(new TwoByteInt(0));
        this.addElement(new TwoByteInt(0));
        this.addElement(new VDate());
        this.addElement(new TwoByteInt(0));
    }
    
    private void AddMfaVerbElements()
    {
        this.addElement(new VChar());
        this.addElement(new VChar());
    }

}
