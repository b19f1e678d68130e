/*
 * STAND-IN: this class stands in for com.ibm.security.x509.X500Name of IBM's JDK, which
 * TrustStoreManager.updateDefaultKeyStore uses and which OpenJDK does not have. It holds only
 * what that method calls, and keeps the name as a BouncyCastle X500Name.
 */
package com.ibm.security.x509;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A distinguished name made of a common name, an organisation unit, an organisation
 * and a country (stand-in for IBM's class).<br>
 * </font>
 */
public class X500Name
{

	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private final org.bouncycastle.asn1.x500.X500Name name;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	public X500Name(String commonName, String organizationUnit, String organizationName, String country)
	{
		// encoded from the country down, so that it reads "CN=.., OU=.., O=.., C=.."
		name = new X500NameBuilder(BCStyle.INSTANCE)
				.addRDN(BCStyle.C, country)
				.addRDN(BCStyle.O, organizationName)
				.addRDN(BCStyle.OU, organizationUnit)
				.addRDN(BCStyle.CN, commonName)
				.build();
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @return the name as BouncyCastle's X500Name (used by the CertAndKeyGen stand-in)
	 */
	public org.bouncycastle.asn1.x500.X500Name toBcName()
	{
		return name;
	}

}
