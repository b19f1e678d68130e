package com.syrerio.dsm.adminapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.stub.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The library example as a user runs it (its own JVM) against the server stand-in, over TCP
 * and over SSL trusting the stand-in's certificate by its SHA-256 fingerprint.
 */
class ExampleTest
{
	@ParameterizedTest(name = "ssl {0}")
	@ValueSource(booleans = { false, true })
	void exampleRunsCommandAndPrintsAuthority(boolean ssl, @TempDir Path dir) throws Exception
	{
		Path keystore = dir.resolve("stubserver.keystore");
		StubServer server = StubServerFixture.start("keystore.path", keystore.toString());
		try {
			List<String> cmd = new ArrayList<String>(Arrays.asList(
					System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), "com.syrerio.dsm.example.AdminApiExample"));
			if (ssl) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(keystore.toFile())) {
					ks.load(in, "stubserver".toCharArray());
				}
				byte[] cert = ks.getCertificate(ks.aliases().nextElement()).getEncoded();
				cmd.addAll(Arrays.asList("-ssl", "-fingerprint",
						HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(cert))));
			}
			cmd.addAll(Arrays.asList("127.0.0.1", String.valueOf(ssl ? server.getSslPort() : server.getTcpPort()),
					"poladmin", "policy123", "query admin poladmin"));

			Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue(), out);
			assertTrue(out.contains("login rc = 0"), out);
			assertTrue(out.contains("<col type=\"string\">POLADMIN</col>"), out);
			assertTrue(out.contains("authority: DsmAuthorityBean[rc=0,authLevel=2"), out);
		}
		finally {
			server.stop();
		}
	}
}
