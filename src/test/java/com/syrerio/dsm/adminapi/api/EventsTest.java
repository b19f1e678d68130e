package com.syrerio.dsm.adminapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.stub.StubServer;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The events receiver through DsmAdminAPI against the server stand-in: the events that
 * commands run on another session cause, halt, cancel and close, an unknown push type, the end
 * of the connection with and without a sign-off.
 */
class EventsTest
{
	private static final String HOST = "127.0.0.1";

	/* every event as one line: its kind, then its JSON or return code */
	private static class Recorder implements IEventListener
	{
		/**
		 * The receiver thread calls the listener methods and adds lines here, while the test
		 * thread polls them. LinkedBlockingQueue carries lines between the two threads without
		 * extra locking.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		/**
		 * Runs after a closed event has been recorded. The first test sets it to
		 * closeEventsReceiver, and the other tests keep this no-op so the receiver is left open.
		 */
		Runnable onClosed = () -> { };

		public void statusReceived(StatusEvent e) { events.add("status " + e.getJSONResultList()); }
		public void alertReceived(AlertEvent e) { events.add("alert " + e.getType() + " " + e.getJSONResultList()); }
		public void connectionClosed(ConnectionEvent e) { events.add("closed " + e.getErrorCode()); onClosed.run(); }
		public void connectionLost(ConnectionEvent e) { events.add("lost " + e.getErrorCode()); }

		String next() throws InterruptedException
		{
			// poll returns null once the ten seconds pass, so a missing event fails the following
			// assertEquals instead of hanging the test.
			return events.poll(10, TimeUnit.SECONDS);
		}
	}

	/**
	 * startEventsReceiver blocks until the receiver ends, so it runs on a new thread of its own.
	 * The future completes with the receiver's return code.
	 */
	private static CompletableFuture<Integer> start(DsmAdminAPI events, Recorder listener)
	{
		return CompletableFuture.supplyAsync(() -> events.startEventsReceiver(listener), r -> new Thread(r).start());
	}

	/**
	 * Wraps the single command in a new bean and keeps only the error code of the result.
	 */
	private static int run(DsmAdminAPI admin, String command)
	{
		DsmExecuteBean bean = new DsmExecuteBean();
		bean.setCommands(new String[] { command });
		return admin.execute(bean).getErrorCode();
	}

	/**
	 * For example, event("halt", 0) gives [{"admin":"ADMIN","command":"halt","result":0}]. The
	 * admin is ADMIN because every session that runs commands here signs on as admin.
	 */
	private static String event(String command, int rc)
	{
		return "[{\"admin\":\"ADMIN\",\"command\":\"" + command + "\",\"result\":" + rc + "}]";
	}

	@Test
	void receiverGetsTheEventsOfAnotherSessionUntilHalt() throws Exception
	{
		StubServer server = StubServerFixture.start();
		DsmAdminAPI events = new DsmAdminAPI();
		assertEquals(0, events.openEventsReceiver(HOST, server.getTcpPort(), "admin", "admin123"));
		assertEquals("STUBSERVER", events.getEventsServerInfo().getServerName());
		Recorder added = new Recorder();
		// Both receive every event: the one added by addListener and the one passed to start,
		// which the loop below checks in turn.
		events.addListener(added);
		Recorder listener = new Recorder();
		// When the server signs off, the closed callback shuts the receiver from inside the
		// receiver thread.
		listener.onClosed = events::closeEventsReceiver;
		CompletableFuture<Integer> receiver = start(events, listener);

		DsmAdminAPI admin = new DsmAdminAPI();
		assertEquals(0, admin.login(HOST, server.getTcpPort(), "admin", "admin123"));
		assertEquals(0, run(admin, "query admin"));
		// A failing command (code 2) arrives as a NEW alert, while the successful ones arrive as
		// status events.
		assertEquals(2, run(admin, "bogus command"));
		assertEquals(0, run(admin, "halt"));

		// After halt the receiver returns 0.
		assertEquals(0, receiver.get(10, TimeUnit.SECONDS));
		for (Recorder r : new Recorder[] { listener, added }) {
			assertEquals("alert SUMMARY []", r.next());
			assertEquals("status " + event("query admin", 0), r.next());
			assertEquals("alert NEW " + event("bogus command", 2), r.next());
			assertEquals("status " + event("halt", 0), r.next());
			assertEquals("closed 0", r.next());
		}
		// A sign-off must give a closed event only, never a lost one.
		assertTrue(listener.events.stream().noneMatch(e -> e.startsWith("lost")), listener.events.toString());
	}

	/* SSL trusting the stand-in by the SHA-256 fingerprint of its certificate (the truststore path is LoginSslTest's) */
	@Test
	void sslReceiverEndsWhenCancelled() throws Exception
	{
		StubServer server = StubServerFixture.start();
		DsmAdminAPI events = new DsmAdminAPI();
		// Lowercase hex SHA-256 of the certificate's DER encoding, the same form LoginSslTest
		// builds with HexFormat.
		events.setFingerprint(DigestUtils.sha256Hex(StubServerFixture.certificate().getEncoded()));
		try {
			assertEquals(0, events.openEventsReceiverSSL(HOST, server.getSslPort(), false, "admin", "admin123"));
			Recorder listener = new Recorder();
			CompletableFuture<Integer> receiver = start(events, listener);
			DsmAdminAPI admin = new DsmAdminAPI();
			// The command session signs on over plain TCP, yet its event still reaches the SSL
			// receiver.
			assertEquals(0, admin.login(HOST, server.getTcpPort(), "admin", "admin123"));
			assertEquals(0, run(admin, "query admin"));
			assertEquals("alert SUMMARY []", listener.next());
			assertEquals("status " + event("query admin", 0), listener.next());

			// Cancelling from the test thread ends the blocked startEventsReceiver, which returns
			// 0.
			events.cancelEventsReceiver();
			assertEquals(0, receiver.get(10, TimeUnit.SECONDS));
			admin.logoff();
		}
		finally {
			server.stop();
		}
	}

	@Test
	void unknownPushTypeIsIgnored() throws Exception
	{
		StubServer server = StubServerFixture.start();
		try {
			DsmAdminAPI events = new DsmAdminAPI();
			assertEquals(0, events.openEventsReceiver(HOST, server.getTcpPort(), "admin", "admin123"));
			Recorder listener = new Recorder();
			start(events, listener);
			assertEquals("alert SUMMARY []", listener.next());

			// the stand-in's own push, with a type no event has
			Method push = StubServer.class.getDeclaredMethod("push", int.class, String.class);
			// push is not public, so access has to be granted before invoke.
			push.setAccessible(true);
			// Type 7 with a JSON body: the receiver has no event for this type.
			push.invoke(server, 7, "{\"unknown\":7}");
			DsmAdminAPI admin = new DsmAdminAPI();
			assertEquals(0, admin.login(HOST, server.getTcpPort(), "admin", "admin123"));
			assertEquals(0, run(admin, "query admin"));
			// The status event comes right after SUMMARY, so the type 7 push gave no callback and
			// did not end the receiver.
			assertEquals("status " + event("query admin", 0), listener.next());
			admin.logoff();
			events.closeEventsReceiver();
		}
		finally {
			server.stop();
		}
	}

	/* the server signs off (halt), or the connection just ends; the listener leaves the receiver open */
	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void endOfTheConnectionEndsTheReceiver(boolean signOff) throws Exception
	{
		StubServer server = StubServerFixture.start();
		DsmAdminAPI events = new DsmAdminAPI();
		assertEquals(0, events.openEventsReceiver(HOST, server.getTcpPort(), "admin", "admin123"));
		Recorder listener = new Recorder();
		CompletableFuture<Integer> receiver = start(events, listener);
		assertEquals("alert SUMMARY []", listener.next());

		if (signOff) {
			DsmAdminAPI admin = new DsmAdminAPI();
			assertEquals(0, admin.login(HOST, server.getTcpPort(), "admin", "admin123"));
			assertEquals(0, run(admin, "halt"));
			assertEquals("status " + event("halt", 0), listener.next());
			// The listener leaves onClosed as a no-op, but the receiver still returns 0 once the
			// server signs off.
			assertEquals("closed 0", listener.next());
			assertEquals(0, receiver.get(10, TimeUnit.SECONDS));
		}
		else {
			server.stop();   // no sign-off: the connection just ends
			String lost = listener.next();
			// Without a sign-off the receiver reports lost with a nonzero code, for example "lost
			// 0" would fail here.
			assertTrue(lost.startsWith("lost ") && !lost.equals("lost 0"), lost);
			// The return code is not checked; this only waits for the receiver thread to finish.
			receiver.get(10, TimeUnit.SECONDS);
		}
		// No line is left beyond those read, so neither branch produced an extra event, such as
		// closed after lost.
		assertEquals(0, listener.events.size(), listener.events.toString());
	}
}
