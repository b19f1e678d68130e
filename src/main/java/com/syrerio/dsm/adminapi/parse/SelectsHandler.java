package com.syrerio.dsm.adminapi.parse;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Selects XML document parser and organizer.
 * The enum list is pre-defined error messages
 * for SAXExceptions.
 *
 */
public class SelectsHandler  extends DefaultHandler {
	public enum RC {
		RS_NOT_SPECIFIED("{1} not specified on line {0}"),

		RS_MISSING_ATTRS("{1} element on line {0} is missing {2} attributes."),

		RS_NOT_ASSOC("{1} element on line {0} must be associated with a {2}")
		
		;
		
		private String msg;
		RC(String msg) {this.msg = msg;}
		public String getMsg() {return this.msg;}
	}

    private static APILogger logger = APILogger.getLogger(APILogGroups.API_PARSE);

	// Local variables to contain data for statement being built
	private String statementID=null;
	private String comment=null;
	private String command=null;

	private String statementsID;
	private HashMap <String, TsmSelect> statements;
	private Locator _locator;
	
	/**
	 * Used for echoing element data to character buffer
	 */
	private Stack<StringBuffer> _sbStack;		
	  
	/**
	 * Element names for the selects document
	 */
	private static final String STATEMENTS="statements";
	private static final String STATEMENT="statement";
	private static final String COMMENT="comment";
	private static final String COMMAND="command";

	/**
	 * Attribute names for the selects document
	 */
	private static final String ID="id";
	private static final String SQL_CMD_ID="sqlCmdId";


	/**
	 * Constructor for SelectsHandler
	 */
	public SelectsHandler() {
		super();
		statements = null;
		statementsID = null;
		_locator = null;
		_sbStack = new Stack<StringBuffer>();
	}
	
	/**
	 * Get the statements object that was parsed.
	 * 
	 * @return The map of select statements, keyed by statement id,
	 *         that were discovered during the parse.
	 */
	public HashMap <String, TsmSelect> getStatements() {
		return statements;
	}
	
	/**
	 * Get the statementsID associated with the parsed XML
	 * 
	 * @return String
	 */
	public String getStatementsID() {
		return statementsID;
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
	public void startDocument() {
		statements = new HashMap<String, TsmSelect>();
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
	
	    // Check for required qualified name.
	    if (qName == null) {
	        throw newException(RC.RS_NOT_SPECIFIED, "qName");
	    }
	    
	    if (qName.equalsIgnoreCase(STATEMENTS)) {
	        if (atts == null) {
	            throw newException(RC.RS_MISSING_ATTRS, STATEMENTS, ID);
	        }
	        statementsID = atts.getValue(ID);
	    } else if (qName.equalsIgnoreCase(STATEMENT)) {
	        if (atts == null) {
	            throw newException(RC.RS_MISSING_ATTRS, STATEMENT, SQL_CMD_ID);
	        }
	        statementID = atts.getValue(SQL_CMD_ID);
	    } else if (qName.equalsIgnoreCase(COMMENT)) {			// comment element
	    	try {
	    		_sbStack.push(new StringBuffer(1024));	
	    	} catch (ClassCastException e) {
	        	throw newException(RC.RS_NOT_ASSOC, COMMENT, STATEMENT);	    		
	    	}
	    } else if (qName.equalsIgnoreCase(COMMAND)) {	   		// command element
	    	try {
	    		_sbStack.push(new StringBuffer(1024));	    		
	    	} catch (ClassCastException e) {
	        	throw newException(RC.RS_NOT_ASSOC, COMMAND, STATEMENT);	    		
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
	throws SAXException
	{
		if (qName.equalsIgnoreCase(STATEMENTS)) {			// statements is last
			return;
		} else if (qName.equalsIgnoreCase(COMMENT)) {		// comment element
			StringBuffer stringBuf = _sbStack.pop();
			comment = stringBuf.toString().trim();
		} else if (qName.equalsIgnoreCase(COMMAND)) {		// command element
			StringBuffer stringBuf = _sbStack.pop();
			command = stringBuf.toString().trim();
		} else if (qName.equalsIgnoreCase(STATEMENT)) {		// statement element
			if (command == null) {
	            throw newException(RC.RS_NOT_ASSOC, COMMENT, STATEMENT);
			}
			
	        if (statementID == null) {
	            throw new SAXException("statementID is null ");
	        } else {
				if (statements.containsKey(statementID)) {
					throw new SAXException("Duplicate statementID: " + statementID);
				}
				
				TsmSelect select = new TsmSelect(statementID, comment, command);
				statements.put(select.getSqlCmdId(),select);   

				statementID = null;
				comment = null;
				command = null;
	        }
		}
	}
	    
	/**
	 * Receives notification of character data inside an element.
	 * 
	 * @param ch - the characters from the XML document
	 * @param start - the start position in the array
	 * @param length - the number of characters to read from the array
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Only process the incoming characters if
		// we are processing a comment or command element.
		if (_sbStack.isEmpty()) {
			return;
		} else {
			StringBuffer temp = new StringBuffer();
		
			/*
			 * ch contains the characters that appeared between some
			 * element's start and end tags.  We are going to strip
			 * out tabs and newline characters.  The spaces are significant
			 * to our processing. 
			 */
			for (int i = 0;i < length;i++) {
				char c = ch[start + i];
				if (c != '\n' && c != '\t') {
					temp.append(c);
				}
			}
			
			StringBuffer sb = _sbStack.pop();
			String data = temp.toString();
			if (data != null && data.length() > 0 && sb !=null) {
				// If there was a leading space, add it to the buffer prior to appending the data
				int len = data.length();
				String trimmed = trimLeft(data);
				if (len > trimmed.length()){
					sb.append(" ");				
				}
				sb.append(trimmed);
			} 	
			_sbStack.push(sb);
		}
	}
	
	/**
	 * Receives notification of the end of a document.
	 */
	public void endDocument() {
		// Nothing to do at the end of the document.
	}
	
	/**
	 * Removes leading whitespace.
	 * 
	 * @param s string to be modified
	 * @return leading whitespace removed
	 */
	private String trimLeft(String s){
		return s.replaceAll("^\\s+", "");	//trims leading white space			
	}
	
	/**
	 * Builds a new exception with the specified error identifier.
	 * 
	 * @param reason - the reason code enumeration type
	 * @param element - the element specified
	 * @return SAXException object
	 */
	private SAXException newException(RC reason, String element) {
		Object[] inserts = {element};
	    SAXException e = new SAXException(createErrorMsg(reason, inserts));

	    logger.logException(this, "newException", e);
	    
	    return e;
	}
	    
	/**
	 * Creates a generic exception message.
	 * 
	 * @param reason - the RC enum value
	 * @param element - the element name
	 * @param attribute - the attribute name
	 * @return SAXException object
	 */
	private SAXException newException(RC reason, String element,
	            String attribute) {
	    Object[] inserts = {element,  attribute};
	    SAXException e = new SAXException(createErrorMsg(reason, inserts));

	    logger.logException(this, "newException", e);

	    return e;
	}
	
	/**
	 * Adds the line number and inserts to the message object.
	 * 
	 * @param reason - the RC enum value
	 * @param inserts - Message insertions: the element name and,
	 *                optionally, a second name such as an attribute.
	 * @return The error message text.
	 * 
	 */
	private String createErrorMsg(RC reason,
            Object[] inserts) {
		
	    Object[] args = new Object[inserts.length + 1];

	    // Add the line number to the argument array.
		int lineNum = -1;
		if (_locator != null) {
			lineNum = _locator.getLineNumber();
		}
	    args[0] = new Integer(lineNum);

	    // Add the inserts to the argument array
	    for (int i = 0;i < inserts.length;i++) {
	        args[i + 1] = inserts[i];
	    }

	    // Format the message string
	    MessageFormat form = new MessageFormat(reason.getMsg());
	    return form.format(args); 
	}	
}
