package com.syrerio.dsm.adminapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.stub.StubServer;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * getAuthorityLevel and execute through DsmAdminAPI against the server stand-in.
 */
class ExecuteTest
extends StubServerFixture
{

	private static DsmAdminAPI signOn(String admin, String password, boolean json)
	{
		DsmAdminAPI api = new DsmAdminAPI();
		api.setJsonFormat(json);
		assertEquals(0, api.login(HOST, _server.getTcpPort(), admin, password));
		return api;
	}

	private static DsmResultBean run(DsmAdminAPI api, int type, String... commands)
	{
		return api.execute(new DsmExecuteBean(commands, type));
	}

	/* The privilege class read from the table's aggregate column, or from the JSON text. */
	@ParameterizedTest
	@CsvSource({ "admin, admin123, false, 1", "admin, admin123, true, 1",
			"poladmin, policy123, false, 2", "poladmin, policy123, true, 2" })
	void authorityLevelOfTheSignedOnAdministrator(String admin, String password, boolean json, byte level)
	{
		DsmAdminAPI api = signOn(admin, password, json);
		try {
			DsmAuthorityBean auth = api.getAuthorityLevel();
			assertEquals(0, auth.getErrorCode());
			assertEquals(level, auth.getAuthLevel());
		}
		finally {
			api.logoff();
		}
	}

	/* An administrator with several privilege classes has each of them, in both modes. */
	@Test
	void authorityLevelsOfAnAdministratorWithSeveralClasses() throws Exception
	{
		StubServer server = StubServerFixture.start("admin.multiadmin.password", "multi123",
				"admin.multiadmin.privileges", "policy,storage");
		try {
			for (boolean json : new boolean[] { false, true }) {
				DsmAdminAPI api = new DsmAdminAPI();
				api.setJsonFormat(json);
				assertEquals(0, api.login(HOST, server.getTcpPort(), "multiadmin", "multi123"));
				assertEquals(2 | 4, api.getAuthorityLevel().getAuthLevel(), "json " + json);
				api.logoff();
			}
		}
		finally {
			server.stop();
		}
	}

	/* One command, each result type; the process id (-1: none started) comes from the end of the response. */
	@Test
	void oneCommandInEachResultType()
	{
		DsmAdminAPI api = signOn("admin", "admin123", false);
		try {
			DsmResultBean xml = run(api, 1, "query admin admin");
			assertEquals(0, xml.getErrorCode());
			assertEquals(-1, xml.getProcessNum());
			assertTrue(xml.getXmlResult().contains("<col type=\"string\">ADMIN</col>"), xml.getXmlResult());
			assertNull(xml.getResult());

			DsmResultBean table = run(api, 2, "query admin admin");
			assertEquals(0, table.getErrorCode());
			assertEquals(-1, table.getProcessNum());
			Object[][] cells = ((DsmTableBean) table.getResult()[0]).getTable();
			assertEquals("Administrator Name", cells[0][0]);
			assertEquals("ADMIN", ((DsmColumnBean) cells[1][0]).getValue());
			DsmItemBean item = (DsmItemBean) ((DsmColumnBean) cells[1][4]).getAggregate()[0];
			assertEquals(23440, ((DsmMessageBean) item.getValue()).getMessage());
			assertEquals(',', table.getGroupingSeparator());
			assertEquals('.', table.getDecimalSeparator());

			assertEquals(xml.getXmlResult(), run(api, 0, "query admin admin").getXmlResult());
		}
		finally {
			api.logoff();
		}

		api = signOn("admin", "admin123", true);
		try {
			DsmResultBean json = run(api, 3, "query admin admin");
			assertEquals(0, json.getErrorCode());
			assertEquals(-1, json.getProcessNum());
			assertEquals(1, json.getJSONResultList().length);
			String row = json.getJSONResultList()[0];
			assertTrue(row.startsWith("[{\"Administrator Name\":\"ADMIN\""), row);
			assertTrue(row.contains("23440"), row);

			assertEquals(Arrays.asList(json.getJSONResultList()),
					Arrays.asList(run(api, 0, "query admin admin").getJSONResultList()));
		}
		finally {
			api.logoff();
		}
	}

	/* Several commands: every response in order, the last one's code in the bean. */
	@Test
	void severalCommandsGiveEveryResultAndTheLastCode()
	{
		DsmAdminAPI api = signOn("admin", "admin123", false);
		try {
			DsmResultBean table = run(api, 2, "register node several1 pw1", "query node several1");
			assertEquals(0, table.getErrorCode());
			assertEquals(-1, table.getProcessNum());
			Object[] results = table.getResult();
			assertEquals(2, results.length);
			assertEquals(2060, ((DsmMessageBean) results[0]).getMessage());
			assertEquals("SEVERAL1", ((DsmColumnBean) ((DsmTableBean) results[1]).getTable()[1][0]).getValue());

			// the last command fails: its code, with both responses
			DsmResultBean xml = run(api, 1, "query node several1", "no such command");
			assertEquals(2, xml.getErrorCode());
			assertTrue(xml.getXmlResult().contains("SEVERAL1"), xml.getXmlResult());
			assertTrue(xml.getXmlResult().contains("ANR2000E"), xml.getXmlResult());
		}
		finally {
			api.logoff();
		}
	}

	/* No command to run, an empty list or none: 209 (an unknown command's code: severalCommandsGiveEveryResultAndTheLastCode and the macro test below). */
	@Test
	void emptyCommandList()
	{
		DsmAdminAPI api = signOn("admin", "admin123", false);
		try {
			assertEquals(209, run(api, 2).getErrorCode());
			assertEquals(209, api.execute(new DsmExecuteBean(null, 2)).getErrorCode());
		}
		finally {
			api.logoff();
		}
	}

	/*
	 * A command failing inside a macro stops it (the next command does not run), its code is
	 * the bean's, and the macro is rolled back, in each result type.
	 */
	@ParameterizedTest
	@ValueSource(ints = { 1, 2, 3 })
	void failedCommandStopsAndRollsBackTheMacro(int type)
	{
		String node = "macro" + type;
		DsmAdminAPI api = signOn("admin", "admin123", type == 3);
		try {
			DsmResultBean result = run(api, type, "register node " + node + " pw1", "bogus", "query admin");
			assertEquals(2, result.getErrorCode());
			String text = type == 1 ? result.getXmlResult()
					: type == 3 ? String.join("", result.getJSONResultList()) : Arrays.toString(result.getResult());
			assertTrue(text.contains("2000"), text);
			assertFalse(text.contains("Administrator Name"), text);

			assertEquals(11, run(api, 1, "query node " + node).getErrorCode());
		}
		finally {
			api.logoff();
		}
	}
}
