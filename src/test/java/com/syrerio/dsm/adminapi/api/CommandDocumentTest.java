package com.syrerio.dsm.adminapi.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.adminapi.util.CacheManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command document through DsmAdminAPI built on a folder, against the server stand-in:
 * fetched with "getfile dsmcmd.xml" by CacheManager, cached under CmdFileCache, and the calls that
 * read it.
 */
class CommandDocumentTest
extends StubServerFixture
{

	@TempDir
	Path _dir;

	private DsmAdminAPI signOn()
	{
		DsmAdminAPI api = new DsmAdminAPI(_dir.toString());
		assertEquals(0, api.login(HOST, _server.getTcpPort(), "admin", "admin123"));
		return api;
	}

	/* The one cached command document (named after the server's platform and level). */
	private Path cachedDocument() throws Exception
	{
		File[] docs = _dir.resolve("CmdFileCache").toFile().listFiles((d, name) -> name.endsWith(".xml"));
		assertEquals(1, docs == null ? 0 : docs.length);
		return docs[0].toPath();
	}

	private static DsmParameterBean[] parms(String... nameValues)
	{
		DsmParameterBean[] beans = new DsmParameterBean[nameValues.length / 2];
		for (int i = 0; i < beans.length; i++)
			beans[i] = new DsmParameterBean(nameValues[2 * i], nameValues[2 * i + 1]);
		return beans;
	}

	/*
	 * Fetched at sign-on and written to the cache; the next instance reads the cached copy as it
	 * stands, line breaks and all (here a tag broken over two lines);
	 * clearCmdFileCache empties the cache and the next sign-on fetches the document again.
	 */
	@Test
	void documentIsFetchedCachedReadFromTheCacheAndCleared() throws Exception
	{
		signOn().logoff();
		Path doc = cachedDocument();
		String text = new String(Files.readAllBytes(doc), StandardCharsets.UTF_8);
		assertTrue(text.contains("<class id=\"node\">"), text);

		Files.write(doc, text.replace("<class id=\"admin\">", "<class\nid=\"cached\">").getBytes(StandardCharsets.UTF_8));
		DsmAdminAPI api = signOn();
		try {
			String[][] classes = api.queryClass(new DsmQryClassBean()).getOpTable();
			assertArrayEquals(new String[] { "cached", "query" }, classes[1]);
		}
		finally {
			api.logoff();
		}

		new CacheManager(_dir.toString()).clearCmdFileCache();
		assertEquals(0, _dir.resolve("CmdFileCache").toFile().list((d, name) -> name.endsWith(".xml")).length);
		signOn().logoff();
		assertEquals(text, new String(Files.readAllBytes(cachedDocument()), StandardCharsets.UTF_8));
	}

	@Test
	void queryClassAndOperation()
	{
		DsmAdminAPI api = signOn();
		try {
			DsmClassBean all = api.queryClass(new DsmQryClassBean());
			assertEquals(0, all.getErrorCode());
			assertArrayEquals(new String[][] { { "node", "register", "query", "remove" }, { "admin", "query" } },
					all.getOpTable());
			assertArrayEquals(new String[][] { { "admin", "query" } },
					api.queryClass(new DsmQryClassBean("admin")).getOpTable());

			DsmOperationBean register = api.queryOperation(new DsmQryOperationBean("node", "register"));
			assertEquals(0, register.getErrorCode());
			DsmParameterBean[] p = register.getParmList();
			assertEquals(3, p.length);
			assertEquals(Arrays.asList("node_name", "password", "contact"),
					Arrays.asList(p[0].getName(), p[1].getName(), p[2].getName()));
			assertEquals(Arrays.asList(true, true, false),
					Arrays.asList(p[0].isRequired(), p[1].isRequired(), p[2].isRequired()));
		}
		finally {
			api.logoff();
		}
	}

	/* A class or an operation the document lacks: 31 from the queries, 2 from validation. */
	@Test
	void missingClassOrOperation()
	{
		DsmAdminAPI api = signOn();
		try {
			DsmClassBean none = api.queryClass(new DsmQryClassBean("volume"));
			assertEquals(31, none.getErrorCode());
			assertNull(none.getOpTable());
			assertEquals(31, api.queryOperation(new DsmQryOperationBean("volume", "query")).getErrorCode());
			assertEquals(31, api.queryOperation(new DsmQryOperationBean("node", "update")).getErrorCode());
			DsmParameterBean[] good = parms("node_name", "n1");
			assertEquals(2, api.validateParameters(new DsmValidateParmsBean("volume", "query", good)));
			assertEquals(2, api.validateParameters(new DsmValidateParmsBean("node", "update", good)));
			assertNull(api.generateCommand(new DsmExecuteOpBean("node", "update", good, 2)));
		}
		finally {
			api.logoff();
		}
	}

	@Test
	void validateParametersAndGenerateCommand()
	{
		DsmAdminAPI api = signOn();
		try {
			DsmParameterBean[] good = parms("node_name", "nodeA", "password", "secret1", "contact", "a b");
			assertEquals(0, api.validateParameters(new DsmValidateParmsBean("node", "register", good)));
			assertEquals("register node nodeA secret1 contact=\"a b\"",
					api.generateCommand(new DsmExecuteOpBean("node", "register", good, 2)));

			DsmParameterBean[] bad = parms("node_name", "node A", "password", "", "contact", "fine");
			assertEquals(208, api.validateParameters(new DsmValidateParmsBean("node", "register", bad)));
			assertNotEquals(0, bad[0].getError());
			assertNotEquals(0, bad[1].getError());
			assertEquals(0, bad[2].getError());
			assertNull(api.generateCommand(new DsmExecuteOpBean("node", "register", bad, 2)));
		}
		finally {
			api.logoff();
		}
	}

	/* A node registered through the document is found by "query node", its contact as given. */
	@Test
	void executeOperationRegistersANode()
	{
		DsmAdminAPI api = signOn();
		try {
			DsmResultBean reg = api.executeOperation(new DsmExecuteOpBean("node", "register",
					parms("node_name", "docnode", "password", "secret1", "contact", "desk 4"), 2));
			assertEquals(0, reg.getErrorCode());
			assertEquals(2060, ((DsmMessageBean) reg.getResult()[0]).getMessage());

			DsmResultBean found = api.execute(new DsmExecuteBean(new String[] { "query node docnode" }, 2));
			assertEquals(0, found.getErrorCode());
			Object[][] row = ((DsmTableBean) found.getResult()[0]).getTable();
			assertEquals("DOCNODE", ((DsmColumnBean) row[1][0]).getValue());
			assertEquals("desk 4", ((DsmColumnBean) row[1][1]).getValue());

			assertEquals(208, api.executeOperation(new DsmExecuteOpBean("node", "register",
					parms("node_name", "", "password", "secret1"), 2)).getErrorCode());

			// a contact holding a double quote and a blank stays one value, as given
			assertEquals(0, api.executeOperation(new DsmExecuteOpBean("node", "register",
					parms("node_name", "quotenode", "password", "secret1", "contact", "12\" shelf"), 2)).getErrorCode());
			found = api.execute(new DsmExecuteBean(new String[] { "query node quotenode" }, 2));
			assertEquals("12\" shelf", ((DsmColumnBean) ((DsmTableBean) found.getResult()[0]).getTable()[1][1]).getValue());
		}
		finally {
			api.logoff();
		}
	}

	/* An instance without a cache folder has no command document: 207, as from queryClass. */
	@Test
	void noCommandDocumentWithoutACacheFolder()
	{
		DsmAdminAPI api = new DsmAdminAPI();
		assertEquals(0, api.login(HOST, _server.getTcpPort(), "admin", "admin123"));
		try {
			DsmParameterBean[] good = parms("node_name", "n1", "password", "secret1");
			assertEquals(207, api.queryOperation(new DsmQryOperationBean("node", "register")).getErrorCode());
			assertEquals(207, api.validateParameters(new DsmValidateParmsBean("node", "register", good)));
			assertEquals(207, api.executeOperation(new DsmExecuteOpBean("node", "register", good, 2)).getErrorCode());
		}
		finally {
			api.logoff();
		}
	}

	/*
	 * use.cache=no in dsmapi.properties of the folder: the cached copy is neither read nor
	 * rewritten. Options loads its file once per JVM (a static map), so the instance runs in a
	 * JVM of its own: NoCacheRun below.
	 */
	@Test
	void useCacheNoBypassesTheCache() throws Exception
	{
		signOn().logoff();
		Path doc = cachedDocument();
		String stale = new String(Files.readAllBytes(doc), StandardCharsets.UTF_8)
				.replace("<class id=\"admin\">", "<class id=\"stale\">");
		Files.write(doc, stale.getBytes(StandardCharsets.UTF_8));
		Files.write(_dir.resolve("dsmapi.properties"), "use.cache=no\n".getBytes(StandardCharsets.US_ASCII));

		Process child = new ProcessBuilder(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), NoCacheRun.class.getName(),
				_dir.toString(), Integer.toString(_server.getTcpPort()))
				.directory(_dir.toFile()).redirectErrorStream(true).start();
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, child.exitValue(), out);

		assertTrue(out.contains("classes: [[node, register, query, remove], [admin, query]]"), out);
		assertFalse(out.contains("stale"), out);
		assertEquals(stale, new String(Files.readAllBytes(doc), StandardCharsets.UTF_8));
	}

	/** The instance of useCacheNoBypassesTheCache, in a JVM of its own: folder, TCP port. */
	public static class NoCacheRun
	{
		public static void main(String[] args)
		{
			DsmAdminAPI api = new DsmAdminAPI(args[0]);
			int rc = api.login(HOST, Integer.parseInt(args[1]), "admin", "admin123");
			System.out.println("login: " + rc);
			System.out.println("classes: " + Arrays.deepToString(api.queryClass(new DsmQryClassBean()).getOpTable()));
			api.logoff();
			System.exit(rc);
		}
	}
}
