/*
 * STAND-IN: this class stands in for com.ibm.security.tools.CertAndKeyGen of IBM's JDK, which
 * TrustStoreManager.updateDefaultKeyStore uses and which OpenJDK does not have. It holds only
 * what that method calls, and hands the certificate work to BouncyCastle (bcpkix).
 */
package com.ibm.security.tools;

import com.ibm.security.x509.X500Name;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Generates a key pair and a self-signed certificate for it (stand-in for IBM's
 * class).<br>
 * </font>
 */
public class CertAndKeyGen
{

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private final SecureRandom random = new SecureRandom();
	private final KeyPairGenerator keyGen;
	private final String sigAlg;
	private KeyPair keyPair;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * @param keyAlg the key algorithm, e.g. <code>RSA</code>
	 * @param sigAlg the signature algorithm, e.g. <code>SHA256WithRSA</code>
	 */
	public CertAndKeyGen(String keyAlg, String sigAlg) throws NoSuchAlgorithmException
	{
		this.keyGen = KeyPairGenerator.getInstance(keyAlg);
		this.sigAlg = sigAlg;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Generates the key pair.
	 * 
	 * @param keyBits the key size in bits
	 */
	public void generate(int keyBits)
	{
		keyGen.initialize(keyBits, random);
		keyPair = keyGen.generateKeyPair();
	}

	/**
	 * @return the private key of the generated pair
	 */
	public PrivateKey getPrivateKey()
	{
		return keyPair.getPrivate();
	}

	/**
	 * Makes a certificate of the generated public key, signed with its own private key,
	 * valid from now for the given time.
	 * 
	 * @param name the subject and issuer
	 * @param validity the validity in seconds
	 * @return the self-signed certificate
	 */
	public X509Certificate getSelfCertificate(X500Name name, long validity) throws CertificateException, SignatureException
	{
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name.toBcName(),
				new BigInteger(63, random), new Date(now), new Date(now + validity * 1000L), name.toBcName(),
				keyPair.getPublic());
		try
		{
			ContentSigner signer = new JcaContentSignerBuilder(sigAlg).build(keyPair.getPrivate());
			return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
		}
		catch (OperatorCreationException e)
		{
			throw new SignatureException(e);
		}
	}

}
