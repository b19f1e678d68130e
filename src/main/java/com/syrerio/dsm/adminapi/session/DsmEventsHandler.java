/*
 * Receives events pushed by a DSM server over an admin push session and hands them to registered
 * listeners. openConnection or openSSLConnection opens the session and saves the connection
 * parameters. start then blocks in a receive loop: it answers pings, turns each BeginPush,
 * DataPush…, EndPush sequence into an alert or status event, and ends on sign-off or an
 * unrecoverable error. The volatile flags _shuttingDown and _closePending are shared between the
 * loop and closeConnection, so a close stops the loop after its current receive. Connection
 * failures get one reconnect attempt with the saved parameters before listeners are told the
 * connection was lost.
 */
package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.api.AlertEvent;
import com.syrerio.dsm.adminapi.api.ConnectionEvent;
import com.syrerio.dsm.adminapi.api.IEventListener;
import com.syrerio.dsm.adminapi.api.StatusEvent;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbBeginPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbDataPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbPing;
import com.syrerio.dsm.adminapi.util.ApiUtils;

import java.io.IOException;
import java.util.Vector;

public class DsmEventsHandler
    extends BaseSessionHandler
{
    /**
     * Connection parameters saved by openConnection so that reconnect can rebuild the session
     * without the caller.
     */
    private String _userName;
    private String _password;
    private String _tcpAddress;
    private int _tcpPort;
    private BaseSessionHandler.PORT_TYPE _portType;
    private boolean _useTLS12Only;
    /**
     * Exit condition of the receive loop in start. It is set by cancel, closeConnection,
     * handleSignOff and postConnectionLost, and cleared by start and by a successful reconnect.
     */
    private volatile boolean _shuttingDown = false;
    /**
     * Set only by closeConnection. After the loop exits, it makes start log off and notify
     * listeners of a normal close.
     */
    private volatile boolean _closePending = false;

    /**
     * Listeners are notified in the order they were added, and each gets its own event object.
     */
    private Vector<IEventListener> _listeners = null;

    public DsmEventsHandler(boolean jsonFormat)
    {
        this(-1, false, jsonFormat);
    }

    public DsmEventsHandler(int timeout, boolean extendedTimerNeeded)
    {
        this(timeout, extendedTimerNeeded, false);
    }

    public DsmEventsHandler(int timeout, boolean extendedTimerNeeded, boolean jsonFormat)
    {
        super(timeout, extendedTimerNeeded);
        _jsonFormat = jsonFormat;
        _listeners = new Vector<IEventListener>();

        _shuttingDown = false;
        _closePending = false;

        _userName = null;
        _password = null;
        _tcpAddress = null;
        _tcpPort = 0;
        _portType = PORT_TYPE.TCP;
        _useTLS12Only = false;
    }

    public void addListener(IEventListener listener)
    {
        if (_listeners != null)
            _listeners.add(listener);
    }

    public void removeListener(IEventListener listener)
    {
        if (_listeners != null)
            _listeners.remove(listener);
    }

    public int openConnection(String userName, String password, String tcpAddress, int tcpPort)
    {
        return openConnection(userName, password, tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.TCP, false);
    }
    
    public int openSSLConnection(String userName, String password, String tcpAddress, int tcpPort, boolean useTLS12Only) {
        return openConnection(userName, password, tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.SSL, useTLS12Only);
    }

    public int start(IEventListener clientListener)
    {
        String METHOD_NAME = "start";
        int result = 0;

        // Without an open session, start returns RC_NOT_CONNECTED immediately and the listener is
        // not registered.
        if (_session != null)
        {
            _session.useExtendedTimeout();
            _shuttingDown = false;
            addListener(clientListener);

            while (!_shuttingDown)
            {
                Verb verb = receiveVerb();
                logger.text(this, METHOD_NAME, "shuttingDown: " + _shuttingDown);
                // Checked again because closeConnection can run while receiveVerb is blocked;
                // without this, a verb arriving during a close would still be processed.
                if (_shuttingDown)
                    break;

                // A null verb means the receive failed. handleReceiveError either reconnects, and
                // the loop goes on with the new session, or posts connectionLost, which sets
                // _shuttingDown and ends the loop. If the last error is 0, nothing happens and the
                // loop simply receives again.
                if (verb == null)
                {
                    logger.logFFDC(this, METHOD_NAME, "Verb is NULL");
                    handleReceiveError();
                    continue;
                }

                switch (verb.getVerbCode())
                {
                    case VB_Ping : // ping
                        logger.text(this, METHOD_NAME, "Received a ping verb");
                        // A ping is answered with a ping; a failed send goes through the same
                        // reconnect-or-lost handling as a receive error.
                        result = sendVerb(new VerbPing());
                        handleSendError(result);
                        break;

                    case VB_BeginPush : // begin push
                        // A nonzero result means handleEvent hit a receive failure or an
                        // unexpected verb, and the session's last error describes it.
                        result = handleEvent((VerbBeginPush) verb);
                        if (result != 0)
                            handleReceiveError();
                        break;

                    case VB_SignOff : // signoff
                        handleSignOff();
                        break;

                    default :
                        // RC_PROTOCOL_VIOLATION is not one of the reconnect codes in handleError,
                        // so this always ends with connectionLost and loop exit.
                        _session.setLastError(RC_PROTOCOL_VIOLATION); // Protocol Violation
                        handleReceiveError(); // This will cause shutdown
                        continue;
                }
            }

            if (_session != null) {
            	logger.text(this, METHOD_NAME, "closePending: " + _closePending);       
            	// Only a requested close logs off and reports connectionClosed; a sign-off from
            	// the server or a lost connection skips this.
            	if (_closePending) {
            		logoff();
            		handleSignOff();
            	}
            	cancel();
            }
        }
        else
        {
            result = RC_NOT_CONNECTED;
        }

        logger.exit(this, METHOD_NAME, "rc: " + result);
        return result;
    }

    /**
     * Closes the socket and resets all session and authentication state. The saved credentials are
     * kept so reconnect can reuse them. Afterward start returns RC_NOT_CONNECTED until a new open
     * succeeds.
     */
    public void cancel()
    {
    	if (_session != null) {
    		_session.closeConnection();
    	}

        _session = null;
        _serverInfo = null;
        _dsmSessInfo = null;
        _authHandler = null;

        _isSignedOn = false;
        _authOption = AUTH_OFF;
        _trustStoreName = null;

        _shuttingDown = true;
    }
    
    @Override
    public void closeConnection() {
        if (_session != null) {
            _session.closeConnection();        	
        }

        _closePending = true;
        _shuttingDown = true;		
    }

    /**
     * Reads the verbs that follow a BeginPush up to EndPush and accumulates the DataPush payloads
     * in one stream. On EndPush it posts a single event, and it returns 0 or an error code for
     * start to handle.
     */
    private int handleEvent(VerbBeginPush pushVerb)
    {
        String METHOD_NAME = "handleEvent";
        int result = 0;
        
        try (EventResponseStream nvObjects = new EventResponseStream()) {  
            int pushType = pushVerb.getPushType();
            boolean done = false;
            boolean isAlert = false;
            boolean unknownPushType = false;
            boolean isSummArrayEvnt = false;
            
            logger.text(this, METHOD_NAME, "type: " + pushType);   
            switch (pushType) {
              // For a summary, DataPush payloads are skipped and the alert is posted with the JSON
              // text "[]".
              case ALERT_SUMMARY: // summary
                isAlert = true;
                isSummArrayEvnt = true;
                logger.text(this, METHOD_NAME, "Receiving summary");
                break;
            case ALERT_NEW: // new alert
            case ALERT_UPDATE: // updated alert
                isAlert = true;
                break;
            case STATUS_SUMMARY:
            case STATUS_UPDATE:
                isAlert = false;
                break;
            // Unknown push types are still read through to EndPush so the stream stays aligned
            // with the protocol, but nothing is posted.
            default:
                logger.text(this, METHOD_NAME, "Ignore PushType: " + pushType);
                unknownPushType = true;
                break;
            }

            // result is always 0 at this point, so the loop always runs.
            if (result == 0) {    
                while (!done) {
                    Verb verb = receiveVerb();
                    if (verb == null) {
                        logger.logFFDC(this, METHOD_NAME, "Verb is NULL");
                        // Returns the session's last error so that start can decide between
                        // reconnecting and reporting a lost connection.
                        result = getLastError();
                        done = true;
                    }
                    else if (verb.getVerbCode() == VB_EndPush) {
                        // Process results
                        if ((!unknownPushType)) {
                            if (isAlert) {
                                postAlert(nvObjects, pushType, isSummArrayEvnt);
                            }
                            else {
                                postStatus(nvObjects);
                            }
                        }
                        done = true;
                    }
                    else if (verb.getVerbCode() == VB_DataPush) {
                        // Add data to nvObjects
                        if (!unknownPushType && !isSummArrayEvnt) {                     
                            try {
                                nvObjects.write(((VerbDataPush)verb));
                            }
                            catch (IOException e) {
                                // Only this chunk is lost; reading continues and the event is
                                // still posted at EndPush.
                                logger.logException(this, METHOD_NAME, e);                                      
                            }
                        }
                    }
                    else if (verb.getVerbCode() == VB_SignOff) {
                        // A sign-off in the middle of a push discards the data gathered so far and
                        // stops the loop in start.
                        handleSignOff();
                        done = true;
                    }
                    else {
                        result = RC_PROTOCOL_VIOLATION; // unexpected verb
                        _session.setLastError(result);
                        done = true;
                    }
                }
            }
            logger.exit(this, METHOD_NAME, "result: " + result);
        }
        catch (IOException e) {
            e.printStackTrace();
            // An IOException from creating or closing the stream yields result 39, which start
            // then passes to handleReceiveError.
            result = 39;
        }
       
        return result;
    }
    
    private void postStatus(EventResponseStream data) {
        String METHOD_NAME = "postStatus";
        logger.text(this, METHOD_NAME, "Event: " + data.getAsString());               
        
        for (IEventListener receiver: _listeners) {
            StatusEvent event = new StatusEvent();
            // Every listener receives the full accumulated text of all DataPush payloads for this
            // push.
            event.setJSONResultList(data.getAsString());
            receiver.statusReceived(event);
        }            
    }
    
    private void postAlert(EventResponseStream data, int pushType, boolean summArrayEvent) {
        String METHOD_NAME = "postAlert";
        // Defaults to SUMMARY; for example, pushType ALERT_NEW becomes NEW, ALERT_UPDATE becomes
        // UPDATE, and ALERT_SUMMARY stays SUMMARY.
        AlertEvent.AlertEventType type = AlertEvent.AlertEventType.SUMMARY;
        logger.text(this, METHOD_NAME, "type: " + pushType + " isSummary: " + summArrayEvent);               

        if (pushType==ALERT_NEW) {
            type = AlertEvent.AlertEventType.NEW;                   
        }
        else if (pushType==ALERT_UPDATE) {
            type = AlertEvent.AlertEventType.UPDATE;                    
        }        
        
        for (IEventListener receiver: _listeners) {
            AlertEvent event = new AlertEvent(type);     
            if (summArrayEvent) {
              event.setJSONResultList("[]");
            } else {
            event.setJSONResultList(data.getAsString());
            }
            receiver.alertReceived(event);
        }        
    }

    private void handleSignOff()
    {
        String METHOD_NAME = "handleSignOff";
        logger.text(this, METHOD_NAME, "signoff verb");
        // Code 0 marks a normal close. The last error is reset to 0 so that a later
        // handleReceiveError does nothing.
        ConnectionEvent event = new ConnectionEvent(0);
        if (_session != null)
            _session.setLastError(0);
        _shuttingDown = true;   // the server ended the session: receive no more

        for (IEventListener receiver : _listeners)
        {
            receiver.connectionClosed(event);
        }
    }

    private ConnectionEvent handleSendError(int sendErrorRC)
    {
        return handleError(sendErrorRC);
    }

    private ConnectionEvent handleReceiveError()
    {
        return handleError(getLastError());
    }

    /**
     * rc 0 gives null with no notification. Timeout, TCP/IP failure and not-connected try a
     * reconnect and give null if it succeeds. Any other code, or a failed reconnect, gives an
     * event with the converted rc, and that event is posted to listeners as connectionLost.
     */
    private ConnectionEvent handleError(int rc)
    {
        String METHOD_NAME = "handleError";
        ConnectionEvent event = null;

        logger.text(this, METHOD_NAME, "RC: " + rc);

        if (rc != 0)
        {
            switch (rc)
            {
                case RC_CONN_TIMEDOUT :
                case RC_TCPIP_FAILURE :
                case RC_NOT_CONNECTED :
                    logger.text(this, METHOD_NAME, "Attempt to re-open connection");
                    // reconnect returns RC_NOT_CONNECTED without trying when a shutdown is already
                    // under way.
                    rc = reconnect();
                    // if rc = 0, successful re-open
                    if (rc != 0)
                        event = new ConnectionEvent(ApiUtils.convertRC(rc));
                    break;
                default :
                    logger.logFFDC(this, METHOD_NAME, "Protocol violation");
                    event = new ConnectionEvent(ApiUtils.convertRC(rc));
                    break;
            }

            if (event != null)
                postConnectionLost(event);
        }

        logger.exit(this, METHOD_NAME, "result: " + event);
        return event;
    }

    private int openConnection(String userName, String password, String tcpAddress, int tcpPort, PORT_TYPE portType, boolean useTLS12Only)
    {
        String METHOD_NAME = "openConnection";
        int result = 0;
        // Events always use the admin push session type, both here and in reconnect.
        short connectionType = SESS_ADM_PUSH;

        result = SessionUtils.checkInputParams(userName, password, tcpAddress);
        if (result == 0)
        {
            result = establishServerSession(userName, password, tcpAddress, tcpPort, portType, connectionType, useTLS12Only, false);
            // A result of 219 is handled like success here and the session is kept open.
            if ((result != 0) && (result != 219))
                closeConnection();

            // save input params in case we need to re-open the connection
            _tcpAddress = tcpAddress;
            _tcpPort = tcpPort;
            _portType = portType;
            _useTLS12Only = useTLS12Only;
            _userName = userName;
            _password = password;
        }

        logger.exit(this, METHOD_NAME, "rc: " + result);
        return result;
    }

    private int reconnect()
    {
        String METHOD_NAME = "reconnect";
        int result = RC_NOT_CONNECTED;

        if (!_shuttingDown)
        {
            // cancel sets _shuttingDown, so it is cleared again on success to let the loop in
            // start keep running. On failure, closeConnection sets both flags so the loop ends.
            cancel();
            result = establishServerSession(_userName, _password, _tcpAddress, _tcpPort, _portType, SESS_ADM_PUSH, _useTLS12Only, false);
            if (0 == result)
                _shuttingDown = false;
            else
                closeConnection();
        }

        logger.exit(this, METHOD_NAME, "rc: " + result);
        return result;
    }

    private void postConnectionLost(ConnectionEvent event)
    {
        if (event != null)
        {
            // Makes the loop in start exit after listeners hear the connection is gone.
            _shuttingDown = true;
            for (IEventListener receiver : _listeners)
            {
                receiver.connectionLost(event);
            }
        }
    }

    private Verb receiveVerb()
    {
        String METHOD_NAME = "receiveVerb";
        Verb verb = null;

        // _session is null after cancel, for example after a failed reconnect, and the null verb
        // is then handled as a receive error.
        if (_session == null)
        {
            logger.logFFDC(this, METHOD_NAME, "Invalid session");
        }
        else
        {
            verb = _session.receiveVerb();
            if (verb == null)
            {
                logger.logFFDC(this, METHOD_NAME, "Verb: NULL");
            }
            else
            {
                logger.text(this, METHOD_NAME, "Verb: " + verb.getVerbName());
            }
        }

        logger.exit(this, METHOD_NAME, "rc: " + getLastError());
        return verb;
    }
}
