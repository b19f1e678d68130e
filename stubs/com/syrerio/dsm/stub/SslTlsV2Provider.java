/*
 * STAND-IN: this provider stands in for the "SSL_TLSv2" SSLContext protocol of IBM's JSSE, which
 * SSLComm asks for when TLS 1.2 only is off and which OpenJDK does not have. It serves that name
 * through the JDK's own "TLS" SSLContext. The library does not install it: the starts (the
 * example program, the tests) call install().
 */
package com.syrerio.dsm.stub;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A security provider serving the SSLContext protocol <code>SSL_TLSv2</code> by
 * handing every call on to a <code>TLS</code> SSLContext of the JDK.<br>
 * </font>
 */
public final class SslTlsV2Provider extends Provider
{

	static final long serialVersionUID = 1L;

	public static final String NAME = "SslTlsV2Stub";
	public static final String PROTOCOL = "SSL_TLSv2";

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	private SslTlsV2Provider()
	{
		super(NAME, "1.0", "Stand-in serving SSLContext " + PROTOCOL + " through the JDK's TLS");
		putService(new Service(this, "SSLContext", PROTOCOL, TlsContextSpi.class.getName(), null, null)
		{
			@Override
			public Object newInstance(Object param) throws NoSuchAlgorithmException
			{
				return new TlsContextSpi();
			}
		});
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Adds the provider to the JDK's providers, once.
	 */
	public static synchronized void install()
	{
		if (Security.getProvider(NAME) == null)
		{
			Security.addProvider(new SslTlsV2Provider());
		}
	}

	/**
	 * The SSLContext engine: each call goes on to the JDK's <code>TLS</code> context.
	 */
	private static final class TlsContextSpi extends SSLContextSpi
	{
		private final SSLContext tls;

		TlsContextSpi() throws NoSuchAlgorithmException
		{
			tls = SSLContext.getInstance("TLS");
		}

		@Override
		protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException
		{
			tls.init(km, tm, sr);
		}

		@Override
		protected SSLSocketFactory engineGetSocketFactory()
		{
			return tls.getSocketFactory();
		}

		@Override
		protected SSLServerSocketFactory engineGetServerSocketFactory()
		{
			return tls.getServerSocketFactory();
		}

		@Override
		protected SSLEngine engineCreateSSLEngine()
		{
			return tls.createSSLEngine();
		}

		@Override
		protected SSLEngine engineCreateSSLEngine(String host, int port)
		{
			return tls.createSSLEngine(host, port);
		}

		@Override
		protected SSLSessionContext engineGetServerSessionContext()
		{
			return tls.getServerSessionContext();
		}

		@Override
		protected SSLSessionContext engineGetClientSessionContext()
		{
			return tls.getClientSessionContext();
		}
	}

}
