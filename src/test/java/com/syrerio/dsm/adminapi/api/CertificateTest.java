package com.syrerio.dsm.adminapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.adminapi.util.TrustStoreManager;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trusting the server stand-in's SSL certificate through DsmAdminAPI: the certificate query
 * (openConnectionForCertificate) and saveCertificate with the handshake's SHA-256.
 */
class CertificateTest
extends StubServerFixture
{
	/**
	 * Password of the JKS truststores the tests create; aliases() opens them with it.
	 */
	private static final String TS_PW = "trust123";
	@TempDir
	Path _dir;

	/* an API whose SSL sign-on met a truststore that does not trust the stand-in yet */
	private DsmAdminAPI untrusted(String trustStore, String password)
	{
		DsmAdminAPI api = new DsmAdminAPI();
		api.setTrustStoreName(trustStore);
		// 222 means the truststore does not yet trust the server; the tests then use this same API
		// for the trust calls.
		assertEquals(222, api.loginSSL(HOST, _server.getSslPort(), false, "admin", password));
		return api;
	}

	private static int loginSSL(String trustStore)
	{
		DsmAdminAPI api = new DsmAdminAPI();
		api.setTrustStoreName(trustStore);
		int rc = api.loginSSL(HOST, _server.getSslPort(), false, "admin", "admin123");
		api.logoff();
		return rc;
	}

	private static List<String> aliases(String trustStore) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(Path.of(trustStore)))
		{
			ks.load(in, TS_PW.toCharArray());
		}
		List<String> aliases = Collections.list(ks.aliases());
		// Sorted so the list compares equal to the expected list whatever order the keystore
		// returns.
		Collections.sort(aliases);
		return aliases;
	}

	@Test
	void openConnectionForCertificateTrustsServer() throws Exception
	{
		String ts = _dir.resolve("client.jks").toString();
		new TrustStoreManager(ts, TS_PW);
		DsmAdminAPI api = untrusted(ts, "admin123");

		assertEquals(0, api.openConnectionForCertificate(TS_PW));
		assertEquals(0, api.pingServer());
		api.logoff();
		// The certificate query saves under the alias host-port-0, while saveCertificate in the
		// next test saves under host-port.
		assertEquals(List.of(HOST + "-" + _server.getSslPort() + "-0"), aliases(ts));
		assertEquals(0, loginSSL(ts));
	}

	@Test
	void saveCertificateNeedsTheHandshakeSha256() throws Exception
	{
		String ts = _dir.resolve("client.jks").toString();
		new TrustStoreManager(ts, TS_PW);
		DsmAdminAPI api = untrusted(ts, "admin123");
		X509Certificate[] chain = api.getHandshakeCertChain();
		assertEquals(1, chain.length);
		assertTrue(chain[0].getSubjectX500Principal().getName().contains("CN=STUBSERVER"));
		// Uppercase hex of the SHA-256 of the certificate's DER encoding, the form saveCertificate
		// is given here.
		String sha256 = DigestUtils.sha256Hex(chain[0].getEncoded()).toUpperCase();

		// A digest that is not the handshake certificate's gives 221 and saves nothing.
		assertEquals(221, api.saveCertificate("00".repeat(32), HOST, _server.getSslPort(), "admin123", TS_PW));
		assertEquals(List.of(), aliases(ts));
		assertEquals(0, api.saveCertificate(sha256, HOST, _server.getSslPort(), "admin123", TS_PW));
		assertEquals(List.of(HOST + "-" + _server.getSslPort()), aliases(ts));
		assertEquals(0, loginSSL(ts));
	}

	@Test
	void wrongPasswordsSaveNothing() throws Exception
	{
		String ts = _dir.resolve("client.jks").toString();
		new TrustStoreManager(ts, TS_PW);
		// the truststore cannot be opened to save into
		assertEquals(216, untrusted(ts, "admin123").openConnectionForCertificate("wrong123"));
		// the server's certificate store is protected by the administrator's password
		assertEquals(35, untrusted(ts, "wrong").openConnectionForCertificate(TS_PW));
		assertEquals(List.of(), aliases(ts));
		// Still 222 afterwards, so neither failed attempt added trust.
		assertEquals(222, loginSSL(ts));
	}

	@Test
	void missingTrustStore()
	{
		// the SSL connect gives 217, which the API reports as 215
		assertEquals(215, loginSSL(_dir.resolve("none.jks").toString()));
		// A null truststore name gives the same 215 as a file that does not exist.
		assertEquals(215, loginSSL(null));
	}
}
