package com.syrerio.dsm.adminapi.session.encryption;

//==========================================================================
/**
 * <font color=black>
 * <b>Description: </b><br>
 * Constants of the encryption classes.<br>
 * </font>
 */
//==========================================================================
public interface CipherConsts
{
	//---------------------------------------------------------------------
	// Authentication encryption types a server supports
	// (AuthenticationHandler.getServAuthType)

	public static final int CRYPTO_AES_128  = 2;
}
