/*
 * Builds an extended negotiate verb by appending its elements in a fixed order, then calling
 * setVerb. The offset element comes from getOffset, which sums the header length and one type size
 * for each element. The constructor and getOffset must therefore change together.
 */
package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.DataType;
import com.syrerio.dsm.adminapi.session.datatypes.FourByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is used to hold all the elements of a negotiate
 * request to the server.<br>
 * </font>
 */
public class VerbNegotiate
extends
Verb
{
	
	
	/* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */
	
	public VerbNegotiate(short sessType, String user, int negotiateMethod)
	{
		super(VerbConst.EXTENDED_VERB, VerbConst.VB_Negotiate);
		this.addElement(new OneByteInt(1));
		// Computed before the later elements are added, so it uses fixed type sizes rather than
		// measuring the added elements.
		this.addElement(this.getOffset());
		this.addElement(new FourByteInt(negotiateMethod));		
		this.addElement(new TwoByteInt(2));
		this.addElement(new VChar(user));
		this.addElement(new OneByteInt(1));
		this.addElement(new OneByteInt(sessType));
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
		
		// Sizes are added in the constructor's element order, one per element including the offset
		// itself. Adding, removing or reordering an element there needs a matching line here.
		offSet = VerbConst.EXTENDED_VERB_HEADER_LENGTH;
		offSet += DataType.DType.ONE_BYTE_INT.getSize();
		offSet += DataType.DType.TWO_BYTE_INT.getSize();
		offSet += DataType.DType.FOUR_BYTE_INT.getSize();
		offSet += DataType.DType.TWO_BYTE_INT.getSize();
		offSet += DataType.DType.VERB_CHAR.getSize();
		offSet += DataType.DType.ONE_BYTE_INT.getSize();
		offSet += DataType.DType.ONE_BYTE_INT.getSize();
		
		return new TwoByteInt(offSet);
	}
}
