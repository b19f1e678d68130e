/*
 * Runs the library example the way a user would: a separate java process with this test's
 * classpath, given host, port, credentials and a command. Its stderr is merged into stdout. The
 * test checks the exit code and three printed pieces: the login code, the XML column holding
 * POLADMIN, and the authority bean with authLevel 2.
 */
package com.syrerio.dsm.adminapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.stub.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library example as a user runs it (its own JVM) against the server stand-in, over TCP
 * (signing on over SSL is LoginSslTest's).
 */
class ExampleTest
{
	@Test
	void exampleRunsCommandAndPrintsAuthority(@TempDir Path dir) throws Exception
	{
		StubServer server = StubServerFixture.start();
		try {
			// The java binary under java.home runs the child on the same runtime as the test. The
			// temporary directory as working directory keeps anything the example writes out of
			// the project.
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), "com.syrerio.dsm.example.AdminApiExample",
					"127.0.0.1", String.valueOf(server.getTcpPort()), "poladmin", "policy123", "query admin poladmin")
					.directory(dir.toFile()).redirectErrorStream(true).start();
			// The output is read fully before waitFor, so the child cannot block on a full pipe.
			// readAllBytes returns at end of stream.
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
