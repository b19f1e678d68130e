/*
 * Exercises TrustStoreManager and KeyStoreUtils on truststore files inside a JUnit temporary
 * folder. The cert helper builds self-signed RSA certificates with CertAndKeyGen and X500Name.
 * Most tests change a store in memory, either through getKs or through the manager's add methods.
 * After saving, they reread the file with a new TrustStoreManager to see what was written. Backups
 * are checked by comparing their bytes with the file saved before them.
 */
package com.syrerio.dsm.adminapi.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.security.tools.CertAndKeyGen;
import com.ibm.security.x509.X500Name;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * TrustStoreManager and KeyStoreUtils on truststore files of a temporary folder.
 */
class TrustStoreTest
{
	/**
	 * Eight characters, above the six-character minimum that makes createTrustStore fail with the
	 * "abc" password below.
	 */
	private static final String PW = "trust123";
	/**
	 * JUnit fills this field with a temporary folder and deletes it after the test.
	 */
	@TempDir
	Path _dir;

	/* a self-signed certificate made the way updateDefaultKeyStore makes one */
	private static X509Certificate cert(String cn, String sigAlg, long seconds) throws Exception
	{
		CertAndKeyGen gen = new CertAndKeyGen("RSA", sigAlg);
		// The key pair must exist before getSelfCertificate, which signs with it.
		gen.generate(1024);
		// Validity runs from now for the given seconds; -60 puts the end a minute before the
		// start, so the certificate is already expired.
		return gen.getSelfCertificate(new X500Name(cn, "test", "test", "US"), seconds);
	}

	private String path(String name)
	{
		return _dir.resolve(name).toString();
	}

	@Test
	void createTrustStoreWithKeytool() throws Exception
	{
		String file = path("created.jks");
		// On success createTrustStore returns the path it was given; on failure it returns null,
		// as the short-password case shows.
		assertEquals(file, TrustStoreManager.createTrustStore("local", file, PW));
		TrustStoreManager tsm = new TrustStoreManager(file, PW);
		assertTrue(tsm.getKs().isKeyEntry("local"));
		assertTrue(tsm.checkCertValid("local"));
		assertTrue(tsm.isCertificateIBMSeflSigned("local"));
		// SSLComm opens a truststore without its password: the certificate must still be readable
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(Path.of(file)))
		{
			ks.load(in, null);
		}
		assertNotNull(ks.getCertificate("local"));

		// keytool refuses a password shorter than six characters
		assertNull(TrustStoreManager.createTrustStore("local", path("short.jks"), "abc"));
	}

	@Test
	void updateDefaultKeyStoreRegeneratesAndBacksUp() throws Exception
	{
		String file = path("default.jks");
		// Opening a manager on a missing path creates the file, as the next assertion checks.
		TrustStoreManager tsm = new TrustStoreManager(file, PW);
		assertTrue(Files.exists(Path.of(file)));
		// Puts an ordinary certificate under "default"; after updateDefaultKeyStore the reread
		// store holds a key under that alias, and exactly one backup of the prior file exists.
		tsm.getKs().setCertificateEntry("default", cert("old", "SHA256WithRSA", 3600));
		tsm.updateDefaultKeyStore("default", PW);

		assertEquals(1, tsm.getBackups().size());
		assertTrue(Files.exists(Path.of(tsm.getBackups().get(0))));
		TrustStoreManager reread = new TrustStoreManager(file, PW);
		assertNotNull(reread.getKs().getKey("default", PW.toCharArray()));
		assertTrue(reread.checkCertValid("default"));
		assertTrue(reread.isCertificateIBMSeflSigned("default"));
		// An alias with no entry gives false rather than an exception.
		assertFalse(reread.checkCertValid("missing"));
	}

	@ParameterizedTest(name = "{0}, {1} s -> invalid")
	@CsvSource({ "SHA1WithRSA, 3600", "SHA256WithRSA, -60" })
	void checkCertValidRejectsWeakOrExpired(String sigAlg, long seconds) throws Exception
	{
		TrustStoreManager tsm = new TrustStoreManager(path("check.jks"), PW);
		// Either case must fail: SHA1WithRSA with an hour of validity, or SHA256WithRSA already
		// expired.
		tsm.getKs().setCertificateEntry("c", cert("c", sigAlg, seconds));
		assertFalse(tsm.checkCertValid("c"));
	}

	@Test
	void addCertificatesChainsBackupsAndDelete() throws Exception
	{
		String file = path("adds.jks");
		TrustStoreManager tsm = new TrustStoreManager(file, PW);
		X509Certificate a = cert("a", "SHA256WithRSA", 3600);
		X509Certificate b = cert("b", "SHA256WithRSA", 3600);
		X509Certificate c = cert("c", "SHA256WithRSA", 3600);
		X509Certificate d = cert("d", "SHA256WithRSA", 3600);
		Files.write(_dir.resolve("a.der"), a.getEncoded());
		Files.write(_dir.resolve("b.der"), b.getEncoded());
		// Certificates added from files take the file name as alias, which is how the reread finds
		// "a.der" and "b.der".
		tsm.addX509Certificate(path("a.der"));
		tsm.addCertificateChain(Arrays.asList(path("a.der"), path("b.der")), TrustStoreManager.X509);
		// The first certificate of the chain goes under the given alias and the second under alias
		// plus "-1".
		tsm.addX509CertificateChain("host-1500", new X509Certificate[] { c, d });
		assertThrows(IOException.class, () -> tsm.addX509Certificate(path("none.der")));
		// Captured before saveSafeTrustStore, whose first backup must equal these bytes.
		byte[] before = Files.readAllBytes(Path.of(file));
		tsm.saveSafeTrustStore();

		TrustStoreManager reread = new TrustStoreManager(file, PW);
		assertEquals(a, reread.getKs().getCertificate("a.der"));
		assertEquals(b, reread.getKs().getCertificate("b.der"));
		assertEquals(c, reread.getKs().getCertificate("host-1500"));
		assertEquals(d, reread.getKs().getCertificate("host-1500-1"));
		assertTrue(reread.isCertificateChainInStore("host-1500"));
		assertFalse(reread.isCertificateChainInStore("other"));
		String backup = tsm.getBackups().get(0);
		assertArrayEquals(before, Files.readAllBytes(Path.of(backup)));

		tsm.deleteBackups();
		assertTrue(tsm.getBackups().isEmpty());
		assertFalse(Files.exists(Path.of(backup)));
		tsm.deleteTrustStore();
		assertFalse(Files.exists(Path.of(file)));
		// A second delete, with the file already gone, fails with rc 215.
		assertEquals(215, assertThrows(AdminException.class, tsm::deleteTrustStore).rc());
	}

	/* a store handed over as bytes (as the certificate query's PKCS12): its certificates are trusted */
	@Test
	void byteStoreCertificatesAreTrusted() throws Exception
	{
		X509Certificate a = cert("a", "SHA256WithRSA", 3600);
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setCertificateEntry("a", a);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		p12.store(bytes, PW.toCharArray());
		// The byte-array constructor reads the store just written; getSize counts its one entry
		// and the trust manager accepts a as its only issuer.
		TrustStoreManager tsm = new TrustStoreManager(bytes.toByteArray(), PW);
		assertEquals(1, tsm.getSize());
		X509TrustManager tm = (X509TrustManager) tsm.getTmf().getTrustManagers()[0];
		assertArrayEquals(new X509Certificate[] { a }, tm.getAcceptedIssuers());
	}

	@Test
	void wrongTrustStorePassword() throws Exception
	{
		String file = path("pw.jks");
		new TrustStoreManager(file, PW);
		// The file was written with PW, so opening it with another password fails with 215.
		assertEquals(215, assertThrows(AdminException.class, () -> new TrustStoreManager(file, "wrong123")).rc());
	}

	@Test
	void keyStoreUtilsCopyVerifyAndBackup() throws Exception
	{
		X509Certificate a = cert("a", "SHA256WithRSA", 3600);
		X509Certificate b = cert("b", "SHA256WithRSA", 3600);
		KeyStore from = KeyStore.getInstance("PKCS12");
		from.load(null, null);
		from.setCertificateEntry("x", a);
		from.setCertificateEntry("y", b);
		String file = path("copy.jks");
		TrustStoreManager to = new TrustStoreManager(file, PW);
		// Each entry is renamed to the prefix plus a running index, so x and y become host-1500-0
		// and host-1500-1; which gets which depends on enumeration order, hence the contains
		// checks.
		KeyStoreUtils.copyTruststoreEntries(from, to.getKs(), "host-1500");
		assertEquals(Arrays.asList("host-1500-0", "host-1500-1"), sorted(to.getKs()));
		assertTrue(Arrays.asList(a, b).contains(to.getKs().getCertificate("host-1500-0")));
		assertTrue(Arrays.asList(a, b).contains(to.getKs().getCertificate("host-1500-1")));

		// the first certificate of the handshake must be among the store's certificates
		assertEquals(0, KeyStoreUtils.verifyCertificatesMatch(new X509Certificate[] { b }, to));
		// A certificate absent from the store gives 221.
		assertEquals(221, KeyStoreUtils.verifyCertificatesMatch(new X509Certificate[] { cert("c", "SHA256WithRSA", 3600) }, to));

		to.saveTrustStore();
		// The backup path is the file path plus a dot and fourteen digits, and holds a byte copy
		// of the saved file.
		String backup = KeyStoreUtils.backupTrustStore(file);
		assertTrue(backup.matches(java.util.regex.Pattern.quote(file) + "\\.\\d{14}"));
		assertArrayEquals(Files.readAllBytes(Path.of(file)), Files.readAllBytes(Path.of(backup)));
	}

	private static List<String> sorted(KeyStore ks) throws Exception
	{
		// Sorting makes the comparison independent of the keystore's enumeration order.
		List<String> aliases = Collections.list(ks.aliases());
		Collections.sort(aliases);
		return aliases;
	}
}
