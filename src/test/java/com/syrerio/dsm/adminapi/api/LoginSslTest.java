package com.syrerio.dsm.adminapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.stub.StubServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Signing on over SSL (protocol v2) through DsmAdminAPI against the server stand-in: trust
 * by truststore and by fingerprint, TLS 1.2 only on and off, handstamps, TOTP enrolment,
 * password change, identify.
 */
class LoginSslTest
extends StubServerFixture
{
	@TempDir
	static Path _dir;
	private static String _trustStore;
	private static String _fingerprint;

	@BeforeAll
	static void trust() throws Exception
	{
		// the stand-in's certificate, as a truststore (JKS) and as the SHA-256 SSLComm compares
		Certificate cert = StubServerFixture.certificate();
		// Hex of the SHA-256 digest over the certificate's DER encoding, for example 64 hex
		// characters for 32 bytes.
		_fingerprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
		KeyStore trust = KeyStore.getInstance("JKS");
		// load(null, null) sets up an empty keystore; without it, setCertificateEntry would throw
		// KeyStoreException.
		trust.load(null, null);
		trust.setCertificateEntry("stubserver", cert);
		_trustStore = _dir.resolve("trust.jks").toString();
		try (OutputStream out = new FileOutputStream(_trustStore)) {
			// This password has to match the one trusting passes to setTrustStoreCreds.
			trust.store(out, "trustpw".toCharArray());
		}
	}

	/**
	 * Any value other than "truststore" selects fingerprint trust.
	 */
	private static DsmAdminAPI trusting(String by)
	{
		DsmAdminAPI api = new DsmAdminAPI();
		if (by.equals("truststore"))
			api.setTrustStoreCreds(_trustStore, "trustpw");
		else
			api.setFingerprint(_fingerprint);
		return api;
	}

	@ParameterizedTest(name = "{0}, TLS 1.2 only {1}")
	@CsvSource({ "truststore, true", "fingerprint, false" })
	void loginSslTrustedAndRelogin(String by, boolean tls12Only)
	{
		int port = _server.getSslPort();
		DsmAdminAPI api = trusting(by);
		assertEquals(0, api.loginSSL(HOST, port, tls12Only, "admin", "admin123"));
		String handstamp = api.getServerInfo().getHandstamp();
		assertFalse(handstamp == null || handstamp.isEmpty());
		assertEquals(1, api.getAuthorityLevel().getAuthLevel());
		api.logoff();
		// execute signs on again by itself, trusting the same way
		assertEquals(0, api.execute(new DsmExecuteBean(new String[] { "query admin admin" }, 1)).getErrorCode());
		api.logoff();

		assertEquals(0, api.loginTrustedSSL(HOST, port, tls12Only, "poladmin", "policy123"));
		api.logoff();
		// Relogin uses the last trusted sign-on (poladmin), which the authority level 2 below
		// confirms.
		assertEquals(0, api.reloginTrustedSSL());
		assertEquals(0, api.pingServer());
		assertEquals(2, api.getAuthorityLevel().getAuthLevel());
		api.logoff();
	}

	@Test
	void untrustedCertificateAndRejectedSignOn()
	{
		DsmAdminAPI api = new DsmAdminAPI();
		// Replaces every copy of the first hex character with a different digit. For example, if
		// the fingerprint starts with 'a', every 'a' becomes '0', and one that starts with '0'
		// gets '1'. The value then no longer matches, and the sign-on fails with 216.
		api.setFingerprint(_fingerprint.replace(_fingerprint.charAt(0), _fingerprint.charAt(0) == '0' ? '1' : '0'));
		assertEquals(216, api.loginSSL(HOST, _server.getSslPort(), false, "admin", "admin123"));

		// A rejected sign-on gives the same codes over SSL as over TCP: 35 for a wrong password,
		// 33 for a locked admin, 36 for an expired one.
		assertEquals(35, trusting("fingerprint").loginSSL(HOST, _server.getSslPort(), false, "admin", "wrong"));
		assertEquals(33, trusting("fingerprint").loginSSL(HOST, _server.getSslPort(), false, "lockadmin", "locked123"));
		assertEquals(36, trusting("fingerprint").loginSSL(HOST, _server.getSslPort(), false, "expadmin", "expired123"));
	}

	@Test
	void totpEnrolmentOnFirstSignOn()
	{
		DsmAdminAPI api = trusting("fingerprint");
		assertEquals(0, api.loginSSL(HOST, _server.getSslPort(), false, "totpadmin", "totp1234"));
		// The first sign-on of an admin without TOTP returns an enrolment URI naming the server
		// and the admin in upper case.
		assertTrue(api.getServerInfo().getTotpUri().startsWith("otpauth://totp/STUBSERVER:TOTPADMIN?secret="));
		assertEquals(0, api.pingServer());
		api.logoff();

		// enrolled: the next sign-on gets a handstamp, no URI
		assertEquals(0, api.loginSSL(HOST, _server.getSslPort(), false, "totpadmin", "totp1234"));
		assertNull(api.getServerInfo().getTotpUri());
		assertFalse(api.getServerInfo().getHandstamp().isEmpty());
		api.logoff();
	}

	@Test
	void loginHandstamp() throws Exception
	{
		StubServer server = StubServerFixture.start();
		try {
			int port = server.getSslPort();
			DsmAdminAPI first = trusting("fingerprint");
			assertEquals(0, first.loginSSL(HOST, port, true, "poladmin", "policy123"));
			String handstamp = first.getServerInfo().getHandstamp();
			first.logoff();

			DsmAdminAPI api = trusting("fingerprint");
			// Both passwords are null, so the handstamp alone signs poladmin on.
			assertEquals(0, api.loginHandstamp(HOST, port, true, "poladmin", null, null, handstamp));
			assertEquals(2, api.getAuthorityLevel().getAuthLevel());
			api.logoff();
			// A handstamp the server did not issue is refused with the same code as a wrong
			// password.
			assertEquals(35, trusting("fingerprint").loginHandstamp(HOST, port, true, "poladmin", null, null, "NOTISSUED"));

			// with a new password: changed, then signed on by the handstamp
			assertEquals(0, api.loginHandstamp(HOST, port, false, "poladmin", "policy123", "newpol456", handstamp));
			assertEquals(0, api.pingServer());
			api.logoff();
			assertEquals(35, trusting("fingerprint").loginSSL(HOST, port, false, "poladmin", "policy123"));
			assertEquals(0, trusting("fingerprint").loginSSL(HOST, port, false, "poladmin", "newpol456"));
		}
		finally {
			server.stop();
		}
	}

	/* the trusted form differs only by a flag (LoginTest takes it over TCP) */
	@Test
	void logonAndUpdatePasswordSsl() throws Exception
	{
		StubServer server = StubServerFixture.start();
		try {
			int port = server.getSslPort();
			DsmAdminAPI api = trusting("fingerprint");
			// expadmin's password is refused by loginSSL with 36, but this call accepts it and
			// replaces it with the new one.
			assertEquals(0, api.logonAndUpdatePasswordSSL(HOST, port, false, "expadmin", "expired123", "newexp456"));
			assertEquals(0, api.pingServer());
			api.logoff();
			assertEquals(35, trusting("fingerprint").loginSSL(HOST, port, false, "expadmin", "expired123"));
			assertEquals(0, trusting("fingerprint").loginSSL(HOST, port, false, "expadmin", "newexp456"));
		}
		finally {
			server.stop();
		}
	}

	/* clone() signs on the way the instance did: over SSL, trusting the server the same way */
	@ParameterizedTest(name = "{0}, trusted {1}")
	@CsvSource({ "truststore, true", "fingerprint, false" })
	void cloneOfAnSslSignOn(String by, boolean trusted) throws Exception
	{
		int port = _server.getSslPort();
		DsmAdminAPI api = trusting(by);
		assertEquals(0, trusted ? api.loginTrustedSSL(HOST, port, true, "poladmin", "policy123")
				: api.loginSSL(HOST, port, false, "poladmin", "policy123"));
		// The clone is made while signed on, and the original logs off before the copy is used, so
		// the copy has to hold a session of its own.
		DsmAdminAPI copy = (DsmAdminAPI) api.clone();
		api.logoff();
		assertFalse(copy.getServerInfo().getHandstamp().isEmpty());
		assertEquals(2, copy.getAuthorityLevel().getAuthLevel());
		copy.logoff();
	}

	@Test
	void sslIdentifyWithoutSignOn()
	{
		DsmAdminAPI api = trusting("fingerprint");
		// The call identifies the server over SSL without signing on; endIdentify then clears the
		// identify info.
		assertEquals(0, api.startSSLIdentify(HOST, _server.getSslPort(), false));
		DsmServerInfoBean info = api.getIdentifyInfo();
		assertEquals("STUBSERVER", info.getServerName());
		assertNotEquals(0, info.getVersion());
		api.endIdentify();
		assertNull(api.getIdentifyInfo());
	}
}
