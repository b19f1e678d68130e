package com.syrerio.dsm.adminapi.api.handler;

import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.logging.AJLogger;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class that is reponsible for setting results for  JSON type commands.
 * Certain commands, such as a select with no upper clause cause multiple
 * 'results' from the backend.  Each of those results is added as a string
 * to the result list.
 *
 */
public class JsonResultHandler implements IResultHandler, RC, DsmRC
{
    private static APILogger logger = APILogger.getLogger(APILogGroups.API);
    
    
    private boolean _usedFromApplet;
    
    public JsonResultHandler(boolean usedFromApplet)
    {
        _usedFromApplet = usedFromApplet;
    }    
    
    @Override
    public void setSingleResult(AdmResultStream result, DsmResultBean rb) throws RcException
    {
        final String method ="setSingleResult";
        try{
            rb.setJSONResultList(new String[]{fixResult(result.getAsString())});
        } 
        catch(RcException e)
        {
            throw e;
        } // rethrow
        catch(IOException e)
        {
            rb.setErrorCode(DSM_RC_EXCEPTION_WHILE_PARSING_DOM);
            logger.logException(this, method, e);
        }
    }

    
    @Override
    @SuppressWarnings("unchecked")
    public void setMultipleResults(Iterator<AdmResultStream> iter, DsmResultBean rb) throws IOException
    {
        final String method ="setMultipleResults";
        int cumulativeRc=0;
        List<String> rtnList = new ArrayList<String>();
        while(iter.hasNext() && cumulativeRc==0 )
        {
            try(AdmResultStream result = iter.next()) {
                
                String resultString = fixResult(result.getAsString());
                rtnList.add(resultString);
                cumulativeRc = result.getResultCode();
                
            }catch( Exception e)
            {
                logger.logException(this,method, e);
                // create an error message string that includes the exception
                String message = e.toString().replace("\\", "\\\\").replace("\"", "\\\"");
                rtnList.add("[{\"msg\":{\"def\":\"" + message + "\"}}]");
            }
        }
        rb.setJSONResultList( rtnList.toArray(new String[0]));   
    }

    /*
     * Fix result to become a valid array: concatenated objects are joined into one JSON array.
     * */
    @AJLogger.AJWriteXML
    private String fixResult(String result)
    {
        StringBuffer sb = new StringBuffer("[");
        if(result != null && result.startsWith("{"))
        {            
            sb.append(result.replaceAll("\\}\\{", "},{"));
            sb.append("]");
            return sb.toString();
        }
        if(result == null || result.equalsIgnoreCase(""))
            return "[]";
        // flow through assume its either an error, or a top level message    
        return result;
               
    }
}
