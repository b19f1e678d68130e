/*
 * Checks the error codes that updateValues and validateValues give for each parameter type,
 * reading operations from the XML command documents with ClassSearchHandler. Each case returns the
 * code as rc and also leaves it on the bean that caused it. The static helpers operation and bean
 * are shared with OperationTest.
 */
package com.syrerio.dsm.adminapi.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.syrerio.dsm.adminapi.api.DsmParameterBean;
import com.syrerio.dsm.adminapi.api.handler.DsmXMLReaderFactory;

import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The validation rules of the command document's parameters, with the bounds
 * of xml/parse_verify.xml (those TestParse.TestValidation names) and the name
 * rules of xml/adm.xml.
 */
class ParameterValidationTest
{
	/** Reads one operation of a command document as DsmAdminAPI does. */
	static Operation operation(String file, String klass, String op) throws Exception
	{
		ClassSearchHandler csh = new ClassSearchHandler();
		csh.setSearchName(klass);
		XMLReader reader = DsmXMLReaderFactory.createXMLReader(false);
		reader.setContentHandler(csh);
		// A bare file name in InputSource is a system id, so it is resolved against the working
		// folder.
		reader.parse(new InputSource(file));
		Operation operation = csh.getResults().findOperation(op);
		assertNotNull(operation, klass + " " + op);
		return operation;
	}

	static DsmParameterBean bean(DsmParameterBean[] beans, String name)
	{
		// get throws NoSuchElementException when no bean has that name, which fails the test.
		return Arrays.stream(beans).filter(b -> b.getName().equals(name)).findFirst().get();
	}

	/** Each value is set on its own, with the required positional valid, so rc is that value's error. */
	@ParameterizedTest(name = "{0}=''{1}'' -> {2}")
	@CsvSource(nullValues = "NULL", value = {
			// string: required, length 5
			"string_pos_req,  NULL,        104",
			"string_pos_req,  12345,       0",
			"string_pos_req,  123456,      117",
			"string_pos_nreq, '',          0",
			// integer: min 1, max 99999999, item abc
			"integer,         1,           0",
			"integer,         99999999,    0",
			"integer,         0,           116",
			"integer,         100000000,   116",
			"integer,         1 billion,   102",
			"integer,         ABC,         0",
			// float: min 1.0, max 3.0, item abc
			"float,           3.0,         0",
			"float,           0.95,        116",
			"float,           3.14159,     116",
			"float,           1 billion gazillion, 102",
			// yesno
			"yesno,           yes,         0",
			"yesno,           NO,          0",
			"yesno,           bogus_dude,  104",
			// enum
			"enum,            value3,      0",
			"enum,            bogus_dude,  104",
			// list
			"list,            'value2, value3', 0",
			"list,            'bogus_dude,value2', 104",
	})
	void verifyOperationValues(String name, String value, int expected) throws Exception
	{
		Operation op = operation("xml/parse_verify.xml", "parse", "verify");
		DsmParameterBean[] beans = op.convertParamsToBeans();
		// The required positional is given a valid value first, so its missing-value code (104)
		// cannot hide the code of the value under test.
		if (!name.equals("string_pos_req")) {
			bean(beans, "string_pos_req").setValue("ok");
		}
		bean(beans, name).setValue(value);

		// For example, 123456 against length 5 gives 117, 0 against a minimum of 1 gives 116, and
		// 1 billion gives 102 as not a number. ABC is accepted as the item abc despite its case.
		assertEquals(expected, op.updateValues(beans));
		assertEquals(expected, bean(beans, name).getError());
	}

	@ParameterizedTest(name = "{0} node_name=''{1}'' -> {2}")
	@CsvSource({
			"register, node-1.a_b,  0",
			"register, 'bad name',  114",
			"register, node*,       115",
			"query,    node*,       0",
	})
	void nodeNameRules(String opName, String value, int expected) throws Exception
	{
		Operation op = operation("xml/adm.xml", "node", opName);
		DsmParameterBean[] beans = op.convertParamsToBeans();
		bean(beans, "node_name").setValue(value);
		// register also requires a password; without one, the rc would report that instead of the
		// name's code.
		if (opName.equals("register")) {
			bean(beans, "password").setValue("pw");
		}
		// The same wildcard name gives 115 for register but 0 for query, and a blank in the name
		// gives 114.
		assertEquals(expected, op.validateValues(beans));
		assertEquals(expected, bean(beans, "node_name").getError());
	}

	@Test
	void requiredParameterWithoutBeanAndUnknownBean() throws Exception
	{
		Operation op = operation("xml/adm.xml", "node", "register");
		DsmParameterBean password = new DsmParameterBean("password", "pw");
		// node_name is required and no bean names it
		assertEquals(104, op.validateValues(new DsmParameterBean[] { password }));
		// The code goes against the parameter that is missing, so the password bean that was
		// supplied keeps error 0.
		assertEquals(0, password.getError());

		DsmParameterBean unknown = new DsmParameterBean("nosuch", "x");
		assertEquals(111, op.validateValues(new DsmParameterBean[] { new DsmParameterBean("node_name", "n"),
				password, unknown }));
		assertEquals(111, unknown.getError());
	}
}
