package com.syrerio.dsm.adminapi.session.encryption;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**   
 * Description:  The  AESCipher class is used for encrypting data.
 * 
 * This class uses  AES encryption(FIPS 197).
 * It prefers the IBMJCEFIPS provider and falls back to the default
 * AES provider when that one is not available.
 * <p>
 *  
 */
public class AesCipher extends Crypto {
        
	// ==============================================================================
	// Instance Fields	
	// ==============================================================================	

   private             Cipher         _cipher        = getCipher();
   byte[] iv = new byte[16];
   IvParameterSpec ivSpec = new IvParameterSpec(iv);
		
	// ==============================================================================
	// Static Fields (Constants handled as variable)	
	// ==============================================================================	

	
    private static String          _transformation = "AES/CBC/PKCS5Padding";   
	private static String          _provider      = "IBMJCEFIPS";  // Set to null if IBMJCEFIPS is not found
	static final String AESProviderString = "com.ibm.crypto.fips.provider.IBMJCEFIPS";
    public static boolean providerLoaded = false;
    
	// ==============================================================================
	// Constructors
	// ==============================================================================	
	
    public AesCipher() {
        super(16); 
    }
    
	// ==============================================================================
	// public methods
	// ==============================================================================	
    
    /**
     * Loads the preferred security provider and reports if the provider was found or not.
     * The providerLoaded field reflects the result.
     *  
     * The AES cipher will try to load extended  IBMJCEfips provider. If that is not found 
     * then it will load the default.
     */
    public static void loadProvider() {
    	final String CLASS_NAME = "AesCipher";
    	final String METHOD_NAME = "loadProvider";
    	Cipher cipher = null;

    	logger.entry(CLASS_NAME, METHOD_NAME, new Object[] { "Entry"});

    	try {
          	// Try IBMJCEfips
        	Class<?> c = Class.forName(AESProviderString);
		    Provider AESProvider  = (Provider) c.newInstance();
		  	Security.addProvider(AESProvider);
            cipher = Cipher.getInstance(_transformation, _provider);
            providerLoaded = true;
            logger.logFFDC( CLASS_NAME, METHOD_NAME, "loaded: IBMJCEFIPS");
		} catch ( Exception e) {
			logger.logException( CLASS_NAME, METHOD_NAME, e);
		}
		
    	if (!providerLoaded) {
			/**
			 *  Now try default
			 */
    		_provider = null;
	    	try {
	    		cipher = Cipher.getInstance(_transformation);	
	    		providerLoaded = true;
	    		logger.logFFDC( CLASS_NAME, METHOD_NAME, "loaded: default AES provider");
			} catch (Exception e) {
				logger.logException( CLASS_NAME, METHOD_NAME, e);
			}
		}
    	logger.exit( CLASS_NAME, METHOD_NAME, "exit: " +  cipher);
    }
	
	/**
	 * Generates a random key
	 */
	@Override
	public  byte[] generateRandKey() {
		final String METHOD_NAME = "generateRandKey";
		byte[] key = null;
	        // create a key
	        KeyGenerator kg;
	        SecretKey skey;
			try {
				kg = KeyGenerator.getInstance("AES");
				if (providerLoaded) {
					try {
						SecureRandom random = SecureRandom.getInstance("SHA2DRBG","IBMJCEFIPS");
						kg.init(128,random);
						logger.text(this, METHOD_NAME, "Using IBMJCEFIPS");
					} catch (NoSuchAlgorithmException e) {
						if (logger.isLogging()) {
							logger.text(this, METHOD_NAME, "SHA2DRBG not found:  " + e);
							logger.text(this, METHOD_NAME, "will use the default generator");
						}
						kg.init(128);
					}
					catch (NoSuchProviderException e) {
						if (logger.isLogging()) {	
							logger.text(this, METHOD_NAME, "SHA2DRBG not found:  " + e);							
							logger.text(this, METHOD_NAME, "will use the default generator");
						}
						kg.init(128);
					}
				} else {
					if (logger.isLogging()) {
						logger.text(this, METHOD_NAME, "No IBMJCEFIPS. Will use the default generator");
					}
					kg.init(128);
				}
				skey = kg.generateKey();
				key = skey.getEncoded();
			} catch ( Exception e) {
				logger.logException(this,  METHOD_NAME,e);
			}
		return key;
	}
	
	

	/**
	 * Encrypt the inputKey key.
	 * 
	 * @param  inputKey      The key to be encrypted.
	 * @param  keyLen        The length of the key.
	 *  
	 * @return   The encrypted key.
	 */
	@Override
	public byte[] encryptKey(byte[] inputKey, int keyLen) {
		final String METHOD_NAME = "encryptKey";
		byte[] key =  { 0, 0, 0, 0,
						0, 0, 0, 0,
						0, 0, 0, 0,
						0, 0, 0, 0 };
		byte[] outKey = null;
		
		logger.text(this,  METHOD_NAME, "keySize: " +_keySize);
		int rc = checkBufferParam(inputKey);
		if (rc == 0) {
    		byte[] buffer =  cipherData(Cipher.ENCRYPT_MODE, key, inputKey, keyLen);
    	    if (buffer != null) {
    	    	outKey = new byte[_keySize];
    	    	System.arraycopy(buffer, (buffer.length - _keySize), outKey, 0, _keySize);
    	    }
		}
    	return outKey;
	}

	/**
	 * Encrypt or decrypt buffer inBuffer of specified len.
	 *
	 * This method not thread safe. Caller to supply thread safety.
	 * 
	 * @param  action        Encrypt (1) or decrypt (any other value).
	 * @param  key           The AES key.
	 * @param  inBuffer      The buffer to be processed.
	 * @param  len           The length to be processed.
	 *  
	 * @return   The processed buffer, or null on failure.
	 */
	@Override
	public byte[] cipherData( int action,  byte[] key, byte[] inBuffer, int len) {
		
		final String METHOD_NAME = "cipherData";
		byte[] outBuffer = null;
    	int rc = 0;
    	
    	logger.text( this, METHOD_NAME, "action: " + (action == Cipher.ENCRYPT_MODE ? "ENCRYPT": "DECRYPT"));
    	rc = checkBufferParam(inBuffer);
    	if (rc == 0) {
    		try {
    			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
    			if ( action == Cipher.ENCRYPT_MODE) {
    				_cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
    			} else {
    				_cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
    			}
    			outBuffer =  _cipher.doFinal(inBuffer);
			} catch ( Exception e) {
				logger.logException( this, METHOD_NAME, e);
			}
    	}
    	logger.text( this, METHOD_NAME, "exit: " + rc);
    	return outBuffer;		
	}
    
	// ==============================================================================
	// private methods
	// ==============================================================================
	
    /** 
     * Creates the AES cipher.
     * 
     */
    private Cipher getCipher() {   	
    	Cipher cipher = null;
		try {
        	if ( _provider != null) {
        		cipher = Cipher.getInstance( _transformation, _provider);	
        	} else {
        		cipher = Cipher.getInstance( _transformation);
        	}
        } catch(Exception e) {
    		logger.logException( this, "getCipher", e);
        }

    	return cipher;
    }

}
