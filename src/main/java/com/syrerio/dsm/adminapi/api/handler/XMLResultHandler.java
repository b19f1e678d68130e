package com.syrerio.dsm.adminapi.api.handler;

import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.util.ApiUtils;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.IOException;
import java.util.Iterator;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Class that is responsible for putting the XML text the server returned,
 * as it is, into the result bean (<code>DsmResultBean.setXmlResult</code>).
 * The responses of several commands follow each other in that text.<br>
 * </font>
 */
public class XMLResultHandler implements IResultHandler, RC, DsmRC
{
    private static APILogger logger = APILogger.getLogger(APILogGroups.API);

    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    @SuppressWarnings("unused")
    private boolean _usedFromApplet;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public XMLResultHandler(boolean usedFromApplet)
    {
        _usedFromApplet = usedFromApplet;
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    /**
     * Puts the XML of one response into the bean, with its process id and
     * result code.
     */
    @Override
    public void setSingleResult(AdmResultStream result, DsmResultBean rb) throws RcException
    {
        final String method = "setSingleResult";
        try
        {
            rb.setXmlResult(result.getAsString());
            logger.text(this, method, "ProcessId=" + result.getProcId() + ", rc=" + result.getResultCode());
            rb.setProcessNum(result.getProcId());
            rb.setErrorCode(ApiUtils.checkTimeout(result.getResultCode()));
        }
        catch (RcException e)
        {
            throw e;
        } // rethrow
        catch (IOException e)
        {
            rb.setErrorCode(DSM_RC_EXCEPTION_WHILE_PARSING_DOM);
            logger.logException(this, method, e);
        }
    }

    /**
     * Puts the XML of the responses into the bean, one after the other,
     * up to and including the first one whose result code is not 0.
     */
    @Override
    public void setMultipleResults(Iterator<AdmResultStream> iter, DsmResultBean rb) throws IOException
    {
        final String method = "setMultipleResults";
        int cumulativeRc = 0;
        StringBuffer sb = new StringBuffer();
        while (iter.hasNext() && cumulativeRc == 0)
        {
            try (AdmResultStream result = iter.next())
            {
                sb.append(result.getAsString());
                cumulativeRc = result.getResultCode();
            }
        }
        logger.text(this, method, "rc=" + cumulativeRc);
        rb.setXmlResult(sb.toString());
    }
}
