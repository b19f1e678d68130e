/*
 * Exercises the XML parameter-parsing classes from the console and records results as printed OK
 * and ERROR lines rather than assertions. main first runs TestOperationGroup on hand-built groups.
 * It then parses an XML file twice with one validating SAX reader: once with ClassNameHandler to
 * list the classes, and once with ClassSearchHandler to find one class. From that class it looks
 * up an operation and converts its parameters to DsmParameterBean objects. With default arguments
 * it also edits bean values and calls updateValues and buildCommand, and TestValidation finally
 * reuses the same reader on a separate verification file to push good and bad values through each
 * kind of bean.
 */
package com.syrerio.dsm.adminapi.parse;

import com.syrerio.dsm.adminapi.api.DsmParameterBean;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.File;
import java.util.Hashtable;
import java.util.ListIterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Implements RC so return-code constants such as PSRRC_INVALID_OBJECT_TYPE can be used
 * unqualified.
 */
public class TestParse implements RC {
	/**
	 * Relative path, so java.io.File resolves it against the JVM's working directory; running from
	 * another directory makes TestValidation take its skip branch.
	 */
	public static final String VERIFY_FILE = "../xml/parse_verify.xml";

	/**
	 * Prints one bracketed row per bean in array order, matching the header line. Null slots are
	 * reported by index instead of being dereferenced, e.g. a null at index 2 of a 5-element array
	 * prints "Bean at location 2 out of 5 is null". pBeans itself must be non-null, since its
	 * length is read first.
	 */
	public static void ShowParmList(DsmParameterBean pBeans[]) {
		System.out.println("[ name, value, getError, isRequired ]");
		for (int i = 0; i < pBeans.length; i++) {
			if (pBeans[i] != null) {
				// Boxed to get the text true or false for the row.
				Boolean bool = new Boolean(pBeans[i].isRequired());
				System.out.println("[" + pBeans[i].getName() + "," + pBeans[i].getValue() + "," + pBeans[i].getError()
						+ "," + bool.toString() + "]");
			} else
				System.out.println("Bean at location " + i + " out of " + pBeans.length + " is null");
		}
	}

	/**
	 * Returns 0 when every expected return code matches and -1 at the first mismatch, after
	 * printing the reason. The checks expect the first successful add to fix a group's member
	 * type, so a later add of the other type must return PSRRC_INVALID_OBJECT_TYPE.
	 */
	private static int TestOperationGroup() {
		// One AttributesImpl is reused for each constructFromAttribs call and cleared between
		// uses, so each object sees a single id attribute.
		AttributesImpl attribs = new AttributesImpl();

		System.out.println("Testing Operation Group");
		OperationGroup og = new OperationGroup();
		Operation op = new Operation();
		// Arguments are namespace URI, local name, qualified name, type and value, so the group
		// gets qualified name id with value node.
		attribs.addAttribute("uri", "", "id", "string", "node");
		og.constructFromAttribs(attribs);
		attribs.clear();
		attribs.addAttribute("uri", "", "id", "string", "register");
		op.constructFromAttribs(attribs);
		System.out.println(">>> Tesing the addOperation method with operation. <<<");
		// Case one: an Operation added to an empty group must return 0.
		if (og.addOperation(op) != 0) {
			System.out.println("ERROR: Unable to add operation to empty list");
			return -1;
		}
		// A String is then offered to the same group; anything but PSRRC_INVALID_OBJECT_TYPE
		// counts as failure, which should leave one item in the printed container.
		if (og.addOperation("sting") != PSRRC_INVALID_OBJECT_TYPE) {
			System.out.println("ERROR: Adding a sting to the list of operation sucessful.");
			return -1;
		}
		System.out.println("Container results after two adds (should only see one item):");
		System.out.println(og.toString());
		og = null;
		// Fresh group for the reverse order, so the earlier Operation cannot influence which type
		// this group accepts.
		og = new OperationGroup();
		attribs.clear();
		attribs.addAttribute("uri", "", "id", "string", "node");
		og.constructFromAttribs(attribs);
		System.out.println(">>> END TEST <<<");
		System.out.println(">>> Tesing the addOperation method with operation. <<<");
		// Case two: a String goes in first, after which the Operation built above must be
		// rejected.
		if (og.addOperation("string") != 0) {
			System.out.println("ERROR: Unable to add operation to empty list");
			return -1;
		}
		if (og.addOperation(op) != PSRRC_INVALID_OBJECT_TYPE) {
			System.out.println("ERROR: Adding a sting to the list of operation sucessful.");
			return -1;
		}
		System.out.println("Container results after two adds (should only see one item):");
		System.out.println(og.toString());
		System.out.println(">>> END TEST <<<");
		System.out.println(">>> Tesing the addOperation method with operation. <<<");
		// Case three adds four more strings to the string-typed group; each must return 0.
		if (og.addOperation("alpha") != 0) {
			System.out.println("ERROR: Unable to add operation to empty list");
			return -1;
		}
		if (og.addOperation("bravo") != 0) {
			System.out.println("ERROR: Unable to add operation to empty list");
			return -1;
		}
		if (og.addOperation("thumper") != 0) {
			System.out.println("ERROR: Unable to add operation to empty list");
			return -1;
		}
		if (og.addOperation("patches") != 0) {
			System.out.println("ERROR: Unable to add operation to empty list");
			return -1;
		}
		// If every accepted add is kept, the size is 5: "string" from case two plus alpha, bravo,
		// thumper and patches. The size is printed, not checked.
		System.out.println("The list contains " + og.getOpListSize() + " elements.");
		System.out.println("Those items are the following:");
		System.out.println(og.toString());
		System.out.println(">>> END TEST <<<");
		return 0;
	}

	/**
	 * Parses VERIFY_FILE with the caller's reader, finds operation verify of class parse and
	 * drives each named bean through valid and invalid values. Each check sets one bean, calls
	 * updateValues on the whole array and then reads that bean's getError. As a result, rc
	 * reflects every bean, while the pass or fail decision reads only the one under test. Returns
	 * -1 when parsing fails or the class, operation or beans are missing, and 0 otherwise.
	 */
	private static int TestValidation(XMLReader reader) {
		Hashtable<String, DsmParameterBean> pHash = new Hashtable<String, DsmParameterBean>();
		DsmParameterBean bean;
		int rc = 0;
		System.out.println(">>>> Begin Validation Tests <<<<");
		File verifyFile = new File(VERIFY_FILE);

		// A missing file is treated as a skip rather than a failure, so it returns 0.
		if (!verifyFile.exists()) {
			System.out.println("ERROR: unable to location verification file " + VERIFY_FILE + ". Skipping test.");
			return 0;
		}
		System.out.print("Loading validation xml file....");
		InputSource input = new InputSource(VERIFY_FILE);
		ClassSearchHandler csh = new ClassSearchHandler();
		csh.setSearchName("parse");
		// Replaces the handler main installed; the validation features set on this reader in main
		// still apply to this parse.
		reader.setContentHandler(csh);
		try {
			// Any parse or validation exception ends the run with -1 after printing its stack
			// trace.
			reader.parse(input);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		OperationGroup og = csh.getResults();
		if (og == null) {
			System.out.println("");
			System.out.println("ERROR: Class parse was not found in the document.");
			System.out.println(">>> FAIL FAIL FAIL <<<");
			return -1;
		}

		Operation op = og.findOperation("verify");
		if (op == null) {
			System.out.println("");
			System.out.println("ERROR: Unable to locate verify operation of the parse class.");
			System.out.println(">>> FAIL FAIL FAIL <<<");
			return -1;
		}
		DsmParameterBean[] pBeans = op.convertParamsToBeans();
		if (pBeans == null) {
			System.out.println("");
			System.out.println("ERROR: Class parse operation verify has no parameter beans.");
			System.out.println(">>> FAIL FAIL FAIL <<<");
			return -1;
		}

		// OK, we have a bean list, lets make a hash table so we can easily
		// modify the data.
		for (int i = 0; i < pBeans.length; i++) {
			// Indexes beans by name so each test can fetch its bean directly; a repeated name
			// keeps the last bean. Unlike ShowParmList, this loop has no null check, so it relies
			// on convertParamsToBeans returning no null elements.
			pHash.put(pBeans[i].getName(), pBeans[i]);
		}
		System.out.println("done.");
		System.out.println("============= OP DUMP =====================");
		System.out.println(op.toString());
		System.out.println("============= END DUMP ====================");

		System.out.println(">>> Starting String Run <<<");
		System.out.println("--> Testing Positional Fixed String <--");
		// A null lookup is the passing case here: fixed positional parameters must not become
		// beans.
		bean = pHash.get("string_pos_fixed");
		if (bean != null) {
			// whoops, there are fixed entries are not to be processed
			// as a part of the paramter bean
			System.out.println("ERROR:  Bug! Fixed positional should not be part of the parameter list");
		} else {
			System.out.println("OK: Fixed positional parameter was not part of the list.");
		}

		System.out.println("--> Testing Positional Required String <--");
		// The hashed beans are the same objects as the array elements, so setValue here changes
		// the element that updateValues receives in pBeans.
		bean = pHash.get("string_pos_req");
		if (bean != null) {
			// first lets set the bean value to null, there is still an error
			// even
			// if the update fails so we will get that return code
			bean.setValue(null);
			// rc may be nonzero because of other beans; only bean.getError decides the outcome.
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: NULL string accepted for positional parameter. rc=" + rc + " bean Error="
						+ bean.getError());
			} else {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			}
			// OK, we know that we can not set it to null, lets try an empty
			// string
			bean.setValue(new String(""));
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Empty string accepted for positional parameter. rc=" + rc + " bean Error="
						+ bean.getError());
			} else {
				System.out.println("OK: Empty string Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			}
			// Now we need to check the max length, we will assume 5 for now
			bean.setValue(new String("123456"));
			// With a limit of 5, "123456" has 6 characters and must set an error, while "1234"
			// below has 4 and must leave none.
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Over bound string accepted for positional parameter. rc=" + rc
						+ " bean Error=" + bean.getError());
			} else {
				System.out.println("OK: Over bound Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			}
			// Now, lets try a good one
			bean.setValue(new String("1234"));
			rc = op.updateValues(pBeans);
			// The check expects error 0 here, so an error left by the previous bad value must not
			// persist after this update.
			if (bean.getError() != 0) {
				System.out.println("ERROR: Normal string accepted for positional parameter. rc=" + rc + " bean Error="
						+ bean.getError());
			} else {
				System.out.println("OK: Valid string Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			}
		} else {
			System.out.println("ERROR: Unable to locate string_pos_req");
		}
		System.out.println("--> Testing Positional Not Required String <--");
		bean = null;
		// For the optional positional string, null and empty must both pass, while the length
		// limit still applies.
		bean = pHash.get("string_pos_nreq");
		if (bean != null) {
			bean.setValue(null);
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			} else {
				System.out.println("ERROR: NULL string not accepted for positional parameter. rc=" + rc
						+ " bean Error=" + bean.getError());
			}
			bean.setValue("");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			} else {
				System.out.println("ERROR: Empty string not accepted for positional parameter. rc=" + rc
						+ " bean Error=" + bean.getError());
			}
			// Now we need to check the max length, we will assume 5 for now
			bean.setValue("123456");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Over bound string accepted for positional parameter. rc=" + rc
						+ " bean Error=" + bean.getError());
			} else {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			}
			// Now, lets try a good one
			bean.setValue(new String("1234"));
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Normal string accepted for positional parameter. rc=" + rc + " bean Error="
						+ bean.getError());
			} else {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			}
		} else {
			System.out.println("ERROR: Unable to locate string_pos_nreq");
		}

		System.out.println("--> Testing Keyword String <--");
		// The keyword string is expected to behave like the optional positional one: null and
		// empty accepted, six characters rejected, four accepted.
		bean = pHash.get("string_key");
		if (bean != null) {
			bean.setValue(null);
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			} else {
				System.out.println("ERROR: NULL string not accepted for positional parameter. rc=" + rc
						+ " bean Error=" + bean.getError());
			}
			bean.setValue(new String(""));
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			} else {
				System.out.println("ERROR: Empty string not accepted for positional parameter. rc=" + rc
						+ " bean Error=" + bean.getError());
			}
			bean.setValue(new String("123456"));
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Over bound string accepted for positional parameter. rc=" + rc
						+ " bean Error=" + bean.getError());
			} else {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			}
			// Now, lets try a good one
			bean.setValue(new String("1234"));
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Normal string accepted for positional parameter. rc=" + rc + " bean Error="
						+ bean.getError());
			} else {
				System.out.println("OK: NULL Test Pass; rc = " + rc + "bean Error=" + bean.getError());
			}
		} else {
			System.out.println("ERROR: Unable to locate string_key");
		}
		System.out.println(">>> String test complete. <<<");

		System.out.println(">>> Starting Integer Run <<<");
		// The bounds come from parse_verify.xml. The checks only expect 50 inside the range, 0 and
		// 100000000 outside it, and text such as "1 billion" to be rejected.
		bean = pHash.get("integer");
		if (bean != null) {
			// Test with a good value
			bean.setValue("50");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! 50 is a valid value. rc=" + bean.getError());
			}
			// Test with endpoint below
			bean.setValue("0");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Bug! 0 should not be a valid value.");
			} else {
				System.out.println("OK: 0 should not be a valid value. rc=" + bean.getError());
			}
			// Test with endpoint greater then
			bean.setValue("100000000");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR:  Bug! 100000000 should not be a valid value.");
			} else {
				System.out.println("OK: 100000000 should not be a valid value. rc=" + bean.getError());
			}
			// Not valid test
			bean.setValue("1 billion");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Bug! 1 billion should not be a valid value.");
			} else {
				System.out.println("OK: 1 billion should not be a valid value. rc=" + bean.getError());
			}
			bean.setValue("abc");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! abc should be a valid value.");
			}
			// to prevent contamination with additional tests, lets set the
			// value to null
			bean.setValue(null);
			System.out.println(">>> Integer past the mustard. <<<");
		} else {
			System.out.println("WARNING: Integer bean not found, skipping integer test.");
		}

		System.out.println(">>> Starting Float Run <<<");
		bean = null;
		// Same pattern as the integer run: 2.45 must pass, while 0.95, 3.14159 and non-numeric
		// text must fail.
		bean = pHash.get("float");
		if (bean != null) {
			// Test with a good value
			bean.setValue("2.45");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! 2.45 is a valid value. rc=" + bean.getError());
			}
			// Test with endpoint below
			bean.setValue("0.95");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Bug! 0.95 should not be a valid value.");
			} else {
				System.out.println("OK: 0.95 should not be a valid value. rc=" + bean.getError());
			}
			// Test with endpoint greater then
			bean.setValue("3.14159");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR:  Bug! 3.14159 should not be a valid value.");
			} else {
				System.out.println("OK: 3.14159 should not be a valid value. rc=" + bean.getError());
			}
			// Not valid test
			bean.setValue("1 billion gazillion");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Bug! 1 billion should not be a valid value.");
			} else {
				System.out.println("OK: 1 billion should not be a valid value. rc=" + bean.getError());
			}
			bean.setValue("abc");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! abc should be a valid value.");
			}
			// to prevent contamination with additional tests, lets set the
			// value to null
			bean.setValue(null);
			System.out.println(">>> Float past the mustard. <<<");
		} else {
			System.out.println("WARNING: Float bean not found, skipping integer test.");
		}

		System.out.println(">>> Starting Yes/No Run <<<");
		bean = null;
		// yes and no must each leave the error at 0; any other word, here bogus_dude, must set
		// one.
		bean = pHash.get("yesno");
		if (bean != null) {
			// Test with a good value
			bean.setValue("yes");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! Yes is a valid value.");
			}
			bean.setValue("no");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! No is a valid value.");
			}

			// Not valid test
			bean.setValue("bogus_dude");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Bug! bogus_dude should not be a valid value.");
			} else {
				System.out.println("OK: bogus_dude should not be a valid value. rc=" + bean.getError());
			}
			// Cleared so the invalid bogus_dude is not left on a bean that the later runs pass to
			// updateValues.
			bean.setValue(null);
			System.out.println(">>> Yes/No past the mustard. <<<");
		} else {
			System.out.println("WARNING: yesno bean not found, skipping Yes/No test.");
		}

		System.out.println(">>> Starting Enum Run <<<");
		bean = null;
		// value1 and value3 must be accepted and bogus_dude rejected; unlike the earlier runs, a
		// correct rejection prints nothing.
		bean = pHash.get("enum");
		if (bean != null) {
			// Test with a good value
			bean.setValue("value1");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! Yes is a valid value.");
			}
			bean.setValue("value3");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! No is a valid value.");
			}
			// Not valid test
			bean.setValue("bogus_dude");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Bug! bogus_dude should not be a valid value.");
			}
			bean.setValue(null);
			System.out.println(">>> Enum test complete. <<<");
		} else {
			System.out.println("WARNING: enum bean not found, skipping enum test.");
		}
		System.out.println(">>> Starting List Run <<<");
		bean = null;
		bean = pHash.get("list");
		if (bean != null) {
			// Test with a good value
			bean.setValue("value1");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! value1 is a valid value.");
			}
			bean.setValue("value3");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! value3 is a valid value.");
			}
			// A comma-separated value is judged as a whole: value2,value3 must pass, while
			// bogus_dude,value2 must fail because one element is unknown.
			bean.setValue("value2,value3");
			rc = op.updateValues(pBeans);
			if (bean.getError() != 0) {
				System.out.println("ERROR: Bug! value2,value3 is a valid value.");
			}
			// Not valid test
			bean.setValue("bogus_dude");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Bug! bogus_dude should not be a valid value.");
			}
			bean.setValue("bogus_dude,value2");
			rc = op.updateValues(pBeans);
			if (bean.getError() == 0) {
				System.out.println("ERROR: Bug! bogus_dude,value2 should not be a valid value.");
			}
			bean.setValue(null);
			System.out.println(">>> List test complete. <<<");
		} else {
			System.out.println("WARNING: list bean not found, skipping enum test.");
		}

		System.out.println(">>> End Validation Tests <<<<");
		// Reached even when individual checks printed ERROR lines, since those are not counted in
		// the return value.
		return 0;
	}

	/**
	 * Optional arguments are xml_file, class_id and op_id. Any exception from setup or parsing is
	 * caught at the end, printed, and ends the run.
	 */
	public static void main(String[] args) {
		String xmlFile;
		String klassId;
		String opId;
		int rc = 0;
		boolean usingDefaults = false;

		// /? is matched ignoring case and only as the first argument; the program exits after the
		// usage text.
		if (args.length > 0 && args[0].equalsIgnoreCase("/?")) {
			System.out.println("Usage Note:");
			System.out.println("   java ClassSearchHandler xml_file class_id op_id\n");
			System.out.println("Otherwise program assumes xml_file is ../xml/adm.xml, the class_id is node,"
					+ " and op_id is register");
			return;
		}
		// Fewer than three arguments means all three defaults are used, so one or two arguments
		// are ignored; e.g. passing only my.xml still parses ../xml/adm.xml. usingDefaults records
		// this for the update tests below.
		if (args.length < 3) {
			xmlFile = "../xml/adm.xml";
			klassId = "node";
			opId = "register";
			usingDefaults = true;
		} else {
			xmlFile = args[0];
			klassId = args[1];
			opId = args[2];
		}

		File f = new File(xmlFile);
		// The input file is checked before any test, including TestOperationGroup, so a missing
		// file runs nothing.
		if (!f.exists()) {
			System.out.println("ERROR: " + xmlFile + " not found.");
			System.out.println(">>> FAIL FAIL FAIL <<<");
			return;
		}
		try {
			// The hand-built group test runs first, and a failure stops everything before any
			// parsing.
			if (TestOperationGroup() != 0) {
				System.out.println(">>> FAIL FAIL FAIL <<<");
				return;
			}

			System.out.println(">>> Attempting to extract the class list from file " + xmlFile + " <<<");
			ClassNameHandler cnh = new ClassNameHandler();
			InputSource input = new InputSource(xmlFile);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// Set before newSAXParser, because factory settings only affect parsers created
			// afterwards.
			saxParserFactory.setNamespaceAware(true);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			reader.setContentHandler(cnh);
			// These features turn on validation and full schema checking. A parser that does not
			// recognise one of the feature names throws a SAX exception, which the outer catch
			// reports. They stay set for both later parses on this reader.
			reader.setFeature("http://xml.org/sax/features/validation", true);
			reader.setFeature("http://apache.org/xml/features/validation/schema", true);
			reader.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);

			reader.parse(input);
			// A null iterator is treated as failure; an empty one just prints no results.
			ListIterator<OperationGroup> list = cnh.getResults();
			if (list == null) {
				System.out.println("ERROR: we have no list, should have a list. ");
				System.out.println(">>> FAIL FAIL FAIL <<<");
				return;
			}
			System.out.println("Results: ");
			while (list.hasNext()) {
				OperationGroup og = list.next();
				System.out.println(og.toString());
			}
			System.out.println(">>> END TEST <<<");

			System.out.println(">>> Attempting to extract the class list from file " + xmlFile
					+ " looking for class " + klassId + " <<<");
			input = null;
			input = new InputSource(xmlFile);
			ClassSearchHandler csh = new ClassSearchHandler();
			csh.setSearchName(klassId);
			// Same reader, new handler: a SAX reader holds one content handler at a time, so the
			// search handler must be installed before this second parse.
			reader.setContentHandler(csh);
			reader.parse(input);
			OperationGroup og = csh.getResults();
			// Null means no class with id klassId was found; with defaults, the file must contain
			// a node class.
			if (og == null) {
				System.out.println("ERROR: Class " + klassId + " was not found in the document.");
				System.out.println(">>> FAIL FAIL FAIL <<<");
				return;
			}
			System.out.println(og.toString());
			System.out.println(">>> END TEST <<<");

			System.out.println(">>> Obtain the parameter list for " + opId + " <<<");
			Operation op = og.findOperation(opId);
			if (op == null) {
				System.out.println("ERROR: Class " + klassId + " operation " + opId + " was not " + "found in the document.");
				System.out.println(">>> FAIL FAIL FAIL <<<");
				return;
			}
			DsmParameterBean[] pBeans = op.convertParamsToBeans();
			if (pBeans == null) {
				System.out.println("ERROR: Class " + klassId + " operation " + opId + " has no " + "parameter beans.");
				System.out.println(">>> FAIL FAIL FAIL <<<");
				return;
			}
			ShowParmList(pBeans);
			System.out.println(">>> END TEST <<<");

			// Runs only with default arguments, since the bean names matched below are looked for
			// in the default register operation.
			if (usingDefaults) {
				System.out.println(">>> Update two parameters in the list. <<<");
				for (int i = 0; i < pBeans.length; i++) {
					DsmParameterBean parm = pBeans[i];
					if (parm == null) {
						System.out.println("Bean at element " + i + " is null. ");
						continue;
					}
					System.out.println("Evaluation bean " + parm.getName());
					// Names are matched ignoring case; any other bean keeps its value.
					if (parm.getName().equalsIgnoreCase("node_name")) {
						parm.setValue("testnode");
					} else if (parm.getName().equalsIgnoreCase("password")) {
						parm.setValue("pass4me");
					}
				}
				// A nonzero rc is reported together with the bean list so each bean's getError can
				// be read.
				rc = op.updateValues(pBeans);
				if (rc != 0) {
					System.out.println("Update failed with an rc of " + rc);
					ShowParmList(pBeans);
					System.out.println("[ name, value, hasError, isRequired ]");
				} else
					System.out.println("Update successful!");
				System.out.println(">>> END TEST <<<");

				System.out.println(">>> Update two parameters in the list. <<<");
				System.out.println("TSM Server command is: ");
				// Printed whatever the previous update returned; nothing here depends on rc.
				System.out.println(op.buildCommand());
				System.out.println(">>> END TEST <<<");

				System.out.println(">>> Update the command but Leaving out a required feild. <<<");
				// Reuses the same beans, so values from the first pass remain unless overwritten.
				// node_name is set to null to leave a required field empty, and a nonzero rc is
				// the expected outcome.
				for (int i = 0; i < pBeans.length; i++) {
					DsmParameterBean parm = pBeans[i];
					if (parm == null) {
						System.out.println("Bean at element " + i + " is null. ");
						continue;
					}
					System.out.println("Evaluation bean " + parm.getName());
					if (parm.getName().equalsIgnoreCase("contact")) {
						parm.setValue("this is your contact");
					} else if (parm.getName().equalsIgnoreCase("node_name")) {
						parm.setValue(null);
					} else if (parm.getName().equalsIgnoreCase("password")) {
						parm.setValue("pass4me");
					}
				}
				rc = op.updateValues(pBeans);
				if (rc != 0) {
					System.out.println("[[[ This error is expected, the update should fail. ]]]");
					System.out.println("Update failed with an rc of " + rc);
					ShowParmList(pBeans);
				} else
					System.out.println("[[[[ This should fail ]]]]");
				System.out.println(">>> END TEST <<<");
			}

			// Runs last on the reader that already has the validation features set; its return
			// value is not checked here.
			TestValidation(reader);
		} catch (Exception e) {
			// Any exception from the steps above lands here, so the remaining steps in the try
			// block are skipped.
			System.out.println(e);
			e.printStackTrace();
		}
	}
}
