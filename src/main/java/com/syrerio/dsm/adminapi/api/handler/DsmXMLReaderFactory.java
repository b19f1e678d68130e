package com.syrerio.dsm.adminapi.api.handler;

import com.syrerio.dsm.adminapi.logging.AJLogger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class returns the XMLReader used to parse server responses.
 * It always returns a SAX parser.
 *
 */
public class DsmXMLReaderFactory
{
    @SuppressWarnings("unused")
    @AJLogger.AJWriteXML
    public static XMLReader createXMLReader(boolean usedFromApplet) throws SAXException, ParserConfigurationException
    {

        /*
         * We no longer distinguish between a running in a browsers or not.
         */

        // Create a SAX parser factory instance, with validation turned off
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        saxParserFactory.setNamespaceAware(true);

        // Do not resolve external entities
        saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // Create a JAXP SAXParser
        SAXParser saxParser = saxParserFactory.newSAXParser();

        // Get the encapsulated SAX XMLReader
        XMLReader reader = saxParser.getXMLReader();

        return reader;
    }

}
