package com.syrerio.dsm.adminapi.session.encryption;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.util.RC;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The base of the ciphers used to authenticate a session and to encrypt the
 * data sent on it.<br>
 * </font>
 */
public abstract class Crypto
{
	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	protected static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

	/** The key size of the cipher, in bytes */
	protected int _keySize;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * @param keySize the key size of the cipher, in bytes
	 */
	public Crypto(int keySize)
	{
		_keySize = keySize;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return a new random key of the cipher's key size
	 */
	public abstract byte[] generateRandKey();

	/**
	 * Derives a key from the given bytes (e.g. a password).
	 *
	 * @param inputKey the bytes to derive the key from
	 * @param keyLen   the number of bytes to use
	 * @return the key, or null on failure
	 */
	public abstract byte[] encryptKey(byte[] inputKey, int keyLen);

	/**
	 * Encrypts (action 1) or decrypts (any other action) a buffer.
	 *
	 * @param action   1 to encrypt, else decrypt
	 * @param key      the key
	 * @param inBuffer the buffer to process
	 * @param len      the length to process
	 * @return the processed buffer, or null on failure
	 */
	public abstract byte[] cipherData(int action, byte[] key, byte[] inBuffer, int len);

	/**
	 * @param buffer a buffer to process
	 * @return 0 when the buffer holds data, else {@link RC#RC_INVALID_PARAMS}
	 */
	protected int checkBufferParam(byte[] buffer)
	{
		final String method = "checkBufferParam";
		int rc = RC.RC_OK;

		if (buffer == null || buffer.length == 0)
		{
			logger.text(this, method, "empty buffer");
			rc = RC.RC_INVALID_PARAMS;
		}
		return rc;
	}
}
