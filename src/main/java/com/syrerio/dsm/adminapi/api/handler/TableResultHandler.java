/*
 * Turns the XML table result a backend stream returns into a DsmResultBean, for one stream or by
 * joining the rows of several. Each stream goes through ParseResultsToBean, which parses it with a
 * SAX reader driven by a ResponseDocHandler built from the session's server version fields, then
 * stores the rows, separators, process id and a timeout-checked result code. Exceptions during
 * parsing become error codes on the bean instead of being thrown. setMultipleResults stops reading
 * streams once one yields a nonzero error code.
 */
package com.syrerio.dsm.adminapi.api.handler;

import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.api.resphandler.ResponseDocErrHandler;
import com.syrerio.dsm.adminapi.api.resphandler.ResponseDocHandler;
import com.syrerio.dsm.adminapi.logging.AJLogger;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.BaseSessionHandler;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.session.ServerInfo;
import com.syrerio.dsm.adminapi.util.ApiUtils;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class is responsible for putting a Table Result from the backend
 * into the result bean.  
 *
 */

public class TableResultHandler implements IResultHandler, RC, DsmRC
{
    
    private static APILogger logger = APILogger.getLogger(APILogGroups.API);
    
    private BaseSessionHandler _sess;
    /**
     * Passed to DsmXMLReaderFactory.createXMLReader to choose how each XML reader is created.
     */
    private boolean _usedFromApplet;
    
    public TableResultHandler(BaseSessionHandler sess, boolean usedFromApplet)
    {
        this._sess = sess;
        _usedFromApplet = usedFromApplet;
    }
    
    @Override
    public void setSingleResult(AdmResultStream result, DsmResultBean rb) throws RcException
    {
       
       // The returned code is dropped here because the same value is already stored in rb.
       ParseResultsToBean(result, rb);
       return;
        
        
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setMultipleResults(Iterator<AdmResultStream> iter, DsmResultBean rb) throws IOException
    {
        // Raw list that collects the rows of every stream read, in iteration order.
        List cumulativeResult = new LinkedList();
        int cumulativeRc=0;
        boolean updSep = true;
        // A stream with a nonzero code still has its rows appended before the loop exits, so with
        // streams A (rc 0), B (rc nonzero) and C, the rows of A and B are kept and C is never
        // fetched from the iterator.
        while(iter.hasNext() && cumulativeRc==0 )
        {
            // try-with-resources closes each stream after it is handled, including when
            // ParseResultsToBean has already closed it.
            try(AdmResultStream result = iter.next())
            {
                DsmResultBean crb; // current result bean
                // A new bean per stream keeps one stream's rows and error code from leaking into
                // the next.
                crb = new DsmResultBean();
                ParseResultsToBean(result, crb);
                
                if(crb.getResult() != null)
                    cumulativeResult.addAll(Arrays.asList(crb.getResult()));
                
                cumulativeRc = crb.getErrorCode();
                // Separators come from the first stream only, even if that stream produced no
                // rows.
                if(updSep) // only set these once
                {
                    rb.setGroupingSeparator(crb.getGroupingSeparator());
                    rb.setDecimalSeparator(crb.getDecimalSeparator());
                    updSep=false;
                }
            }
        }
        // Replaces rb's result with the joined rows; an empty iterator leaves rb with an empty
        // array.
        rb.setResult(cumulativeResult.toArray()); 

    }
    
    /*
     * Parse the response stream and put the results into the results bean.
     * 
     * @param responseStream the result stream from the server.
     * @param resultsBean the results bean being returned to the caller
     * @return the error code of the results bean after the results are parsed.
     *
     */
    @AJLogger.AJWriteXML
    private int ParseResultsToBean(AdmResultStream responseStream, DsmResultBean resultsBean)
    {
        String method = "ParseResultsToBean";

        ServerInfo si = _sess.getServerInfo();
        
        try
        {
            // The XML body is parsed only when hasResults() is false; otherwise only the process
            // id and result code below are recorded.
            if (!responseStream.hasResults() )
            {
                org.xml.sax.InputSource is = new InputSource(responseStream);
                
                // The handler needs the server's version, release, level and sublevel, read from
                // the session's ServerInfo.
                ResponseDocHandler respHandler = new ResponseDocHandler(
                                                si.getServVersion(),
                                                   si.getServRelease(), 
                                                   si.getServLevel(),
                                                   si.getServSubLevel());
                
                XMLReader reader = DsmXMLReaderFactory.createXMLReader(_usedFromApplet);
                 reader.setContentHandler(respHandler);
                 reader.setErrorHandler(new ResponseDocErrHandler());
                 reader.parse(is);
                logger.text(this, method, "xml doc has been parsed...");

                

                // retrieve results
                Object[] results = respHandler.getResults();
                // On a null result array the bean's rows and separators stay as they were and the
                // case is only logged.
                if (results != null)
                {
                    resultsBean.setResult(results);
                    resultsBean.setGroupingSeparator(respHandler.getGroupingSeparator());
                    resultsBean.setDecimalSeparator(respHandler.getDecimalSeparator());
                }
                else // serious error
                {
                    logger.logFFDC(this,method,"error: no results were found.");                    
                }
               
                // hasResults() is asked again after parsing, and the stream is closed only if it
                // still reports false.
                if (!responseStream.hasResults())
                {
                    responseStream.close();
                }

            }

            logger.text(this, method, "ProcessId=" + responseStream.getProcId() + ", rc=" + responseStream.getResultCode());
            resultsBean.setProcessNum(responseStream.getProcId() );
            
            // check the rc for a timeout
            int rc = ApiUtils.checkTimeout(responseStream.getResultCode());
            // The stream's result code, after ApiUtils.checkTimeout, overwrites any code set
            // earlier in this call.
            resultsBean.setErrorCode(rc);

        }
        catch(RcException rce)
        {
            // Every catch block sets a code only while the bean's code is still zero, so an
            // earlier nonzero code wins; RcException codes are mapped through ApiUtils.convertRC.
            if(resultsBean.getErrorCode() == 0)
                resultsBean.setErrorCode(ApiUtils.convertRC(rce.rc()) ); // convert to sdk error rc            
            logger.logException(this, method, rce);
        }
        catch(SAXException saxe)
        {
            if(resultsBean.getErrorCode() == 0)
                resultsBean.setErrorCode(DSM_RC_EXCEPTION_WHILE_PARSING_DOM);
            logger.logException(this, method, saxe);
        }
        catch(IOException ioe)
        {
            if(resultsBean.getErrorCode() == 0)
                resultsBean.setErrorCode(DSM_RC_EXCEPTION_WHILE_PARSING_DOM);
            logger.logException(this, method, ioe);
        }
        catch(Exception e)
        {
            // Any other exception is logged and mapped to the same parsing error code.
            logger.logException(this, method, e);
            if(resultsBean.getErrorCode() == 0 )
                resultsBean.setErrorCode(DSM_RC_EXCEPTION_WHILE_PARSING_DOM);
           
        }
        return resultsBean.getErrorCode();
    }
    
}
