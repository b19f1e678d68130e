/*
 * STAND-IN FOR THE SERVER: one connection of the storage-management server stand-in (StubServer).
 * It reads the client's verbs and answers them with the project's own verb and datatype classes.
 */
package com.syrerio.dsm.stub;

import com.syrerio.dsm.adminapi.session.BaseSessionHandler;
import com.syrerio.dsm.adminapi.session.GlobalConst;
import com.syrerio.dsm.adminapi.session.SessConst;
import com.syrerio.dsm.adminapi.session.datatypes.DataType;
import com.syrerio.dsm.adminapi.session.datatypes.FourByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;
import com.syrerio.dsm.adminapi.session.datatypes.VDate;
import com.syrerio.dsm.adminapi.session.encryption.AesCipher;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmdResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.session.verbs.VerbDataPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndTxn;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndTxnEnhanced;
import com.syrerio.dsm.adminapi.session.verbs.VerbHeader;
import com.syrerio.dsm.adminapi.session.verbs.VerbPing;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOff;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnAuth;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Stand-in for the server's side of one connection: identify, sign-on (protocol v1 with the AES
 * challenge, a simple password or none; protocol v2 with negotiate and authenticate), certificate
 * query, time query, ping, password update transactions, admin commands with their response
 * stream, push sessions and sign-off.<br>
 * </font>
 */
class StubSession
implements
Runnable, VerbConst, RC
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    private static final int KEY_SIZE = 16;

    private final StubServer   _server;
    private final Socket       _socket;
    private final boolean      _ssl;
    private final InputStream  _in;
    private final OutputStream _out;

    private VerbHeader         _header;
    private byte[]             _body;

    private StubServer.Admin   _admin;
    private short              _sessionType;
    private int                _negotiateMethod;
    private boolean            _v2Authenticated;
    private boolean            _signedOn;
    private volatile boolean   _push;
    private int                _authentication;
    private int                _authStep;
    private boolean            _passwordOk;
    private AesCipher          _aes;
    private byte[]             _sessionKey;
    private byte[]             _yToken;
    private byte[]             _lang = new byte[LANG_FIELD_SIZE];
    private byte[]             _oldPassword;
    private byte[]             _newPassword;
    private StubCommands       _commands;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    StubSession(StubServer server, Socket socket, boolean ssl) throws IOException
    {
        _server = server;
        _socket = socket;
        _ssl = ssl;
        _in = new BufferedInputStream(socket.getInputStream());
        _out = new BufferedOutputStream(socket.getOutputStream());
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    @Override
    public void run()
    {
        try
        {
            while (receive() && handle())
            {
                // next verb
            }
        }
        catch (Exception e)
        {
            // the connection ended or the client broke the protocol: end the session
        }
        finally
        {
            if (_commands != null)
            {
                _commands.rollback();
            }
            close();
            _server.removeSession(this);
        }
    }

    boolean isPushSession()
    {
        return _push;
    }

    /**
     * Sends one event: begin push (its type), the event's JSON, end push.
     */
    void sendPush(int pushType, String json)
    {
        Verb begin = new Verb(EXTENDED_VERB, VB_BeginPush);
        begin.addElement(new FourByteInt(pushType));
        begin.setVerb();
        Verb end = new Verb(EXTENDED_VERB, VB_EndPush);
        end.setVerb();
        try
        {
            synchronized (_out)
            {
                send(begin);
                send(new VerbDataPush(new VerbHeader(EXTENDED_VERB, VB_DataPush), json.getBytes(StandardCharsets.UTF_8)));
                send(end);
            }
        }
        catch (IOException e)
        {
            close();
        }
    }

    /**
     * Signs the session off (server going down) and closes it.
     */
    void signOff()
    {
        try
        {
            send(new VerbSignOff());
        }
        catch (IOException e)
        {
            // closing anyway
        }
        close();
    }

    void close()
    {
        try
        {
            _socket.close();
        }
        catch (IOException e)
        {
            // already closed
        }
    }

    /* *******************************************************************************
     * Private Methods: the conversation
     * *******************************************************************************
     */

    /*
     * Handles the verb just received; false ends the session
     */
    private boolean handle() throws Exception
    {
        switch (_header.getVerbCode())
        {
            case VB_Identify:
                return identify();
            case VB_Negotiate:
                return negotiate();
            case VB_Authenticate:
                return authenticate();
            case VB_CertQry:
                return certificateQuery();
            case VB_SignOn:
                return signOn();
            case VB_SignOnAuth:
                return signOnAuth();
            case VB_SignOnSimpleAuth:
                return simpleAuth();
            case VB_Ping:
                send(new VerbPing());
                return true;
            case VB_TimeQry:
                return timeQuery();
            case VB_BeginTxn:
            case VB_VerUpd:
            case VB_EndTxn:
            case VB_EndTxnEnhanced:
                return _signedOn && passwordTxn();
            case VB_AdmCmd:
                return _signedOn && adminCommand();
            default:   // sign-off, or a verb out of place
                return false;
        }
    }

    private boolean identify() throws IOException
    {
        Verb in = parse(new TwoByteInt(0), new OneByteInt(0));
        int protocol = ((TwoByteInt) in.getElement(0)).getInt();

        Verb v = new Verb(STANDARD_VERB, VB_IdentifyResp);
        v.addElement(new TwoByteInt(protocol));
        v.addElement(new OneByteInt(GlobalConst.CHARSET_ASCII));
        v.addElement(new TwoByteInt(_server.getServerLevel("version")));
        v.addElement(new TwoByteInt(_server.getServerLevel("release")));
        v.addElement(new TwoByteInt(_server.getServerLevel("level")));
        v.addElement(new TwoByteInt(_server.getServerLevel("sublevel")));
        v.addElement(new VChar(_server.getServerName()));
        v.addElement(new VChar(_server.setting("server.platform", "")));
        v.addElement(new VChar(_server.getFunctionMap(_ssl).getBytes()));
        v.setVerb();
        send(v);
        return true;
    }

    /*
     * Protocol v2: the admin, the session type and the method of authentication
     */
    private boolean negotiate() throws IOException
    {
        if (!_server.isProtocolV2(_ssl))
        {
            return false;
        }
        Verb in = parse(new OneByteInt(0), new TwoByteInt(0), new FourByteInt(0), new TwoByteInt(0),
                        new VChar(), new OneByteInt(0), new OneByteInt(0));
        _admin = _server.findAdmin(in.getElement(4).toString());
        _sessionType = (short) ((OneByteInt) in.getElement(6)).getInt();
        int supported = NEGOTIATE_METHOD_SIMPLE | NEGOTIATE_METHOD_HANDSTAMP | (_ssl ? NEGOTIATE_METHOD_TOTP : 0);
        _negotiateMethod = ((FourByteInt) in.getElement(2)).getInt() & supported;
        _v2Authenticated = false;

        send(build(EXTENDED_VERB, VB_NegotiateResp, true, new OneByteInt(((OneByteInt) in.getElement(0)).getInt()),
                   new TwoByteInt((_admin == null) ? SIGNON_REJECT_ID_UNKNOWN : NEGOTIATE_OK),
                   new FourByteInt(_negotiateMethod)));
        return true;
    }

    /*
     * Protocol v2: the password, or a handstamp this server issued
     */
    private boolean authenticate() throws IOException
    {
        if (_admin == null)
        {
            return false;
        }
        Verb in = parse(new OneByteInt(0), new TwoByteInt(0), new VChar());
        String secret = in.getElement(2).toString();
        boolean byHandstamp = (_negotiateMethod & NEGOTIATE_METHOD_HANDSTAMP) != 0;
        String totpUri = "";
        String handstamp = "";
        long lastAccess;
        int result;

        synchronized (_server)
        {
            lastAccess = _admin.lastAccess;
            result = authResult(byHandstamp ? _admin.handstamps.contains(secret) : _admin.checkPassword(secret));
            if (result == BaseSessionHandler.AUTH_SUCCESS && _admin.totp && _admin.totpUri == null)
            {
                result = BaseSessionHandler.AUTH_TOTP_ENROLLED;
                totpUri = _server.enrolTotp(_admin);
            }
            else if (result == BaseSessionHandler.AUTH_SUCCESS && _ssl)
            {
                handstamp = byHandstamp ? secret : _server.issueHandstamp(_admin);
            }
        }
        _v2Authenticated = (result == BaseSessionHandler.AUTH_SUCCESS || result == BaseSessionHandler.AUTH_TOTP_ENROLLED);

        DataType[] elements = { new OneByteInt(((OneByteInt) in.getElement(0)).getInt()), new TwoByteInt(result),
                                new VDate(new Date(lastAccess), TimeZone.getDefault()),
                                new TwoByteInt(_server.daysTillExpire(_admin)), new VChar(totpUri), new VChar(handstamp) };
        // the TOTP URI and the handstamp go only where the server has bit 72 (the SSL port)
        send(build(EXTENDED_VERB, VB_AuthenticateResp, true, Arrays.copyOf(elements, _ssl ? 6 : 4)));
        return true;
    }

    /*
     * The server's certificate in a PKCS12 store protected by the negotiated admin's password in upper case
     */
    private boolean certificateQuery() throws Exception
    {
        if (!_ssl || _admin == null)
        {
            return false;
        }
        String password;
        synchronized (_server)
        {
            password = _admin.password.toUpperCase(Locale.ENGLISH);
        }
        send(build(EXTENDED_VERB, VB_CertQryResp, false, new VChar(_server.getCertificateStore(password))));
        return true;
    }

    private boolean signOn() throws IOException
    {
        Verb in = parse(new TwoByteInt(0), new VChar(), new VChar(), new VChar(), new VChar(),
                        new OneByteInt(0), new OneByteInt(0));
        StubServer.Admin admin = _server.findAdmin(new String(((VChar) in.getElement(1)).getBytes(), StandardCharsets.US_ASCII));
        _sessionType = (short) ((TwoByteInt) in.getElement(0)).getInt();
        _lang = ((VChar) in.getElement(3)).getBytes();

        if (admin == null)
        {
            sendSignOnResp(SIGNON_REJECT_ID_UNKNOWN, BaseSessionHandler.AUTH_OFF);
        }
        else if (_server.isProtocolV2(_ssl))
        {
            // v2: authenticated before, the TLS channel protects the commands
            if (!_v2Authenticated || admin != _admin)
            {
                sendSignOnResp(SIGNON_REJECT_NOT_AUTHORIZED, BaseSessionHandler.AUTH_OFF);
            }
            else
            {
                sendSignOnResp(SIGNON_ACCEPTED, BaseSessionHandler.AUTH_OFF);
                signedOn();
            }
        }
        else
        {
            _admin = admin;
            _authentication = _server.getTcpAuthentication();
            _authStep = 0;
            sendSignOnResp(SIGNON_ACCEPTED, _authentication);
            if (_authentication == BaseSessionHandler.AUTH_OFF)
            {
                sendAuthResult(authResult(true));
            }
        }
        return true;
    }

    /*
     * The AES challenge: AES(requestKey, sessionKey | valToken), answered with
     * AES(sessionKey, valToken | yToken); then AES(sessionKey, yToken) from the client
     */
    private boolean signOnAuth() throws IOException
    {
        if (_admin == null || _authentication != BaseSessionHandler.AUTH_ON)
        {
            return false;
        }
        byte[] msg = ((VChar) parse(new VChar()).getElement(0)).getBytes();
        if (_aes == null)
        {
            if (!AesCipher.providerLoaded)
            {
                AesCipher.loadProvider();
            }
            _aes = new AesCipher();
        }

        if (_authStep == 0)
        {
            String password;
            synchronized (_server)
            {
                password = _admin.password;
            }
            byte[] pwd = password.toUpperCase(Locale.ENGLISH).getBytes(StandardCharsets.US_ASCII);
            byte[] requestKey = _aes.encryptKey(pwd, pwd.length);
            byte[] tokens = _aes.cipherData(Cipher.DECRYPT_MODE, requestKey, msg, msg.length);
            byte[] answer;
            _passwordOk = (tokens != null && tokens.length == 2 * KEY_SIZE);
            if (_passwordOk)
            {
                _sessionKey = Arrays.copyOf(tokens, KEY_SIZE);
                _yToken = _aes.generateRandKey();
                byte[] reply = Arrays.copyOf(Arrays.copyOfRange(tokens, KEY_SIZE, 2 * KEY_SIZE), 2 * KEY_SIZE);
                System.arraycopy(_yToken, 0, reply, KEY_SIZE, KEY_SIZE);
                answer = _aes.cipherData(Cipher.ENCRYPT_MODE, _sessionKey, reply, reply.length);
            }
            else
            {
                // a wrong password: answer what the client cannot decipher
                answer = new byte[msg.length];
                new SecureRandom().nextBytes(answer);
            }
            _authStep = 1;
            send(new VerbSignOnAuth(answer));
        }
        else
        {
            byte[] yToken = _passwordOk ? _aes.cipherData(Cipher.DECRYPT_MODE, _sessionKey, msg, msg.length) : null;
            sendAuthResult(authResult(yToken != null && Arrays.equals(yToken, _yToken)));
        }
        return true;
    }

    private boolean simpleAuth() throws IOException
    {
        if (_admin == null || _authentication != BaseSessionHandler.AUTH_SIMPLE)
        {
            return false;
        }
        Verb in = parse(new VChar());
        int result;
        synchronized (_server)
        {
            String password = new String(((VChar) in.getElement(0)).getBytes(), StandardCharsets.US_ASCII);
            result = authResult(_admin.checkPassword(password));
        }
        send(build(STANDARD_VERB, VB_AuthResultEx, false, new OneByteInt(result),
                   new TwoByteInt(_server.daysTillExpire(_admin))));
        if (result == BaseSessionHandler.AUTH_SUCCESS)
        {
            signedOn();
        }
        return true;
    }

    private boolean timeQuery() throws IOException
    {
        Date now = new Date();
        send(build(STANDARD_VERB, VB_TimeQryResp, false, new VDate(now, TimeZone.getDefault()),
                   new VDate(now, TimeZone.getTimeZone("GMT"))));
        return true;
    }

    /*
     * Begin txn, ver upd (old and new password), end txn or end txn enhanced answered with the vote
     */
    private boolean passwordTxn() throws IOException
    {
        switch (_header.getVerbCode())
        {
            case VB_BeginTxn:
                _oldPassword = null;
                _newPassword = null;
                break;
            case VB_VerUpd:
                Verb upd = parse(new VChar(), new VChar());
                _oldPassword = ((VChar) upd.getElement(0)).getBytes();
                _newPassword = ((VChar) upd.getElement(1)).getBytes();
                break;
            case VB_EndTxn:
                int[] vote = endTxn(new VerbEndTxn(_header, _body).getVote());
                send(new VerbEndTxn((byte) vote[0], (byte) vote[1]));
                break;
            default:   // VB_EndTxnEnhanced
                vote = endTxn(new VerbEndTxnEnhanced(_header, _body).getVote());
                send(new VerbEndTxnEnhanced((byte) vote[0], (short) vote[1]));
                break;
        }
        return true;
    }

    /*
     * @return the server's vote and abort reason
     */
    private int[] endTxn(int clientVote)
    {
        int[] vote = { VOTE_COMMIT, 0 };
        if (clientVote == VOTE_ABORT)
        {
            vote = new int[] { VOTE_ABORT, ABORT_BY_CLIENT };
        }
        else if (_newPassword != null)
        {
            synchronized (_server)
            {
                if (!_admin.checkPassword(new String(_oldPassword)))
                {
                    vote = new int[] { VOTE_ABORT, ABORT_BAD_VERIFIER };
                }
                else
                {
                    _admin.password = new String(_newPassword);
                    _admin.passwordSet = System.currentTimeMillis();
                    _admin.expired = false;
                }
            }
        }
        return vote;
    }

    /*
     * Runs the command and sends its response stream; each command is pushed to the push sessions
     */
    private boolean adminCommand() throws IOException
    {
        Verb in = parse(new OneByteInt(0), new OneByteInt(0), new VChar());
        byte[] command = ((VChar) in.getElement(2)).getBytes();
        if (_authentication == BaseSessionHandler.AUTH_ON)
        {
            command = _aes.cipherData(Cipher.DECRYPT_MODE, _sessionKey, command, command.length);
            if (command == null)
            {
                return false;
            }
        }
        StubCommands.Result result = _commands.execute(new String(command, StandardCharsets.UTF_8),
                                                       ((OneByteInt) in.getElement(0)).getInt() == 1);
        sendResponse(result.text, result.rc);

        _server.push(result.rc == ADMCMDRC_OK ? STATUS_UPDATE : ALERT_NEW,
                     "{\"admin\":" + StubCommands.quote(_admin.name) + ",\"command\":" + StubCommands.quote(result.command)
                     + ",\"result\":" + result.rc + "}");
        if (result.halt)
        {
            _server.halt();
        }
        return true;
    }

    /*
     * The response stream: text segments, then the end with the result code and process id,
     * cut into admin command response verbs
     */
    private void sendResponse(String text, int rc) throws IOException
    {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += 0xFFFF)
        {
            int n = Math.min(0xFFFF, data.length - off);
            stream.write(0x01);
            stream.write(n >>> 8);
            stream.write(n);
            stream.write(data, off, n);
        }
        int procId = -1;   // no process was started
        stream.write(0xFF);
        stream.write(rc >>> 8);
        stream.write(rc);
        stream.write(new byte[] { (byte) (procId >>> 24), (byte) (procId >>> 16), (byte) (procId >>> 8), (byte) procId });

        byte[] all = stream.toByteArray();
        int max = MAX_VERB_LENGTH - STANDARD_VERB_HEADER_LENGTH;
        synchronized (_out)
        {
            for (int off = 0; off < all.length; off += max)
            {
                byte[] piece = Arrays.copyOfRange(all, off, Math.min(all.length, off + max));
                send(new VerbAdmCmdResp(new VerbHeader(STANDARD_VERB, VB_AdmCmdResp), piece));
            }
        }
    }

    /* *******************************************************************************
     * Private Methods: helpers
     * *******************************************************************************
     */

    /*
     * The result of an authentication: wrong password, locked, expired (a password update
     * session is let in), or success
     */
    private int authResult(boolean passwordOk)
    {
        if (!passwordOk)
        {
            return 2;   // failed
        }
        if (_admin.locked)
        {
            return BaseSessionHandler.AUTH_ID_LOCKED;
        }
        if (_admin.expired && _sessionType != SessConst.SESS_ADM_UPD_VER)
        {
            return BaseSessionHandler.AUTH_PASSWORD_EXPIRED;
        }
        return BaseSessionHandler.AUTH_SUCCESS;
    }

    private void sendSignOnResp(int result, int authentication) throws IOException
    {
        send(build(STANDARD_VERB, VB_SignOnResp, false, new OneByteInt(result), new OneByteInt(authentication)));
    }

    private void sendAuthResult(int result) throws IOException
    {
        send(build(STANDARD_VERB, VB_AuthResult, false, new OneByteInt(result)));
        if (result == BaseSessionHandler.AUTH_SUCCESS)
        {
            signedOn();
        }
    }

    /*
     * The session is signed on: commands are taken; a push session gets the summary of the alerts
     */
    private void signedOn()
    {
        synchronized (_server)
        {
            _admin.lastAccess = System.currentTimeMillis();
        }
        _signedOn = true;
        _commands = new StubCommands(_server, _lang);
        if (_sessionType == SessConst.SESS_ADM_PUSH)
        {
            sendPush(ALERT_SUMMARY, "[" + String.join(",", _server.getAlerts()) + "]");
            _push = true;
        }
    }

    /*
     * A verb to send: its elements in order, after a data offset element when asked
     */
    private static Verb build(boolean extended, int code, boolean dataOffset, DataType... elements)
    {
        Verb v = new Verb(extended, code);
        if (dataOffset)
        {
            int offset = extended ? EXTENDED_VERB_HEADER_LENGTH : STANDARD_VERB_HEADER_LENGTH;
            offset += DataType.DType.TWO_BYTE_INT.getSize();
            for (DataType element : elements)
            {
                offset += element.getSize();
            }
            v.addElement(elements[0]);   // the version comes before the data offset
            v.addElement(new TwoByteInt(offset));
            elements = Arrays.copyOfRange(elements, 1, elements.length);
        }
        for (DataType element : elements)
        {
            v.addElement(element);
        }
        v.setVerb();
        return v;
    }

    /*
     * The verb just received, its elements filled from the body into the templates given
     */
    private Verb parse(DataType... templates)
    {
        Verb v = new Verb(_header, _body);
        for (DataType template : templates)
        {
            v.addElement(template);
        }
        v.setVerb();
        return v;
    }

    /*
     * Reads the next verb into _header and _body; false at the end of the connection
     */
    private boolean receive() throws IOException
    {
        byte[] header = new byte[EXTENDED_VERB_HEADER_LENGTH];
        if (!readFully(header, 0, STANDARD_VERB_HEADER_LENGTH))
        {
            return false;
        }
        _header = new VerbHeader();
        if (_header.parseHeader(header) != 0)
        {
            throw new IOException("invalid verb header");
        }
        if (_header.isExtended())
        {
            if (!readFully(header, STANDARD_VERB_HEADER_LENGTH, EXTENDED_VERB_HEADER_ADDITIONAL_LENGTH)
                || _header.parseExtendedHeader(header) != 0)
            {
                throw new IOException("invalid extended verb header");
            }
        }
        _body = new byte[_header.getLength() - _header.getHeaderLength()];
        return readFully(_body, 0, _body.length);
    }

    private boolean readFully(byte[] buffer, int offset, int length) throws IOException
    {
        int done = 0;
        while (done < length)
        {
            int n = _in.read(buffer, offset + done, length - done);
            if (n < 0)
            {
                return false;
            }
            done += n;
        }
        return true;
    }

    private void send(Verb v) throws IOException
    {
        synchronized (_out)
        {
            _out.write(v.getVerb(true));
            _out.flush();
        }
    }
}
