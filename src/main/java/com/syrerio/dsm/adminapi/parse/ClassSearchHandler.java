package com.syrerio.dsm.adminapi.parse;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.util.RC;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The handler for the specific command class and 
 * its related child elements.
 *
 */
public class ClassSearchHandler extends DefaultHandler implements RC, CmdElements{
	
	private static APILogger logger = APILogger.getLogger(APILogGroups.API_PARSE);

	/**
	 * Text in element being parsed.
	 */
	private StringBuffer _text;

	/**
	 * Current state of the parser.
	 */
	private static int INACTIVE = -1;
	private int _activeLevel;

	/**
	 * The identifier for the command class being found.
	 */
	private String _searchClassId;

	/**
	 * The current parameter info being parsed.
	 */
	private Parameter _parm;

	/**
	 * The command class being parsed.
	 */
	private OperationGroup _group;

	/**
	 * The operation contained in a command class.
	 */
	private Operation _op;

	/**
	 * The value item being parsed.
	 */
	private Item _item;

	/**
	 * The locator for the XML document being parsed.
	 * Used for message formatting.
	 */
	private Locator _locator;

	/**
	 * Default constructor.
	 */
	public ClassSearchHandler() {
		_text = new StringBuffer();
		_searchClassId = null;
		_parm = null;
		_group = null;
		_op = null;
		_item = null;
		_locator = null;
	}

	/**
	 * Sets the search name for the class to be found.
	 * @param className - The class identifier
	 */
	public void setSearchName(String className) {
		_searchClassId = className;
	}

	/**
	 * Get the class of operations object that was parsed.
	 * 
	 * @return The OperationGroup that we discovered
	 *         during the parse, or null if none was found.
	 */
	public OperationGroup getResults() {
		return _group;
	}

	/**
	 * Receives notification of character data inside an element.
	 * 
	 * @param ch - the characters from the XML document
	 * @param start - the start position in the array
	 * @param length - the number of characters to read from the array
	 */
	public void characters(char[] ch, int start, int length)
	{
    	if (_activeLevel > INACTIVE) {	
    		_text.append(new String(ch, start, length));
    	}
	}

	/**
	 * Receive the locator object for the document currently being parsed.
	 * 
	 * @param locator - an object that contains the document location info.
	 */
	public void setDocumentLocator(Locator locator) {
		_locator = locator;
	}

	/**
	 * Receives notification of the beginning of a document.
	 */
	public void startDocument()
	{
		logger.text(this, "startDocument", "Processing of the document has begun.");
		_text = null;
		_text = new StringBuffer();
		_activeLevel = INACTIVE;

		_parm = null;
		_group = null;
		_op = null;
		_item = null;
	}

	/**
	 * Receives notification of the end of a document.
	 */
	public void endDocument()
	{
		logger.text(this, "endDocument", "Processing of the document has ended.");
	}

	/**
	 * Receives notification of the beginning of an element.
	 * 
	 * @param namespaceURI - the Namespace URI
	 * @param localName - the local name (without prefix)
	 * @param qName - the qualified name (with prefix)
	 * @param atts - the specified or defaulted attributes
	 * @throw SAXException if the element is missing a required attribute.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Get the line number for error message usage
		int lineNum = -1;
		if (_locator != null) {
			lineNum = _locator.getLineNumber();
		}
    	if (localName == null)
    	{
    		throw new SAXException("Localname not specified online " + lineNum);
    	}
    	if (_activeLevel > INACTIVE) {
    	    logger.text(this, "startElement", "Processing element " + localName);
			int rc = 0;

    		if (localName.equalsIgnoreCase("operation")) {
    			_op = new Operation();
    			rc = _op.constructFromAttribs(atts);
    			if (rc != 0) {
    				throw new SAXException("A failure occur for operation"
    						+ " element on line " + lineNum + " while evaluating " +
    						" the attributes; rc=" + rc + ".");
    			}
    			if (_group != null) {
    				_group.addOperation(_op);
    			} else {
    				throw new SAXException("Attempt to add the "+
    						"operation to the class failed. Check " + lineNum +
    						" and validate operation is " +
    						" in a <class>.");
    			}
    		} else if (localName.equalsIgnoreCase("positional")) {
    			_parm = new Positional();
    			rc = _parm.constructFromAttribs(atts);
    			if (rc != 0) {
    				throw new SAXException("A failure occur for "
    						+ "positional element on line "
    						+ lineNum + " while evaluating " +
    						" the attributes; rc=" + rc + ".");
    			}
    			if (_op != null) {
    				_op.addParameter(_parm);
    			} else {
    				throw new SAXException("Attempt to add the "+ 
    						"postiional to the operation "+
    						" failed.  Check " + lineNum +
    						" and validate " + "operation is in a <class>.");
    			}
    		} else if (localName.equalsIgnoreCase("keyword")) {
    			_parm = new Keyword();
    			rc = _parm.constructFromAttribs(atts);
    			if (rc != 0) {
    				throw new SAXException("A failure occur for "
    						+ "keyword element on line "
    						+ lineNum + " while evaluating " +
    						" the attributes; rc=" + rc + ".");
    			}
    			if (_op != null) {
    				_op.addParameter(_parm);
    			} else {
    				throw new SAXException("Attempt to add the "+ 
    						"postiional to the operation "+
    						" failed.  Check " + lineNum +
    						" and validate " + "operation is in a <class>.");
    			}
    		} else if (localName.equalsIgnoreCase("item")) {
    			_item = new Item(atts);
    		}
    	}
    	else
    	{
    		if (localName.equalsIgnoreCase("class")) {
    			// Verify that the expected attribute is present
    			if (atts == null || atts.getValue("id") == null) {
    				throw new SAXException("Class element on line "
    						+ lineNum + " is missing " +
    						" the id attribute.");
    			}
    			String id = atts.getValue("id");
    			logger.text(this, "startElement", "Found class element, id is " + id + " Looking for "+_searchClassId);

				if (!id.equalsIgnoreCase(_searchClassId)) {
					return;	// No match found, just get out.
				}

    			// Toggle parser at <class> element.
    			logger.text(this, "startElement", "A match was found.");
    			_group = new OperationGroup();
				int rc = _group.constructFromAttribs(atts);
				if (rc != 0) {
					throw new SAXException("A failure occur for "
							+ "class element on line "
							+ lineNum + " while evaluating " +
							" the attributes; rc=" + rc + ".");
				}
    			_activeLevel++;
    		}
    	}
	}

	/**
	 * Receives notification of the end of an element.
	 * 
	 * @param namespaceURI - the Namespace URI
	 * @param localName - the local name (without prefix)
	 * @param qName - the qualified name (with prefix)
	 */
	public void endElement(String namespaceURI, String localName, String qName)
	{
		if (_activeLevel > INACTIVE) {

			if (localName.equalsIgnoreCase("class")) {
				_activeLevel--;
    		} else if (localName.equalsIgnoreCase("operation")) {
    			_op = null;
    		} else if (localName.equalsIgnoreCase("min")) {
    			_parm.setMin(_text.toString());
    		} else if (localName.equalsIgnoreCase("max")) {
    			_parm.setMax(_text.toString());
    		} else if (localName.equalsIgnoreCase("default")) {
    			_parm.setDefault(_text.toString());
    		} else if (localName.equalsIgnoreCase("wildcard")) {
    			_parm.setWildcard(_text.toString());
    		} else if (localName.equalsIgnoreCase("length")) {
    			_parm.setLength(_text.toString());
    		} else if (localName.equalsIgnoreCase("object-name-chars-only")) {
    			_parm.setObjNameCharsOnly(true);
    		} else if (localName.equalsIgnoreCase("no-whitespace")) {
    			_parm.setNoWhitespace(true);
        	} else if (localName.equalsIgnoreCase("item")) {
        		_item.setName(_text.toString());
        		if (_parm != null) {
        			_parm.addValueItem(_item);
        		}
        		_item = null;
    		}

			// Initialize the text string so other characters will
			// be applied to new element's text value.
        	_text = null;
        	_text = new StringBuffer();
		}
	}

	/**
	 * Main routine for development testing.
	 */
	public static void main(String args[]) {
		try {
			if (args.length < 2){
				System.out.println("Usage:");
				System.out.println("   java ClassSearchHandler xml_file class_id");
				return;
			}

			ClassSearchHandler csh = new ClassSearchHandler();
			csh.setSearchName(args[1]);

			InputSource input = new InputSource(args[0]);

			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setNamespaceAware(true);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();

			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			reader.setContentHandler(csh);

			// Validate the document only when logging is active
			if (logger.isLogging()) {
				reader.setFeature("http://xml.org/sax/features/validation", true);
				reader.setFeature("http://apache.org/xml/features/validation/schema", true);
				reader.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
			}

			reader.parse(input);

			OperationGroup og = csh.getResults();

			if (og == null) {
				System.out.println(" Class "+args[1]+" was not found in the document.");
			}else {
				System.out.println(og);
			}
		}
		catch(Exception e) {
			System.out.println(e);
		}
	}
}
