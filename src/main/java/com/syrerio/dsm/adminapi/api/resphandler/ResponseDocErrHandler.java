package com.syrerio.dsm.adminapi.api.resphandler;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The SAX error handler used while parsing a server response document:
 * warnings are logged, errors are logged and end the parse.<br>
 * </font>
 */
public class ResponseDocErrHandler implements ErrorHandler
{
    private static APILogger logger = APILogger.getLogger(APILogGroups.API);

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    @Override
    public void warning(SAXParseException e) throws SAXException
    {
        logger.text(this, "warning", describe(e));
    }

    @Override
    public void error(SAXParseException e) throws SAXException
    {
        logger.logFFDC(this, "error", describe(e));
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException
    {
        logger.logFFDC(this, "fatalError", describe(e));
        throw e;
    }

    /*
     * Where and what the problem is.
     */
    private String describe(SAXParseException e)
    {
        return "line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
    }
}
