package com.syrerio.dsm.adminapi.session;

//==========================================================================
/**
 * <font color=black>
 * <b>Description: </b><br>
 * Constants shared by the session classes.<br>
 * </font>
 */
//==========================================================================
public interface GlobalConst
{
	//---------------------------------------------------------------------
	// Character sets a server reports when it identifies itself

	public static final short CHARSET_ASCII  = 21;
	public static final short CHARSET_EBCDIC = 22;
}
