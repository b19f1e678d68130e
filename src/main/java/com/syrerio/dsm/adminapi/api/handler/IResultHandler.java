package com.syrerio.dsm.adminapi.api.handler;

import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.RcException;

import java.io.IOException;
import java.util.Iterator;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Puts the responses of the server into a result bean, in the form the
 * caller asked for (XML text, table beans, JSON strings).<br>
 * </font>
 */
public interface IResultHandler
{
    /**
     * Puts the response of one command into the result bean.
     * 
     * @param result the response stream of the command
     * @param rb the result bean to fill
     * @throws RcException when the response cannot be read
     */
    public void setSingleResult(AdmResultStream result, DsmResultBean rb) throws RcException;

    /**
     * Puts the responses of several commands into the result bean, closing
     * each response stream when it has been read.
     * 
     * @param iter the response streams, one per command, in order
     * @param rb the result bean to fill
     * @throws IOException when a response cannot be read
     */
    public void setMultipleResults(Iterator<AdmResultStream> iter, DsmResultBean rb) throws IOException;
}
