package com.syrerio.dsm.adminapi.api.resphandler;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.util.MacroExecutor;

import java.io.IOException;
import java.util.Iterator;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The iterator over the response streams of a macro that the result
 * handlers consume. It keeps the last response handed out, so that the
 * caller can take the result code and process id of the last command that
 * ran once the handler is done.<br>
 * </font>
 */
public class ResponseIterator implements Iterator<AdmResultStream>
{
    private static APILogger logger = APILogger.getLogger(APILogGroups.API);

    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    /** The executor running the commands */
    private MacroExecutor _me;

    /** The last response handed out, null before the first */
    private AdmResultStream _last = null;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    /**
     * @param me the executor running the commands
     */
    public ResponseIterator(MacroExecutor me)
    {
        _me = me;
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    @Override
    public boolean hasNext()
    {
        return _me.hasNext();
    }

    /**
     * Runs the next command and returns its response stream.
     */
    @Override
    public AdmResultStream next()
    {
        _last = _me.next();
        return _last;
    }

    /**
     * Closes the last response, reading it to its end so that its result
     * code and process id are known. The executor is not closed.
     * 
     * @throws IOException when the response cannot be read
     */
    public void close() throws IOException
    {
        final String method = "close";
        if (_last != null)
        {
            _last.close();
            logger.text(this, method, "last response: finished=" + _last.hasResults());
        }
    }

    /**
     * @return true when a response was handed out and all of it has been
     *         received, so that its result code and process id are known
     */
    public boolean hasResults()
    {
        return _last != null && _last.hasResults();
    }

    /**
     * @return the result code of the last response
     */
    public int getResultCode()
    {
        return _last.getResultCode();
    }

    /**
     * @return the process id of the last response
     */
    public int getProcId()
    {
        return _last.getProcId();
    }
}
