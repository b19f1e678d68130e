/*
 * Builds server command strings from operations read out of the command documents, and checks the
 * one-kind rule of OperationGroup. Under that rule a group answers 112 when it already holds
 * Operation objects and is given a bare name, or the other way round. The document helpers
 * operation and bean come from ParameterValidationTest.
 */
package com.syrerio.dsm.adminapi.parse;

import static com.syrerio.dsm.adminapi.parse.ParameterValidationTest.bean;
import static com.syrerio.dsm.adminapi.parse.ParameterValidationTest.operation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syrerio.dsm.adminapi.api.DsmParameterBean;

import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Building the server command from an operation, and the 112 rule of OperationGroup.
 */
class OperationTest
{
	@Test
	void buildCommandQuotesKeywordWithBlanks() throws Exception
	{
		Operation op = operation("xml/adm.xml", "node", "register");
		DsmParameterBean[] beans = op.convertParamsToBeans();
		bean(beans, "contact").setValue("this is your contact");
		bean(beans, "password").setValue("pass4me");
		bean(beans, "node_name").setValue("testnode");

		// updateValues stores the bean values in the operation. buildCommand then writes the
		// operation and class names, the positionals in order, and the keyword with its
		// blank-containing value in double quotes.
		assertEquals(0, op.updateValues(beans));
		assertEquals("register node testnode pass4me contact=\"this is your contact\"", op.buildCommand());

		// validateValues checks without keeping: the command keeps the values above
		bean(beans, "node_name").setValue("other");
		assertEquals(0, op.validateValues(beans));
		assertEquals("register node testnode pass4me contact=\"this is your contact\"", op.buildCommand());
	}

	@Test
	void buildCommandPutsFixedPositionalAndKeywordsAfterPositionals() throws Exception
	{
		Operation op = operation("xml/parse_verify.xml", "parse", "verify");
		DsmParameterBean[] beans = op.convertParamsToBeans();
		assertNull(bean(beans, "string_pos_req").getValue());
		// The fixed positional has no bean and is written as the literal fixed, between the names
		// and the first settable positional.
		assertEquals(8, beans.length); // the fixed positional has no bean
		bean(beans, "yesno").setValue("yes");
		bean(beans, "string_pos_req").setValue("abc");

		assertEquals(0, op.updateValues(beans));
		assertEquals("verify parse fixed abc yesno=yes", op.buildCommand());
	}

	/**
	 * Builds the attributes of an element that carries only an id, which is what
	 * constructFromAttribs reads.
	 */
	private static AttributesImpl id(String id)
	{
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "id", "id", "CDATA", id);
		return atts;
	}

	@Test
	void operationGroupHoldsOnlyOneKind() throws Exception
	{
		Operation op = new Operation();
		op.constructFromAttribs(id("register"));

		OperationGroup ops = new OperationGroup();
		ops.constructFromAttribs(id("node"));
		assertEquals(0, ops.addOperation(op));
		assertEquals(112, ops.addOperation("query"));
		assertEquals(1, ops.getOpListSize());
		// Lookup ignores case, so REGISTER finds the operation that was added as register.
		assertEquals(op, ops.findOperation("REGISTER"));

		OperationGroup names = new OperationGroup();
		names.constructFromAttribs(id("node"));
		assertEquals(0, names.addOperation("query"));
		assertEquals(112, names.addOperation(op));
		// After rejecting the Operation, the group still accepts further names, so it ends up
		// holding two.
		assertEquals(0, names.addOperation("remove"));
		assertEquals(2, names.getOpListSize());
	}
}
