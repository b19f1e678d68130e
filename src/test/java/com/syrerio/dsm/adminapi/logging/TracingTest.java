/*
 * Runs the tracing and logging setup in child JVMs started in a temporary folder, then checks the
 * files they leave there. One child makes a traced sign-on and command against a StubServer; the
 * other reads a configuration, switches groups and fills a rolling log. Two further checks of
 * Formatter and FileHandler run in-process. The nested classes with main methods are the child
 * programs: run starts one with this JVM's java binary and class path, and read loads a file from
 * the same folder afterwards.
 */
package com.syrerio.dsm.adminapi.logging;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tsm.log.FileHandler;
import com.ibm.tsm.log.Formatter;
import com.ibm.tsm.log.Level;
import com.ibm.tsm.log.LogEvent;
import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.adminapi.api.DsmAdminAPI;
import com.syrerio.dsm.adminapi.api.DsmExecuteBean;
import com.syrerio.dsm.stub.StubServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tracing and the logging configuration. The logging state is static per JVM and its
 * files are written in the working folder, so each case runs in a JVM of its own in a temporary
 * folder (the mains below), and the test reads the files it leaves there.
 */
class TracingTest {

	/**
	 * A fresh folder for each test. It serves both as the child JVM's working folder and as the
	 * place read looks, so files from one test never reach another.
	 */
	@TempDir
	Path dir;

	/** A user's run: an API instance, then enableFileTrace, a sign-on, a command and a sign-off. */
	public static class Trace {
		/**
		 * Takes the server port in args[0] and the trace file name in args[1]. The API instance is
		 * created before enableFileTrace, so the test can show that loggers taken earlier still
		 * write to the trace file.
		 */
		public static void main(String[] args) {
			DsmAdminAPI api = new DsmAdminAPI();
			Properties props = new Properties();
			props.setProperty("API", "ON");
			props.setProperty("API_SESSION", "ON");
			props.setProperty("API_ENTRY_EXIT", "ON");
			api.enableFileTrace(args[1], props);
			int rc = api.login("127.0.0.1", Integer.parseInt(args[0]), "admin", "admin123");
			// The return codes are printed so the parent test can find them in the captured
			// output.
			System.out.println("login " + rc);
			System.out.println("execute " + api.execute(new DsmExecuteBean(new String[] { "query admin" }, 2)).getErrorCode());
			api.logoff();
		}
	}

	/** Logs through the groups as TsmApiLog.config sets them, switching two of them midway. */
	public static class Config {
		/**
		 * Forty session lines, with files capped at 1 KB, are meant to fill more than one file so
		 * the log rolls over.
		 */
		public static void main(String[] args) {
			APILogger session = APILogger.getLogger(APILogGroups.API_SESSION);
			APILogger api = APILogger.getLogger(APILogGroups.API);
			for (int i = 0; i < 40; i++) {
				session.text("Config", "main", "session line " + i);
			}
			api.text("Config", "main", "api line while OFF");
			printState();
			// Switches the two groups in opposite directions, so the lines written after this show
			// one group turning off and the other turning on.
			APILoggingManager.updateLogging(false, new String[] { "API_SESSION" });
			APILoggingManager.updateLogging(true, new String[] { "API" });
			session.text("Config", "main", "session line while OFF");
			api.text("Config", "main", "api line while ON");
			printState();
		}

		/**
		 * Prints one name=logging pair per group on a single line. The parent splits the output on
		 * newlines to compare the state before and after the switch.
		 */
		private static void printState() {
			StringBuilder sb = new StringBuilder();
			for (HashMap<String, Object> item : APILoggingManager.getLoggingState()) {
				sb.append(item.get("name")).append('=').append(item.get("logging")).append(' ');
			}
			System.out.println(sb);
		}
	}

	@Test
	void enableFileTraceWritesTheApiAndSessionLinesToTheNamedFile() throws Exception {
		StubServer server = StubServerFixture.start();
		String out;
		try {
			out = run(Trace.class, String.valueOf(server.getTcpPort()), "trace.log");
		} finally {
			server.stop();
		}
		assertTrue(out.contains("login 0") && out.contains("execute 0"), out);

		String trace = read("trace.log");
		// AJLogger's entry/exit lines, through the logger it took before enableFileTrace
		assertTrue(trace.contains("DsmAdminAPI execute ENTRY exe="), trace);
		assertTrue(trace.contains("DsmAdminAPI execute RETURN DsmResultBean"), trace);
		assertTrue(trace.contains("DsmAdminAPI logoff ENTRY"), trace);
		// DsmAdminAPI's own text line (its logger too was taken before) and a session line
		assertTrue(trace.contains("com.syrerio.dsm.adminapi.api.DsmAdminAPI execute DsmResultBean"), trace);
		assertTrue(trace.contains("DsmSessionHandler openConnection RETURN rc: 0"), trace);
		// login is @DontLog: neither its entry nor the password
		assertFalse(trace.contains("DsmAdminAPI login"), trace);
		assertFalse(trace.contains("admin123"), trace);

		assertFalse(read("tsm_api.log").contains("DsmAdminAPI execute"));
		// the API's first logger wrote the missing configuration, every group OFF
		String config = read("TsmApiLog.config");
		for (APILogGroups group : APILogGroups.values()) {
			assertTrue(config.contains("\n" + group.getLoggerName() + "=OFF\n"), config);
		}
	}

	@Test
	void configIsHonouredGroupsSwitchAndTheLogRollsOver() throws Exception {
		String config = "API_SESSION=ON\nAPI=OFF\nMAX_LOG_FILES=2\nMAX_LOG_FILE_SIZE=1\n";
		Files.writeString(dir.resolve("TsmApiLog.config"), config);

		String[] state = run(Config.class).trim().split("\n");

		// The configuration file that already existed comes back byte for byte unchanged.
		assertEquals(config, read("TsmApiLog.config"));
		// API_UTIL has no line in the configuration and still reads as not logging.
		assertTrue(state[0].contains("API_SESSION=true") && state[0].contains("API=false")
				&& state[0].contains("API_UTIL=false"), state[0]);
		assertTrue(state[1].contains("API_SESSION=false") && state[1].contains("API=true"), state[1]);

		// 1 KB files, two at most: the newest lines in tsm_api.log, the older ones in .1
		String log = read("tsm_api.log");
		String log1 = read("tsm_api.log.1");
		assertFalse(Files.exists(dir.resolve("tsm_api.log.2")));
		assertTrue(Files.size(dir.resolve("tsm_api.log")) <= 1024 && Files.size(dir.resolve("tsm_api.log.1")) <= 1024);
		assertTrue(log.contains("session line 39") && log.contains("api line while ON"), log);
		// With two files of at most 1 KB each, the earliest session line should no longer be
		// present. Appending the line separator keeps the match to that whole line.
		assertFalse(log1.contains("session line 0" + System.lineSeparator()), log1);
		assertFalse((log + log1).contains("while OFF"), log + log1);
	}

	@Test
	void formatterDatesTheHourAfterADstSwitchAndFormatsAfterDeserialisation() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			// The two instants below lie 82,800,000 ms (23 hours) apart, yet both fall at half
			// past midnight local time because the day between them is shortened by the switch.
			// The default zone is JVM-wide, so it is restored in finally.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			Formatter f = new Formatter();
			assertEquals("2024-03-10", f.getDate(1710048600000L));	// 2024-03-10 00:30 EST, before the switch
			assertEquals("2024-03-11", f.getDate(1710131400000L));	// 2024-03-11 00:30 EDT
		} finally {
			TimeZone.setDefault(zone);
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new Formatter());
		}
		// A Formatter read back from its serialised form must still format an event as the
		// bracketed level followed by the class, method and text.
		Formatter f = (Formatter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(f.format(new LogEvent(Level.INFO, "C", "m", "text", null, null)).contains("[INFO] C m text"));
	}

	@Test
	void fileHandlerNotAppendingStartsTheFileOnceAndAppendsAfterClose() throws Exception {
		Path file = dir.resolve("h.log");
		Files.writeString(file, "older run\n");
		FileHandler handler = new FileHandler();
		handler.setFileName(file.toString());
		// With appending off, the first write replaces the old content. The assertions below show
		// that writing again after close appends instead of replacing a second time.
		handler.setAppending(false);
		handler.handleEvent(new LogEvent(Level.INFO, "C", "m", "before close", null, null));
		handler.close();
		handler.handleEvent(new LogEvent(Level.INFO, "C", "m", "after close", null, null));
		handler.close();
		String log = read("h.log");
		assertTrue(log.contains("before close") && log.contains("after close") && !log.contains("older run"), log);
	}

	private String run(Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Standard output is read to its end before waitFor, so the child cannot block on a full
		// pipe. Standard error is discarded, and a non-zero exit fails the test with the output as
		// its message.
		String out = new String(p.getInputStream().readAllBytes(), UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), UTF_8);
	}
}
