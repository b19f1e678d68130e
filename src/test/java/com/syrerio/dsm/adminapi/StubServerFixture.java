package com.syrerio.dsm.adminapi;

import com.syrerio.dsm.stub.SslTlsV2Provider;
import com.syrerio.dsm.stub.StubServer;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the server stand-in of stubs/ on free ports of 127.0.0.1, from
 * stubs/stubserver.properties with the given overrides, with a keystore of its own
 * (made by the first start of this JVM, used by the later ones). A test class that
 * extends it gets one stand-in, _server, for all its tests.
 */
public abstract class StubServerFixture
{
	protected static final String HOST = "127.0.0.1";
	protected static StubServer _server;
	private static Path keystore;

	@BeforeAll
	static void startServer() throws Exception
	{
		_server = start();
	}

	@AfterAll
	static void stopServer()
	{
		_server.stop();
	}

	public static StubServer start(String... overrides) throws Exception
	{
		SslTlsV2Provider.install();
		Properties settings = StubServer.loadSettings("stubs/stubserver.properties");
		settings.setProperty("tcp.port", "0");
		settings.setProperty("ssl.port", "0");
		settings.setProperty("keystore.path", keystore().toString());
		for (int i = 0; i + 1 < overrides.length; i += 2) {
			settings.setProperty(overrides[i], overrides[i + 1]);
		}
		StubServer server = new StubServer(settings);
		server.start();
		return server;
	}

	/** The stand-in's certificate, from the keystore the starts share (made by the first start). */
	public static Certificate certificate() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore())) {
			ks.load(in, "stubserver".toCharArray());
		}
		return ks.getCertificate(ks.aliases().nextElement());
	}

	private static synchronized Path keystore() throws IOException
	{
		if (keystore == null) {
			Path dir = Files.createTempDirectory("stubserver");
			keystore = dir.resolve("stubserver.keystore");
			dir.toFile().deleteOnExit();
			keystore.toFile().deleteOnExit();
		}
		return keystore;
	}
}
