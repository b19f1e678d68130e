package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.encryption.AesCipher;
import com.syrerio.dsm.adminapi.session.encryption.SecurityHandler;
import com.syrerio.dsm.adminapi.util.ApiUtils;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * <p>
 * The AuthenticationHandler class generates the keys needed to perform a
 * client-server logon authentication and encrypts sensitive data using the
 * proper algorithms.
 * </p>
 */

public class AuthenticationHandler extends SecurityHandler {

	public AuthenticationHandler(int serverCharSet) {
		this(serverCharSet, 1);
	}

	public AuthenticationHandler(int serverCharSet, int cType) {
		super(cType, serverCharSet);
	}

	public byte[] getYToken() {
		return _yToken;
	}

	public byte[] getValToken() {
		return _valToken;
	}

	public byte[] getValToken2() {
		return _valToken2;
	}

	public static int getServAuthType(ServerInfo info) {
		final String method = "getServAuthType";
		Class<AuthenticationHandler> klass = AuthenticationHandler.class;
		int authType = 1;
		if (AesCipher.providerLoaded
				&& info.testBit(SessConst.MAP_SERVER_AES)
				&& info.testBit(SessConst.MAP_SERVER_V630)) {
			authType = CRYPTO_AES_128;
		}
		logger.text(klass, method, authType == CRYPTO_AES_128 ? "CRYPTO_AES_128"
				: "CRYPTO_DES_56");

		return authType;
	}

	/**
	 * <p>
	 * Encrypts an authentication message, using session and encryption keys.
	 * </p>
	 * 
	 * @param password
	 *            password used to create the request key
	 * 
	 * @return an authentication message
	 */
	public byte[] encryptAuthMsg(String password) {
		final String method = "encryptAuthMsg";

		int rc = 0;
		byte authMsg[] = null;

		// Validate the password

		if (password != null && password.length() > 0) {
			rc = CreateSessionKeys();

			if (rc == 0) {
				byte requestKey[] = CreateRequestKey(password);

				if (requestKey == null) {
					logger.text(this, method, "creae requestKey failed");
				} else {
					authMsg = CreateAuthMsg(requestKey);
				}
			}
		} else {
			rc = RC.RC_INVALID_PARAMS;
		}

		logger.text(this, method, "exit: " + rc);

		return authMsg;
	}

	public byte[] encryptData(byte[] data) {
		final String method = "encryptData";

		int rc = 0;
		byte cipherData[] = null;

		if (data == null || data.length <= 0) {
			rc = RC.RC_INVALID_PARAMS;
		} else {
			cipherData = _crypto.cipherData(1, _sessionKey, data,
					data.length);
		}

		logger.text(this, method, "exit: " + rc);

		return cipherData;
	}

	/**
	 * <p>
	 * Decodes the second authentication message returned from the server using
	 * encryption and session keys.
	 * </p>
	 * 
	 * @param authMsg
	 *            message to decrypt
	 * 
	 * @return a token to send back to the server
	 */
	public byte[] processAuthMsg2(byte[] authMsg) {
		final String method = "processAuthMsg2";

		logger.text(this, method, "keySize: " + _keySize);

		if (_sessionKey == null || _sessionKey.length <= 0) {
			_yToken = null;
		} else if (authMsg == null || authMsg.length <= 0) {
			_yToken = null;
		} else {
			logger.text(this, method, "authMsg: "
					+ ApiUtils.formatData(authMsg));

			// Decipher the auth message

			byte msg[] = _crypto.cipherData(0, _sessionKey, authMsg,
					authMsg.length);
			if (msg == null) {
				logger.logFFDC(this, method,
						"couldn't decrypt the validation tokens");
			} else {
				logger.text(this, method, "authMsg length: " + msg.length);

				_yToken = new byte[_keySize];
				_valToken2 = new byte[_keySize];

				System.arraycopy(msg, 0, _valToken2, 0, _keySize);
				System.arraycopy(msg, _keySize, _yToken, 0, _keySize);

				logger.text(this, method, "_yToken length   : "
						+ _yToken.length);
				logger.text(this, method, "_valToken2 length: "
						+ _valToken2.length);

				// Cipher the yToken before sending it to the
				// server

				_yToken = _crypto.cipherData(1, _sessionKey, _yToken,
						_keySize);
				if (_yToken == null) {
					logger.text(this, method, "could not encrypt the yToken");
				} else {
					logger.text(this, method, "_yToken   : "
							+ ApiUtils.formatData(_yToken));
				}
			}
		}

		logger.text(this, method, "yToken: " + _yToken);

		return _yToken;
	}

	// ******************************************************************************/
	/*
	 * * CreateSessionKeys * * Private method used to create session keys.
	 * Generates a random session key and a random validation token.
	 * * * INPUT: None * OUTPUT: A return code, 0 for no error * USED BY:
	 * Authentication method *
	 */
	// *******************************************************************************
	private int CreateSessionKeys() {
		final String method = "CreateSessionKeys";
		int rc = 0;

		logger.text(this, method, "keySize: " + _keySize);

		// Create a random session key

		_sessionKey = _crypto.generateRandKey();
		if (_sessionKey == null) {
			logger.logFFDC(this, method, "session key encryption failed");
			rc = RC.RC_INTERNAL_ERROR;
		} else {
			logger.text(this, method, "sessionKey length: "
					+ _sessionKey.length);

			// Create a random validation token

			_valToken = _crypto.generateRandKey();
			if (_valToken == null) {
				logger.logFFDC(this, method, "valToken encryption failed");
				rc = RC.RC_INTERNAL_ERROR;
			} else {
				logger.text(this, method, "valToken length: "
						+ _valToken.length);
			}
		}

		logger.text(this, method, "exit: " + rc);

		return rc;
	}

	// ******************************************************************************/
	/*
	 * * CreateRequestKey * * Private method used to create the request key
	 * from the logon password.
	 * * * INPUT: logon password. * OUTPUT: A byte buffer containing the
	 * encrypted key, or null * on failure. * USED BY: Authentication method *
	 */
	// *******************************************************************************
	private byte[] CreateRequestKey(String password) {
		final String method = "CreateRequestKey";

		byte requestKey[] = null;
		byte pwd[] = null;
		int rc = 0;

		if (password == null || password.length() <= 0) {
			rc = RC.RC_INVALID_PARAMS;
		} else {
			try {
				// Convert the password to an upper case ASCII string

				pwd = password.toUpperCase(Locale.ENGLISH).getBytes("ASCII");

				logger.text(this, method, "_serverCharSet: " + _serverCharSet);

				// If the server character set is not ASCII, convert to
				// EBCDIC

				if (_serverCharSet != GlobalConst.CHARSET_ASCII) {
					logger.text(this, method, "convert password to EBCDIC");
					DCommUtils
							.cvtCharSet(GlobalConst.CHARSET_ASCII, GlobalConst.CHARSET_EBCDIC,
									pwd);
				}

				requestKey = _crypto.encryptKey(pwd, pwd.length);
				if (requestKey == null) {
					logger.logFFDC(this, method, "session key encryption failed");
				} else {
					logger.text(this, method, "requestKey length: "
							+ requestKey.length);
				}
			} catch (UnsupportedEncodingException uee) {
				logger.logFFDC(this, method, "failed to create Request key");
				logger.logException(this, method, uee);
			}
		}

		logger.exit(this, method, rc);

		return requestKey;
	}

	/**
	 * <p>
	 * Creates the first authentication message by encrypting session and
	 * validation tokens using the request key.
	 * </p>
	 * 
	 * @param requestKey
	 *            an encryption key to use
	 * 
	 * @return an encrypted byte array that contains an authentication message
	 */
	private byte[] CreateAuthMsg(byte requestKey[]) {
		final String method = "CreateAuthMsg";

		byte authMsg[] = null;
		int rc = 0;

		// Validate parms

		if (requestKey == null || requestKey.length < _keySize) {
			rc = RC.RC_INVALID_PARAMS;
		} else {
			// Concat the session key tokens

			byte buffer[] = new byte[_sessionKey.length + _valToken.length];

			System.arraycopy(_sessionKey, 0, buffer, 0, _sessionKey.length);
			System.arraycopy(_valToken, 0, buffer, _sessionKey.length,
					_valToken.length);

			// Encrypt with the request key

			authMsg = _crypto.cipherData(1, requestKey, buffer,
					buffer.length);
			if (authMsg == null) {
				logger.text(this, method, "authMsg encryption failed");
			} else {
				logger.text(this, method, "authMsg: "
						+ ApiUtils.formatData(authMsg));
			}
		}

		logger.exit(this, method, rc);

		return authMsg;
	}

}
