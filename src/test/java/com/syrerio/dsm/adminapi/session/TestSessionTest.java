/*
 * Starts a stub server through StubServerFixture, writes a test.properties with its address and
 * port into a temporary folder, and runs TestSession there in a separate JVM as the expired
 * administrator. A new password is fed on standard input. The printed lines must show the expiry
 * error, the password update, the reopen success directly after the reopen notice, and the
 * executed command.
 */
package com.syrerio.dsm.adminapi.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.stub.StubServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TestSession as its user runs it: test.properties in the working folder, the
 * expired administrator, a new password typed on standard input.
 */
class TestSessionTest
{
	@Test
	void expiredPasswordIsChangedAndTheSessionReopens(@TempDir Path dir) throws Exception
	{
		StubServer server = StubServerFixture.start();
		try {
			// The child reads test.properties from its working folder, so the file must exist
			// before the process starts.
			Files.writeString(dir.resolve("test.properties"),
					"server=127.0.0.1\nport=" + server.getTcpPort() + "\n");
			// The running JVM's own java executable and class path let the child load TestSession
			// and every class this test sees.
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), TestSession.class.getName(),
					"expadmin", "expired123", "query admin")
					.directory(dir.toFile()).redirectError(dir.resolve("err.txt").toFile()).start();
			// Closing the stream after the password ends the child's standard input.
			try (OutputStream in = p.getOutputStream()) {
				in.write("newpass99\n".getBytes(StandardCharsets.UTF_8));
			}
			// All output is read before waitFor, so the child cannot stall on a full pipe; stderr
			// goes to err.txt and is not checked.
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			List<String> lines = out.lines().collect(Collectors.toList());

			assertTrue(lines.contains("error : authentication failed : password expired."), out);
			assertTrue(lines.contains("TestSession : password was updated successfully, rc = 0"), out);
			// A value above zero means at least one line comes before the notice, and the line
			// right after it must be the reopen success.
			int reopen = lines.indexOf("TestSession : trying to reopen connection...");
			assertTrue(reopen > 0, out);
			assertEquals("TestSession : connection was (re)opened successfully, rc = 0", lines.get(reopen + 1), out);
			assertTrue(lines.contains("TestSession : command was executed successfully"), out);
			assertTrue(lines.contains("TestSession : XML string was created successfully, rc = 0"), out);
		} finally {
			server.stop();
		}
	}
}
