package com.syrerio.dsm.adminapi.parse;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.util.RC;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ClassNameHandler extends DefaultHandler implements RC,
		CmdElements {
	private static APILogger logger = APILogger.getLogger(APILogGroups.API_PARSE);

	/**
	 * The list of command classes that match the search criteria.
	 */
	private LinkedList<OperationGroup> _classList;

	/**
	 * The locator associated with the XML being processed.
	 */
	private Locator _locator;

	/**
	 * The value to indicate parser is looking for <class> elements.
	 */
	private static int INACTIVE = -1;

	/**
	 * The state of the class detection.
	 */
	private int _activeLevel;

	/**
	 * The name of the command class to return.
	 */
	private String _searchClassId;

	/**
	 * The OperationGroup representing the class currently being parsed.
	 */
	private OperationGroup _currentClass;

	/**
	 * Constructor
	 * 
	 */
	public ClassNameHandler() {
		_classList = null;
		_locator = null;
		_searchClassId = null;
		_currentClass = null;
	}

	/**
	 * Set the class id to be looked for by the parser.
	 * 
	 * @param className - the class id to search for.
	 */
	public void setSearchName(String className) {
		_searchClassId = className;
	}

	/**
	 * Get the command classes that were parsed.
	 * 
	 * @return The ListIterator containing the objects that match
	 *         the search criteria.
	 */
	public ListIterator<OperationGroup> getResults() {
		if (_classList == null) {
			return null;
		}
		else {
			return _classList.listIterator();
		}
	}

	/**
	 * Gets the number of items in the list.
	 * 
	 * @return The number of elements in the list.
	 */
	public int getListSize() {
		if (_classList == null) {
			return 0;
		}
		else {
			return _classList.size();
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
		_classList = null;
		_classList = new LinkedList<OperationGroup>();

		_currentClass = null;
		_activeLevel = INACTIVE;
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
    		throw new SAXException("Localname not specified on line " + lineNum);
    	}
    	if (_activeLevel > INACTIVE) {    		
    	    logger.text(this, "startElement", "Processing element " + localName);
    		if (localName.equalsIgnoreCase("operation")) {
    			if (atts == null) {
    				throw new SAXException("operation element on line "
    						+ lineNum + " is missing " +
    						" the id attribute.");
    			}
    			String id = atts.getValue("id");
    			logger.text(this, "startElement", "Found operation element for class "+_searchClassId+", id is " + id);
        		if (_currentClass != null){	
        			_currentClass.addOperation(id);
        		}else{
        			logger.text(this, "startElement", "Unable to add operation to class since it is null.");
        		}
    			
    		}
    	}
    	else
    	{
    		if (localName.equalsIgnoreCase("class")) {
    			// Verify that the expected attribute is present
    			if (atts == null) {
    				throw new SAXException("Class element on line "
    						+ lineNum + " is missing " +
    						" the id attribute.");
    			}
    			String id = atts.getValue("id");
    			if (id == null) {
    				throw new SAXException("Class element on line "
    						+ lineNum + " has an empty " +
    						" id attribute.");
    			}
    			logger.text(this, "startElement", "Found class element, id is " + id + " Looking for "+_searchClassId);
    			// Perform query checking if applicable.
    			if (_searchClassId != null) {
    				if (!id.equalsIgnoreCase(_searchClassId)) {
    					return;	// No match found, just get out.
    				}
    			}

    			// Toggle parser at <class> element.
    			_activeLevel++;
    			logger.text(this, "startElement", "A match was found.");
				_currentClass = new OperationGroup(id);
				_classList.add(_currentClass);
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
    			//Toggle parser at end of <class> element.
    			_activeLevel = INACTIVE;    
    			_currentClass = null;
    		}
		}
	}

	/**
	 * Main routine for development testing.
	 */
	public static void main(String args[]) {
		try {
			if (args.length < 1){
				System.out.println("Usage:");
				System.out.println("   java ClassNameHandler xml_file <class_id>");
				return;
			}
			if (args.length == 2){
			    System.out.println("class id is "+args[1]);
			}else{
				System.out.println("query for all ");
			}

			ClassNameHandler cnh = new ClassNameHandler();
			if (args.length == 2){
			    cnh.setSearchName(args[1]);
			}

			InputSource input = new InputSource(args[0]);

			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setNamespaceAware(true);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();

			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			reader.setContentHandler(cnh);
			reader.parse(input);

			ListIterator<OperationGroup> li = cnh.getResults();
			if (li == null){
				System.out.println(" Parse of document "+args[1]+" did not contain any classes.");
			}

			while (li.hasNext()){
				OperationGroup og = li.next();
				System.out.println("\n"+og.getName());
				ListIterator<Object> opList = og.getOpList();
				System.out.println("\n==>get list by calling getOpList()");
					while (opList.hasNext()){
				    	System.out.println(" "+opList.next());
				    }
			}
		}
		catch(Exception e) {
			System.out.println(e);
		}
	}
}
