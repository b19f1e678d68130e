/*
 * Parses a fixed response document through ResponseDocHandler, using the XML reader factory the
 * client itself uses, and checks the separators, messages and table cells the handler builds from
 * it. A second case runs a two-command macro against a StubServer and checks which response's
 * result code ResponseIterator reports once it is closed. The first case needs only the string.
 * The second needs a live session, which is opened before the iterator is made and is closed with
 * the server in a finally block.
 */
package com.syrerio.dsm.adminapi.api.resphandler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.adminapi.api.DsmColumnBean;
import com.syrerio.dsm.adminapi.api.DsmItemBean;
import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.dsm.adminapi.api.handler.DsmXMLReaderFactory;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.DsmSessionHandler;
import com.syrerio.dsm.adminapi.util.MacroExecutor;
import com.syrerio.dsm.stub.StubServer;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The response document as TableResultHandler reads it, and the iterator over the
 * responses of a macro.
 */
class ResponseDocHandlerTest
{
	/**
	 * Two top-level messages surround one table, so the results come out as message, table,
	 * message. The number cell 1.234 and the escaped &lt;1 show that cell text is kept as written,
	 * not parsed with the declared separators. The aggregate cells mix an item wrapping a message
	 * with a plain text item.
	 */
	private static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<response grouping=\".\" decimal=\",\">\n"
			+ "  <message num=\"2017\" sev=\"I\">ANR2017I Administrator ADMIN issued command: QUERY ADMIN</message>\n"
			+ "  <table>\n"
			+ "    <title>Administrator Name</title><title>Days Since Last Access</title>"
			+ "<title>Privilege Classes</title>\n"
			+ "    <row><col type=\"string\">ADMIN</col><col type=\"number\">1.234</col>"
			+ "<col type=\"aggregate\"><item><message num=\"23440\">System</message></item>"
			+ "<item>Owner</item></col></row>\n"
			+ "    <row><col type=\"string\">POLADMIN</col><col type=\"number\">&lt;1</col>"
			+ "<col type=\"aggregate\"><item><message num=\"23441\">Policy</message></item></col></row>\n"
			+ "  </table>\n"
			+ "  <message num=\"2034\" sev=\"E\">ANR2034E QUERY NODE: No match found using this criteria.</message>\n"
			+ "</response>\n";

	@Test
	void documentGivesTablesCellsMessagesAndSeparators() throws Exception
	{
		ResponseDocHandler handler = new ResponseDocHandler(8, 1, 20, 0);
		XMLReader reader = DsmXMLReaderFactory.createXMLReader(false);
		reader.setContentHandler(handler);
		reader.setErrorHandler(new ResponseDocErrHandler());
		// Parsing fills the handler as a side effect, and every getter below is read only after
		// parse returns.
		reader.parse(new InputSource(new StringReader(DOC)));

		assertEquals('.', handler.getGroupingSeparator());
		assertEquals(',', handler.getDecimalSeparator());

		Object[] results = handler.getResults();
		assertEquals(3, results.length);
		DsmMessageBean first = (DsmMessageBean) results[0];
		assertEquals(2017, first.getMessage());
		assertEquals("I", first.getSeverity());
		assertTrue(first.getText().startsWith("ANR2017I Administrator ADMIN"));
		assertEquals(2034, ((DsmMessageBean) results[2]).getMessage());

		Object[][] table = ((DsmTableBean) results[1]).getTable();
		// Row 0 holds the three titles as plain strings and rows 1 and 2 hold DsmColumnBean cells,
		// so the title row plus two data rows gives 3.
		assertEquals(3, table.length);
		assertArrayEquals(new Object[] { "Administrator Name", "Days Since Last Access", "Privilege Classes" },
				table[0]);

		DsmColumnBean name = (DsmColumnBean) table[2][0];
		assertEquals(DsmColumnBean.TYPE_STRING, name.getType());
		assertEquals("POLADMIN", name.getValue());
		DsmColumnBean days = (DsmColumnBean) table[1][1];
		// The type of a number cell is compared against the literal 2, not a named constant.
		assertEquals(2, days.getType());
		assertEquals("1.234", days.getValue());
		assertEquals("<1", ((DsmColumnBean) table[2][1]).getValue());

		DsmColumnBean classes = (DsmColumnBean) table[1][2];
		assertEquals(DsmColumnBean.TYPE_AGGREGATE, classes.getType());
		Object[] items = classes.getAggregate();
		assertEquals(2, items.length);
		// An item holding a message element yields a DsmMessageBean as its value, while the
		// text-only item yields a plain string.
		DsmMessageBean system = (DsmMessageBean) ((DsmItemBean) items[0]).getValue();
		assertEquals(23440, system.getMessage());
		assertEquals("System", system.getText());
		assertEquals("Owner", ((DsmItemBean) items[1]).getValue());
		Object[] policy = ((DsmColumnBean) table[2][2]).getAggregate();
		assertEquals(1, policy.length);
		assertEquals(23441, ((DsmMessageBean) ((DsmItemBean) policy[0]).getValue()).getMessage());
	}

	/*
	 * The macro's commands run against the stand-in, each response but the last closed as
	 * the result handlers do; closing the iterator reads the last one to its end and it
	 * reports the code of that one (0), not of the failed first one.
	 */
	@Test
	void iteratorReportsTheLastResultsCode() throws Exception
	{
		StubServer server = StubServerFixture.start();
		DsmSessionHandler session = new DsmSessionHandler(false);
		try
		{
			assertEquals(0, session.openConnection("admin", "admin123", "127.0.0.1", server.getTcpPort(), false));
			// The first command fails on the server and the second succeeds, so a code still taken
			// from the first response would be non-zero.
			ResponseIterator it = new ResponseIterator(
					new MacroExecutor(Arrays.asList("nosuch command", "query admin").iterator(), session, false));
			while (it.hasNext())
			{
				AdmResultStream response = it.next();
				// Calling hasNext right after next tells whether this response is the last. Only
				// the earlier ones are closed in the loop, which leaves the last open and unread.
				if (it.hasNext())
					response.close();
			}
			// Before close, the last response has not been read to its end, so no result code is
			// available yet.
			assertFalse(it.hasResults());
			it.close();

			assertTrue(it.hasResults());
			assertEquals(0, it.getResultCode());
			assertEquals(AdmResultStream.badProcId(), it.getProcId());
		}
		finally
		{
			session.closeConnection();
			server.stop();
		}
	}
}
