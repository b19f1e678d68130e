/*
 * Runs the parse programs as command-line tools and checks what they print. TestParse runs in a
 * child JVM from a folder beside a copied xml folder. The ClassNameHandler and ClassSearchHandler
 * mains run in this JVM with System.out captured. SelectsHandler reads statement documents given
 * as strings. The mains read xml/adm.xml relative to the working folder.
 */
package com.syrerio.dsm.adminapi.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.api.handler.DsmXMLReaderFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The parse programs as their users run them: TestParse, ClassNameHandler,
 * ClassSearchHandler, and SelectsHandler reading a statements document.
 */
class ParseProgramsTest
{
	/** Runs a main in this JVM and returns what it printed. */
	private static String runMain(String[] args, boolean search) throws Exception
	{
		// System.out is swapped for a buffer and put back in finally, so a failing main still
		// leaves the console as it was. UTF-8 is used both to write the buffer and to read it
		// back.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			if (search) {
				ClassSearchHandler.main(args);
			} else {
				ClassNameHandler.main(args);
			}
		} finally {
			System.setOut(old);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void testParseWithNoArgumentsFromAFolderBesideXml(@TempDir Path dir) throws Exception
	{
		// Lays out dir/xml holding the two documents and dir/t as the working folder, so relative
		// paths such as ../xml reach the copies.
		Files.createDirectories(dir.resolve("xml"));
		Files.copy(Paths.get("xml/adm.xml"), dir.resolve("xml/adm.xml"));
		Files.copy(Paths.get("xml/parse_verify.xml"), dir.resolve("xml/parse_verify.xml"));
		Path work = Files.createDirectories(dir.resolve("t"));
		Path out = dir.resolve("out.txt");

		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), TestParse.class.getName())
				.directory(work.toFile()).redirectOutput(out.toFile())
				.redirectError(dir.resolve("err.txt").toFile()).start();
		// Only completion within 60 seconds is checked here, not the exit code; the printed text
		// decides the result.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String text = Files.readString(out);

		assertTrue(text.lines().anyMatch(l -> l.equals("register node testnode pass4me")), text);
		assertFalse(text.contains("ERROR:"), text);
		assertFalse(text.contains("FAIL"), text);
		// the validation run over ../xml/parse_verify.xml was reached and finished
		assertTrue(text.contains(">>> End Validation Tests <<<<"), text);
		// The validation run includes a case that must fail, so rc 104 is part of the expected
		// output.
		assertTrue(text.contains("Update failed with an rc of 104"), text);
	}

	@Test
	void classNameHandlerListsClassesAndTheirOperations() throws Exception
	{
		// Once trimmed, and with blank lines and ==> lines dropped, the output lists each class
		// followed by its operations.
		List<String> lines = runMain(new String[] { "xml/adm.xml" }, false).lines()
				.map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("==>"))
				.collect(Collectors.toList());
		assertEquals(Arrays.asList("query for all", "node", "register", "query", "remove", "admin", "query"), lines);
	}

	@Test
	void classSearchHandlerPrintsTheClassWithItsParameters() throws Exception
	{
		String text = runMain(new String[] { "xml/adm.xml", "node" }, true);
		// The class summary comes first and counts three operations for node.
		assertTrue(text.startsWith("OperationGroup[id=node, operations=3]"), text);
		assertTrue(text.contains("Operation[id=register, class=node, parameters=3]"), text);
		assertTrue(text.contains("Positional[id=node_name, type=string, required=yes, length=64"), text);
		assertTrue(text.contains("Keyword[id=contact, type=string, required=no, length=255"), text);
		assertTrue(text.contains("Operation[id=remove, class=node, parameters=1]"), text);
		assertFalse(text.contains("admin_name"), text);

		assertTrue(runMain(new String[] { "xml/adm.xml", "nosuch" }, true).contains("Class nosuch was not found"));
	}

	/**
	 * Parses a statements document held in a string and returns the handler with what it
	 * collected.
	 */
	private static SelectsHandler readSelects(String doc) throws Exception
	{
		SelectsHandler handler = new SelectsHandler();
		XMLReader reader = DsmXMLReaderFactory.createXMLReader(false);
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(doc)));
		return handler;
	}

	@Test
	void selectsHandlerReadsStatementsById() throws Exception
	{
		SelectsHandler handler = readSelects("<statements id=\"monitor\">\n"
				+ "  <statement sqlCmdId=\"nodes\">\n"
				+ "    <comment>All the nodes\n</comment>\n"
				+ "    <command>\n      select node_name,\n\tcontact from nodes\n    </command>\n"
				+ "  </statement>\n"
				+ "  <statement sqlCmdId=\"admins\"><command>select * from admins</command></statement>\n"
				+ "</statements>");

		assertEquals("monitor", handler.getStatementsID());
		HashMap<String, TsmSelect> selects = handler.getStatements();
		assertEquals(2, selects.size());
		TsmSelect nodes = selects.get("nodes");
		assertEquals("nodes", nodes.getSqlCmdId());
		assertEquals("All the nodes", nodes.getComment());
		// The command's line breaks and the white space around them are dropped, which turns the
		// indented two-line select into one line. The comment likewise loses its trailing newline.
		assertEquals("select node_name,contact from nodes", nodes.getCommand());
		// A statement with no comment element has a null comment.
		assertEquals(null, selects.get("admins").getComment());
		assertEquals("select * from admins", selects.get("admins").getCommand());

		// A repeated sqlCmdId stops the parse with a SAXException that names the duplicate.
		SAXException dup = assertThrows(SAXException.class, () -> readSelects("<statements id=\"s\">"
				+ "<statement sqlCmdId=\"a\"><command>select 1</command></statement>"
				+ "<statement sqlCmdId=\"a\"><command>select 2</command></statement></statements>"));
		assertTrue(dup.getMessage().contains("Duplicate statementID: a"));
	}
}
