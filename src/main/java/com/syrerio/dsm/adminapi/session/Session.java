/*
 * Wraps one client connection, TCP or SSL as chosen at construction, and exchanges verbs over it.
 * sendVerb serializes a Verb and writes it. receiveVerb reads a standard header, then the extended
 * header bytes if the header calls for them, then the body, and CreateVerb turns the result into
 * the Verb subclass for its code. Failures are not thrown: every operation stores a return code in
 * _lastError, where 0 means success, and receiveVerb returns null when any step fails. The
 * connection opens inside the constructor, so the connect result shows only through getLastError.
 * _mfaCapable is shared state that changes how an authenticate response is parsed.
 */
package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmd;
import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmdResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResult;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResultEx;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthenticate;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthenticateResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbBeginPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbBeginTxn;
import com.syrerio.dsm.adminapi.session.verbs.VerbCertQryResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.session.verbs.VerbDataPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndTxn;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndTxnEnhanced;
import com.syrerio.dsm.adminapi.session.verbs.VerbHeader;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentifyResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbNegotiateResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbPing;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOff;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnSimpleAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbTimeQryResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbVerUpd;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.security.cert.X509Certificate;

/** 
 * Handle session objects.
 *
 */
public class Session implements RC, VerbConst
{
    /**
     * Shared by all sessions; sendVerb, receiveVerb and CreateVerb write their traces to the
     * API_SESSION group.
     */
    private final static APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

    /** Number of bytes of verb data read from the connection at a time */
    private final static int READ_CHUNK_SIZE = 65536;

    /** The communication object is either SSL or TCP/IP one */
    private final Comm   _commImpl;
    /**
     * Return code of the most recent operation. The constructor, sendVerb, receiveVerb,
     * readVerbData, saveCertificate and setLastError each overwrite it, so it must be read right
     * after the call it belongs to.
     */
    private int                _lastError;
    /**
     * Held only for callers through getEncryptKey and setEncryptKey; this class never reads it
     * while sending or receiving.
     */
    private byte[]             _sessKey;
    /**
     * False until setMfaCapable is called. CreateVerb passes it to VerbAuthenticateResp, so it
     * must be set before that response is received to affect parsing.
     */
    private boolean            _mfaCapable;

    /**
     * Opens the connection with no keystore password, timeout -1, and both useAlways and
     * TLS-1.2-only turned off.
     */
    public Session(String       host,
                   int          port,
                   final BaseSessionHandler.PORT_TYPE portType,
                   final String       tsName,
                   String       certAlias)

    {
        this(host, port, portType, tsName, null, certAlias, -1, false, false);

    }

    /**
     * Same as the first constructor, but passes the given extendedTimeout to the comm object.
     */
    public Session(String       host,
                   int          port,
                   final BaseSessionHandler.PORT_TYPE portType,
                   final String       tsName,
                   String       certAlias,
                   int   extendedTimeout)

    {
        this(host, port, portType, tsName, null, certAlias, extendedTimeout, false, false);
    }

    /**
     * Same as the first constructor, with timeout -1 and the given TLS-1.2-only flag.
     */
    public Session(String       host,
                   int          port,
                   final BaseSessionHandler.PORT_TYPE portType,
                   final String       tsName,
                   String       certAlias,
                   boolean      isTLS12Only)

    {
        this(host, port, portType, tsName, null, certAlias, -1, false, isTLS12Only);
    }

    /**
     * Any portType other than SSL, null included, selects TcpComm, which receives only the timeout
     * and useAlways; the trust store, password, alias and TLS flag reach SSLComm only.
     * Construction succeeds even when the connect fails.
     */
    public Session(String       host,
            int          port,
            final BaseSessionHandler.PORT_TYPE portType,
            final String       tsName,
            char[]       kspw,
            String       certAlias,
            int          extendedTimeout,
            boolean      useAlways,
            boolean      isTLS12Only)
    {

        if (portType == BaseSessionHandler.PORT_TYPE.SSL)
        {
            _commImpl = new SSLComm(tsName, kspw,
                                    certAlias, extendedTimeout, useAlways, isTLS12Only);
        }
        else   // TCP type
        {
            _commImpl = new TcpComm(extendedTimeout, useAlways);
        }

        // The connect result becomes the first value of _lastError.
        _lastError = _commImpl.openConnection(host, port);
        _sessKey = null;
    }
    
    /**
     * Delegates to the comm object, which was given extendedTimeout at construction;
     * useNormalTimeout switches it back.
     */
    public void useExtendedTimeout()
    {
        _commImpl.extendCommTimeout();
    }
    
    public void useNormalTimeout()
    {
        _commImpl.normalCommTimeout();
    }

    /**
     * Overwrites the code getLastError reports; the next operation that sets _lastError replaces
     * it.
     */
    public void setLastError(int error)
    {
        _lastError = error;
    }
    
    public int getLastError()
    {
        return _lastError;
    }

    public java.security.cert.X509Certificate[] getHandshakeCertChain()
    {
        return _commImpl.getHandshakeCertChain();
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes show through; null
     * until setEncryptKey is called.
     */
    public byte[] getEncryptKey()
    {
        return _sessKey;

    }
    public void setMfaCapable(boolean mfaCapable)
    {
      _mfaCapable = mfaCapable;
    }

    public boolean getMfaCapable()
    {
      return _mfaCapable;
    }

    /**
     * Stores the caller's array reference as is.
     */
    public void setEncryptKey(byte[] key)
    {
        _sessKey = key;
    }

    /**
     * Returns RC_NOT_CONNECTED without serializing when the comm is down. Otherwise it clears the
     * code, serializes the verb, optionally logs a dump, and writes it. I/O timeouts map to
     * RC_CONN_TIMEDOUT, other I/O errors to RC_TCPIP_FAILURE, and anything else to
     * RC_INTERNAL_ERROR.
     */
    public int sendVerb(Verb v)
    {
        String method = "sendVerb";
        logger.entry(this, method);
        
        if (!_commImpl.isConnected())
        {
            logger.exit(this, method, "Session not connected");
            _lastError = RC_NOT_CONNECTED;   // session not established
        }
        else
        {
            // Cleared so that a code left by an earlier call does not survive a successful send.
            _lastError = 0;

            try
            {
                // Runs inside the try, so a failure while building the bytes becomes
                // RC_INTERNAL_ERROR and nothing is sent.
                byte[] vData = v.getVerb(true);
                // Builds two dumps: each byte as the value OneByteInt.getInt gives, followed by a
                // dot, and then the same bytes as characters. Since i % 60 == 0 puts a line break
                // before bytes 0, 60, 120 and so on, each dump starts on a new line and holds at
                // most 60 bytes per line.
                if (logger.isLogging())
                {
                    StringBuffer sb = new StringBuffer("Send " + vData.length + " bytes:\n");
                    for (int i = 0; i < vData.length; i++)
                    {
                        if (i % 60 == 0)
                        {
                            sb.append('\n');   // new line
                        }
                        sb.append(OneByteInt.getInt(vData[i]));
                        sb.append('.');
                    }

                    sb.append("\nASCII version: ");
                    for (int i = 0; i < vData.length; i++)
                    {
                        if (i % 60 == 0)
                        {
                            sb.append('\n');   // new line
                        }
                        // Casting a negative byte gives a char from 0xFF80 to 0xFFFF, which
                        // isISOControl does not count as a control character, so only 0x00-0x1F
                        // and 0x7F become '?'.
                        char c = (char)vData[i];
                        sb.append(Character.isISOControl(c) ? '?' : c);
                    }

                    // The dump is built for every verb but written only for verbs other than
                    // VerbAdmCmd and VerbAuthenticate, so their payloads stay out of the log.
                    if (v instanceof VerbAdmCmd || v instanceof VerbAuthenticate)
                    {
                        logger.text(this, method, "VerbAdmCmd, VerbAuthenticate is not logged.");
                    }
                    else
                    {
                        logger.text(this, method, sb.toString());
                    }
                }
                _commImpl.send(vData);  // send
            }
            catch (InterruptedIOException e)
            {
                // This handler must precede the IOException one because InterruptedIOException
                // extends IOException; java.net.SocketTimeoutException extends it too, so socket
                // timeouts end here.
                logger.logFFDC(this, method, "Communication timeout.");
                _lastError = RC_CONN_TIMEDOUT;   // timeout expired
            }
            catch (IOException ioe)
            {
                logger.logException(this, method, ioe);
                _lastError = RC_TCPIP_FAILURE;   // I/O error
            }
            catch (Exception e)
            {
                logger.logException(this, method, e);
                _lastError = RC_INTERNAL_ERROR;   // verb error
            }
        }

        logger.exit(this, method, _lastError);
        return _lastError;
    }

    /**
     * Each stage runs only while _lastError is still 0: the standard header, then the extended
     * header bytes, then a body of getLength() minus the header size. SocketException and
     * InterruptedIOException are caught before their parent IOException. An unknown verb code
     * gives null with RC_UNKNOWN_VERB.
     */
    public Verb receiveVerb()
    {
        String method = "receiveVerb";

        VerbHeader vHeader = null;
        Verb verb = null;
        // Sized for the extended header, so the extra header bytes are read into the same array
        // right after the standard ones, at offset STANDARD_VERB_HEADER_LENGTH.
        byte[] vData       = new byte[EXTENDED_VERB_HEADER_LENGTH];
        int size           =   0;

        try
        {
            // An IOException from this flush goes to the catch blocks below, the same as a read
            // failure.
            _commImpl.flush();
            _lastError = ReadData(vData, 0, STANDARD_VERB_HEADER_LENGTH);
            logger.text(this, method, "Read STD verb; rc: " + _lastError);

            if (_lastError == 0)
            {   // no error
                vHeader = new VerbHeader();
                _lastError = vHeader.parseHeader(vData);
                logger.text(this, method, "Parse verb header rc: " + _lastError);
            }

            if (_lastError == 0 && vHeader.isExtended())
            {
                logger.text(this, method, "Extended Verb, read extended header");
                _lastError = ReadData(vData, STANDARD_VERB_HEADER_LENGTH, EXTENDED_VERB_HEADER_ADDITIONAL_LENGTH);
                logger.text(this, method, "Read extended verb rc: " + _lastError);

                if (_lastError == 0)
                { 
                    _lastError = vHeader.parseExtendedHeader(vData);   // do this after main header is known
                    logger.text(this, method, "Parsed extended verb rc: " + _lastError);
                }
            }

            if (_lastError == 0)
            {
                // getLength() counts the header as well, so the header bytes already read are
                // subtracted. A length smaller than the header gives a negative size, which is
                // rejected below.
                if (vHeader.isExtended())
                {
                    size = vHeader.getLength() - EXTENDED_VERB_HEADER_LENGTH;
                }
                else
                {
                    size = vHeader.getLength() - STANDARD_VERB_HEADER_LENGTH;
                }

                byte[] data = null;
                // A size of 0 is allowed and gives an empty body array.
                if (size < 0)
                {
                    logger.logFFDC(this, method, "Invalid verb length: " + vHeader.getLength());
                    _lastError = RC_INTERNAL_ERROR;
                }
                else
                {
                    // readVerbData resets and then sets _lastError itself, so the check below sees
                    // the result of the body read.
                    data = readVerbData(size);
                }

                if (_lastError == 0)
                {
                    verb = CreateVerb(vHeader, data); 

                    if (verb == null)
                    {
                        _lastError = RC_UNKNOWN_VERB;   // invalid verb
                    }
                    else
                    {
                        logger.text(this, method, "Received verb size: " + size);
                    }
                }
            }
        }
        catch (SocketException e)
        {
            // Every SocketException, whatever its message, is logged as a closed socket and
            // reported as RC_INTERNAL_ERROR rather than RC_TCPIP_FAILURE.
            logger.logFFDC(this, method, "java.net.SocketException: Socket closed.");
            _lastError = RC_INTERNAL_ERROR;
        }
        catch (InterruptedIOException e)
        {
            logger.logFFDC(this, method, "Communication timeout.");
            _lastError = RC_CONN_TIMEDOUT;
        }
        catch (IOException ioe)
        {
            logger.logFFDC(this, method, "IO Exception occured");
            logger.logException(this, method, ioe);
            _lastError = RC_TCPIP_FAILURE;
        }       
        catch (Exception e)
        {
            logger.logFFDC(this, method, "Exception occured: " + e);
            _lastError = RC_INTERNAL_ERROR;
        }

        logger.text(this, method, "Verb: " + verb);
        logger.exit(this, method, "lastError: " + _lastError);
        return verb;
    }

    /**
     * Does nothing when not connected. An IOException is logged and swallowed, and _lastError is
     * left unchanged.
     */
    public void flush()
    {
        if (!_commImpl.isConnected())
        {
            return;
        }

        try
        {
            _commImpl.flush();
        }
        catch (IOException ioe)
        {
            logger.logException(this, "flush connection", ioe);
        }
    }

    /**
     * Skips both the flush and the close when the comm reports that it is not connected.
     */
    public void closeConnection()
    {
        if (_commImpl.isConnected())
        {
            flush();
            _commImpl.closeConnection();
        }
    }

    /**
     * Casts the comm to SSLComm, so it works only on a session built with PORT_TYPE.SSL; on a TCP
     * session the cast throws ClassCastException. The store result becomes _lastError.
     */
    public void saveCertificate(byte[] certificate, String hostName, int port, String adminPassword,
                                String truststorePassword)
    {
        _lastError = ((SSLComm)_commImpl).saveServerCertificate(certificate, hostName, port,
                                                                adminPassword, truststorePassword);
    }

    /**
     * Saves a handshake certificate chain instead of raw certificate bytes, and takes no admin
     * password.
     */
    public void saveCertificate(X509Certificate[] certChain, String hostName, int port,
                                String truststorePassword)
    {
        _lastError = ((SSLComm)_commImpl).saveServerCertificate(certChain, hostName, port,
                                                                truststorePassword);
    }

    /**
     * Reads exactly amount bytes, at most READ_CHUNK_SIZE (65536) per ReadData call, reusing one
     * chunk buffer. For example, 150000 bytes are read as 65536, 65536 and 18928. A failed read
     * stops the loop and returns the bytes gathered so far with _lastError set, which is why
     * receiveVerb checks _lastError and not the array length.
     */
    private byte[] readVerbData(int amount) throws IOException
    {
        // Never larger than the body, so small verbs do not allocate 64 KiB; an amount of 0 gives
        // a zero-length chunk and the loop does not run.
        byte[] chunk = new byte[Math.min(amount, READ_CHUNK_SIZE)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = amount;

        _lastError = 0;
        while (remaining > 0 && _lastError == 0)
        {
            int n = Math.min(remaining, chunk.length);
            _lastError = ReadData(chunk, 0, n);
            if (_lastError == 0)
            {
                buf.write(chunk, 0, n);
                remaining -= n;
            }
        }

        return buf.toByteArray();
    }

    /**
     * Calls receive until amount bytes have landed at data[offset...], each time asking for the
     * remaining bytes at offset + count. A return of 0 counts as no progress, so receive is called
     * again. -2 maps to RC_CONN_TIMEDOUT and any other negative value to RC_PROTOCOL_ERROR, and a
     * nonzero rc ends the loop. The do-while always makes at least one receive call.
     */
    private int ReadData(byte[] data, int offset, int amount) throws IOException
    {
         int count = 0;      // number of bytes read.
         int rc = 0;  

         do
         {
             int size = _commImpl.receive(data, offset + count, amount - count);

             if (size < 0)
             {
                 if (size == -2)   // receive timed out
                 {
                     rc = RC_CONN_TIMEDOUT;
                 }
                 else
                 {
                     rc = RC_PROTOCOL_ERROR;   // read failed
                 }
             }

             count += size;
         }
         while (count < amount && rc == 0);

         return rc;
    }

    /**
     * Picks the Verb subclass for the header's verb code. VerbBeginTxn, VerbSignOff and VerbPing
     * get only the header, so any body bytes are dropped, and VerbSignOnSimpleAuth gets only the
     * body. An unmatched code returns null.
     */
    private Verb CreateVerb(VerbHeader vHeader, byte[] vData)
    {
        String method = "CreateVerb";
        Verb verb = null;
        logger.entry(this, method, "code: " + vHeader.getVerbCode());

        //  set default name
        String type = vHeader.getVerbName();

        switch (vHeader.getVerbCode())
        {
            // Signon:      Authenticate
            case VB_AuthResult:
                verb = new VerbAuthResult(vHeader, vData);
                break;

                // SendData:    Initiator Check
            case VB_BeginTxn:
                verb = new VerbBeginTxn(vHeader);
                break;

                // SendData:    Initiator and other check
            case VB_EndTxn:
                verb = new VerbEndTxn(vHeader, vData);
                break;

                // SignOff
            case VB_SignOff:
                verb = new VerbSignOff(vHeader);
                break;

                // Signon:       Authenticate
                //             Signon
            case VB_SignOnAuth:
                verb = new VerbSignOnAuth(vHeader, vData);
                break;

                // Ping
            case VB_Ping:
                verb = new VerbPing(vHeader);
                break;

                // Signon:      Open Initiator
                //             Signin, Server Level, NLS status
            case VB_SignOnResp:
                verb = new VerbSignOnResp(vHeader, vData);
                break;
                
                // Reg
            case VB_IdentifyResp:
                verb = new VerbIdentifyResp(vHeader, vData);
                break;

                // Signon:      simple authentication
            case 58:
                // Matched by the literal 58 rather than a VerbConst name.
                verb = new VerbSignOnSimpleAuth(vData);
                break;

                // SessBegin:   Target verb
            case VB_AuthResultEx:
                verb = new VerbAuthResultEx(vHeader, vData);
                break;

                // SendDataEnhanced:    Initiator and other check
            case VB_EndTxnEnhanced:
                verb = new VerbEndTxnEnhanced(vHeader, vData);
                break;

                // Server Date & Time
            case VB_TimeQryResp:
                verb = new VerbTimeQryResp(vHeader, vData);
                break;

                // Request Update Verifier Information
            case VB_VerUpd:
                verb = new VerbVerUpd(vHeader, vData);
                break;

                // QueryCertificate
            case VB_CertQryResp:
                verb = new VerbCertQryResp(vHeader, vData);
                break;

                // SessBegin_Push
            case VB_BeginPush:
                verb = new VerbBeginPush(vHeader, vData);
                break;

                // SessEnd_Push
            case VB_EndPush:
                verb = new VerbEndPush(vHeader, vData);
                break;

                // SessSend_Push
            case VB_DataPush:
                verb = new VerbDataPush(vHeader, vData);
                break;

                // Signon:      Identify target system,
                //             and informs initiator that
                //             system is available
            case VB_NegotiateResp:
                verb = new VerbNegotiateResp(vHeader, vData);
                break;

                // Signon:      Authenticate Initiate Verb Response
            case VB_AuthenticateResp:
                // The only case that passes session state into construction: the _mfaCapable flag
                // set through setMfaCapable.
                verb = new VerbAuthenticateResp(vHeader, vData, _mfaCapable);
                break;

                // Admin command response
            case VB_AdmCmdResp:
                verb = new VerbAdmCmdResp(vHeader, vData);
                break;
            default:
                verb = null;
                break;
        }

        // Logs the name from the header even when no verb was built, so unknown codes still appear
        // in the trace.
        logger.text(this, method, "type: " + type);
        return verb;
    }
}
