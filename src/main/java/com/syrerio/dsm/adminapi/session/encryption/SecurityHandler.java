package com.syrerio.dsm.adminapi.session.encryption;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Holds the cipher and the keys and tokens of a session's authentication.
 * The cipher is always the AES one; the security provider it needs is loaded
 * here when no one has loaded it yet.<br>
 * </font>
 */
public class SecurityHandler implements CipherConsts
{
	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	protected static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

	/** The cipher */
	protected Crypto _crypto;
	/** The key size of the cipher, in bytes */
	protected int _keySize;
	/** The session key */
	protected byte[] _sessionKey;
	/** The validation token the client made */
	protected byte[] _valToken;
	/** The validation token the server sent back */
	protected byte[] _valToken2;
	/** The server's token, encrypted for sending back */
	protected byte[] _yToken;
	/** The server's character set */
	protected int _serverCharSet;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * @param cType         the server's authentication encryption type
	 *                      (1 DES, {@link CipherConsts#CRYPTO_AES_128}); the cipher is AES either way
	 * @param serverCharSet the server's character set
	 */
	public SecurityHandler(int cType, int serverCharSet)
	{
		final String method = "SecurityHandler";

		if (!AesCipher.providerLoaded)
		{
			AesCipher.loadProvider();
		}

		_crypto = new AesCipher();
		_keySize = _crypto._keySize;
		_serverCharSet = serverCharSet;

		logger.text(this, method, "cType: " + (cType == CRYPTO_AES_128 ? "CRYPTO_AES_128" : "CRYPTO_DES_56")
				+ ", cipher: AES, keySize: " + _keySize);
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the key size of the cipher, in bytes
	 */
	public int getKeySize()
	{
		return _keySize;
	}
}
