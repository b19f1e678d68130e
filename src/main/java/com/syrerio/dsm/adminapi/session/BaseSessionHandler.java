/*
 * Runs the client side of an administrative session with a server. It opens a Session, trades
 * request and response verbs over it, and keeps sign-on, negotiation and authentication state in
 * protected fields that subclasses share. establishServerSession is the main path: it connects,
 * identifies the server and checks its level, then picks one of two authentication protocols from
 * a capability bit in ServerInfo. Each exchange calls sendVerb and then receiveVerb with the
 * expected verb code, and returns an int code where zero means success.
 * openConnectionForCertificate and the saveCertificate overloads handle connections that report a
 * server certificate must be stored first.
 */
package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.encryption.CipherConsts;
import com.syrerio.dsm.adminapi.session.verbs.FunctionBitMap;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResult;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResultEx;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthenticate;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthenticateResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbCertQry;
import com.syrerio.dsm.adminapi.session.verbs.VerbCertQryResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentify;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentifyResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbNegotiate;
import com.syrerio.dsm.adminapi.session.verbs.VerbNegotiateResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbPing;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOff;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOn;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnSimpleAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbTimeQry;
import com.syrerio.dsm.adminapi.session.verbs.VerbTimeQryResp;
import com.syrerio.dsm.adminapi.util.ApiUtils;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.Locale;

/**
 * Implementing the constant interfaces lets the unqualified RC_, VB_, MAP_, SESS_ and CHARSET_
 * names used throughout resolve without qualification.
 */
public abstract class BaseSessionHandler
  implements RC, SessConst, VerbConst, CipherConsts, GlobalConst
{
  /**
   * Passed to every Session constructed here; authentication protocol V2 is refused unless the
   * port type is SSL.
   */
  public static enum PORT_TYPE
  {
    TCP, SSL;
  }

  protected static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);
  /**
   * AUTH_SUCCESS through AUTH_TOTP_ENROLLED are server result codes compared in the authenticate
   * methods, and convertAuthCode switches on the same numeric values.
   */
  public static final int AUTH_SUCCESS = 1;

  public static final int AUTH_PASSWORD_EXPIRED = 3;

  public static final int AUTH_ID_LOCKED = 4;

  public static final int AUTH_LOCKED_LDAP = 5;

  public static final int AUTH_PW_EXP_WARN = 6;

  public static final int AUTH_EXPIRED_LDAP = 7;

  public static final int AUTH_TOTP_REQUIRED = 8;

  public static final int AUTH_TOTP_ENROLLED = 9;

  /**
   * AUTH_OFF, AUTH_ON and AUTH_SIMPLE are values of _authOption, a different domain from the
   * result codes, so AUTH_ON sharing the value 1 with AUTH_SUCCESS causes no clash.
   */
  public static final int AUTH_OFF = 0;

  public static final int AUTH_ON = 1;

  public static final int AUTH_SIMPLE = 2;
  /**
   * Null until a connection is opened and again after closeConnection; sendVerb, receiveVerb and
   * getLastError each check it before use.
   */
  protected Session _session;
  protected ServerInfo _serverInfo;
  /**
   * logoff sends SignOff only while this is true; signOnSession clears it before sending and sets
   * it only on an accepted sign-on.
   */
  protected boolean _isSignedOn;
  protected boolean _isNegotiated = false;
  protected boolean _isAuthenticated = false;
  protected AuthenticationHandler _authHandler;
  protected DsmSessionInfo _dsmSessInfo;
  /**
   * Filled from the sign-on response and used by useAuthProtocolV1 to choose between simple and
   * key-exchange authentication.
   */
  protected int _authOption;
  /**
   * Holds the method the server chose in its negotiate response.
   */
  protected int _methodToUse;
  protected String _platform;
  protected boolean _trusted;
  /**
   * Copied from ServerInfo by identifyServer and passed to AuthenticationHandler and
   * initDsmSessionInfo; ASCII until the server is identified.
   */
  protected int _serverCharSet;
  protected boolean _jsonFormat;
  protected int _extendedTimeout;
  protected boolean _useAlways;
  protected String _trustStoreName;
  /**
   * Store password given to the Session in establishServerSession; openConnectionForCertificate
   * and saveCertificate use their truststorePassword argument instead.
   */
  private char[] _keyStorePW;
  protected String _trustedFingerprint;

  /**
   * extendedTimeout and useAlways are only stored and forwarded to each Session this handler
   * builds.
   */
  public BaseSessionHandler(int extendedTimeout, boolean useAlways)
  {
    _extendedTimeout = extendedTimeout;
    _useAlways = useAlways;

    _session = null;

    _serverInfo = new ServerInfo();
    _dsmSessInfo = new DsmSessionInfo((short)0);
    _authHandler = null;
    _isSignedOn = false;
    _isNegotiated = false;

    _authOption = AUTH_OFF;
    _jsonFormat = false;

    _trusted = false;
    _platform = "DSMAPI";
    _serverCharSet = CHARSET_ASCII;
    _trustStoreName = null;
    _keyStorePW = null;
    _trustedFingerprint = null;
  }

  public void setTrustStoreName(String tsName)
  {
    _trustStoreName = tsName;
  }

  public void setTrustStorePW(char[] tspw) {
    _keyStorePW = tspw;
  }

  public void setFingerprint(String fingerprint) {
    _trustedFingerprint = fingerprint;
  }

  public ServerInfo getServerInfo()
  {
    return _serverInfo;
  }

  public DsmSessionInfo getDsmSessionInfo()
  {
    return _dsmSessInfo;
  }

  public void setTrusted(boolean trusted)
  {
    _trusted = trusted;
  }

  public boolean isTrusted() {
    return _trusted;
  }

  /**
   * On any failure, including a wrong reply, this signs off through logoff but leaves the
   * connection open; the server time is saved into _serverInfo only on success.
   */
  public int performTimeQuery()
  {
    int rc = sendVerb(new VerbTimeQry());
    if (rc == 0) {
      Verb verb = receiveVerb(VB_TimeQryResp);
      if (verb == null)
        rc = getLastError();
      else
        SessionUtils.saveServerTimeInfo((VerbTimeQryResp)verb, _serverInfo);
    }
    if (rc != 0)
      logoff();
    return rc;
  }

  /**
   * Unlike performTimeQuery, a failed ping neither signs off nor closes anything; the code from
   * sendVerb or the session's last error is returned.
   */
  public int pingServer()
  {
    int rc = sendVerb(new VerbPing());
    if (rc == 0) {
      Verb verb = receiveVerb(VB_Ping);
      if (verb == null)
        rc = getLastError();
    }
    return rc;
  }

  /**
   * logoff must run first because it needs _session and _isSignedOn. After the reset,
   * getServerInfo and getDsmSessionInfo return null until establishServerSession runs again, since
   * identifyServer reassigns _serverInfo and signOnSession reassigns _dsmSessInfo.
   */
  public void closeConnection()
  {
    logoff();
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
    _keyStorePW = null;
    _trustedFingerprint = null;
  }

  /**
   * Opens a probing SSL connection with the caller's truststorePassword. Only when it reports
   * RC_SSL_CERTIFICATE_REQUIRED does it identify, negotiate and fetch the certificate over that
   * link. The probe is then closed, and a real session is built if rc is 0 and the server has the
   * V2 bit. If the probe connects directly with rc 0, the certificate steps are skipped but the
   * reconnect still happens.
   */
  public int openConnectionForCertificate(String host, int tcpPort, String adminId, String adminPassword, boolean _useTLS12Only, String truststorePassword)
  {
    String method = "openConnectionForCertificate";
    int rc = 0;
    _session = new Session(host, tcpPort, PORT_TYPE.SSL, _trustStoreName, truststorePassword.toCharArray(), _trustedFingerprint, _extendedTimeout, _useAlways, _useTLS12Only);
    if (_session == null) {
      rc = RC_ABORT_NO_MEMORY;
    }
    else
      rc = _session.getLastError();
    if (rc == RC_SSL_CERTIFICATE_REQUIRED) {
      rc = identifyServer();
      // Certificate retrieval runs only for V2 servers. For a server without the bit, rc stays 0
      // from identifyServer, the probe is closed, and the method returns 0 without establishing a
      // session.
      if ((rc == 0) && (_serverInfo.testBit(MAP_SERVER_AUTH_PROTOCOL_V2))) {
        rc = checkValidServer();
        // Set before negotiateSession, which reads the same MFA bit from _serverInfo to add the
        // TOTP method.
        _session.setMfaCapable(_serverInfo.testBit(MAP_SERVER_MFA_CAPABLE));
        if (rc == 0) {
          rc = negotiateSession(SESS_ADM_GEN, adminId, false);
          if (rc == 0) {
            rc = requestCertificate(host, tcpPort, adminPassword, truststorePassword);
          }
        }
      }
      logger.text(this, method, new StringBuilder().append("Finished with getting certificate from server ").append(host).append(", rc: ").append(rc).toString());
    }

    // The probe is closed on success and failure alike; establishServerSession then replaces
    // _session with a new connection.
    if (_session != null) {
      _session.closeConnection();
    }
    if ((rc == 0) && (_serverInfo.testBit(MAP_SERVER_AUTH_PROTOCOL_V2)))
    {
      // The reconnect uses _keyStorePW from setTrustStorePW rather than the truststorePassword
      // argument, and never requests a handstamp.
      rc = establishServerSession(adminId, adminPassword, host, tcpPort, PORT_TYPE.SSL, SESS_ADM_GEN, _useTLS12Only, false);
    }

    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  public X509Certificate[] getHandshakeChain() {
    if (_session != null) {
      return _session.getHandshakeCertChain();
    }
    return null;
  }

  /**
   * Expects a negotiated session on _session. The raw certificate bytes from the reply go to
   * Session.saveCertificate, and the outcome is read back from the session's last error.
   */
  protected int requestCertificate(String hostName, int port, String adminPassword, String truststorePassword)
  {
    String method = "requestCertificate";

    int rc = sendVerb(new VerbCertQry());
    if (rc == 0) {
      logger.text(this, method, "Receiving certificate with Certificate Verbs");
      Verb verb = receiveVerb(VB_CertQryResp);
      if (verb == null) {
        rc = getLastError();
      } else {
        byte[] rawCertificate = ((VerbCertQryResp)verb).getCertificate();
        _session.saveCertificate(rawCertificate, hostName, port, adminPassword, truststorePassword);
        rc = getLastError();
      }
    }

    return rc;
  }

  /**
   * Opens a fresh SSL session with no fingerprint and the TLS 1.2-only flag set. The certificate
   * is saved only if that connection reports RC_SSL_CERTIFICATE_REQUIRED. Otherwise the connect
   * result is returned, for example 0 with nothing saved, and the new session stays in _session.
   */
  public int saveCertificate(byte[] rawCertificate, String hostName, int port, String adminPassword, String truststorePassword)
  {
    String method = "saveCertificate";
    int rc = 0;
    logger.entry(this, method);

    _session = new Session(hostName, port, PORT_TYPE.SSL, _trustStoreName, truststorePassword.toCharArray(), null, _extendedTimeout, _useAlways, true);
    if (_session == null) {
      rc = RC_ABORT_NO_MEMORY;
    }
    else
      rc = _session.getLastError();
    if (rc == RC_SSL_CERTIFICATE_REQUIRED) {
      _session.saveCertificate(rawCertificate, hostName, port, adminPassword, truststorePassword);
      rc = _session.getLastError();
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  /**
   * Same flow as the byte-array overload, but it stores a certificate chain, such as one from
   * getHandshakeChain, and needs no admin password.
   */
  public int saveCertificate(X509Certificate[] certChain, String hostName, int port, String truststorePassword)
  {
    String method = "saveCertificate";
    int rc = 0;
    logger.entry(this, method);

    _session = new Session(hostName, port, PORT_TYPE.SSL, _trustStoreName, truststorePassword.toCharArray(), null, _extendedTimeout, _useAlways, true);
    if (_session == null) {
      rc = RC_ABORT_NO_MEMORY;
    }
    else
      rc = _session.getLastError();
    if (rc == RC_SSL_CERTIFICATE_REQUIRED) {
      _session.saveCertificate(certChain, hostName, port, truststorePassword);
      rc = _session.getLastError();
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  /**
   * rc defaults to RC_NOT_CONNECTED so a missing session reports that. The entry log calls
   * verb.getVerbCode(), so the verb must be non-null even when there is no session.
   */
  protected int sendVerb(Verb verb)
  {
    String method = "sendVerb";
    int rc = RC_NOT_CONNECTED;
    logger.entry(this, method, new StringBuilder().append("verb: ").append(verb.getVerbCode()).toString());

    if (_session == null) {
      logger.text(this, method, "Invalid session");
    } else {
      rc = _session.sendVerb(verb);
      if (rc != 0) {
        logger.text(this, method, new StringBuilder().append("Send Failed: ").append(ApiUtils.getVerbType(verb)).toString());
      }
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  /**
   * Sends SignOff without waiting for a reply and without clearing _isSignedOn; the send result is
   * only logged, never returned.
   */
  protected void logoff()
  {
    String method = "logoff";
    int rc = 0;
    if ((_session == null) || (!_isSignedOn))
      logger.text(this, method, "Already logged off");
    else {
      rc = sendVerb(new VerbSignOff());
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
  }

  /**
   * Reports RC_NOT_CONNECTED when there is no session; otherwise it returns whatever the session
   * last recorded.
   */
  protected int getLastError()
  {
    String method = "getLastError";

    int rc = 0;

    if (_session == null) {
      logger.text(this, method, "Invalid session");
      rc = RC_NOT_CONNECTED;
    }
    else {
      rc = _session.getLastError();
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  /**
   * A verb with an unexpected code is discarded and RC_PROTOCOL_ERROR is stored in the session, so
   * callers that see null and call getLastError report a protocol error. For example, expecting
   * VB_SignOnResp but getting VB_Ping yields that. A null receive keeps whatever error the Session
   * set.
   */
  protected Verb receiveVerb(int verbCode)
  {
    String method = "receiveVerb";
    Verb verb = null;
    logger.entry(this, method, new StringBuilder().append("expectedVerb: ").append(verbCode).toString());

    if (_session == null) {
      logger.text(this, method, "Invalid session");
    } else {
      verb = _session.receiveVerb();
      if (verb == null)
        logger.text(this, method, "NO verb received");
      else if (verb.getVerbCode() != verbCode) {
        _session.setLastError(RC_PROTOCOL_ERROR);
        logger.text(this, method, new StringBuilder().append("Wrong verb: ").append(verb.getVerbCode()).toString());
        verb = null;
      }
    }

    logger.exit(this, method, new StringBuilder().append("rc: ").append(getLastError()).toString());
    return verb;
  }

  protected int signOnSession(String adminID, short sessionType)
  {
    String method = "signOnSession";

    byte[] admin = null;
    byte[] platform = null;

    byte[] anyMatch = { 42 };

    byte[] exactMatch = { 63 };

    int rc = 0;
    try {
      // Locale.ENGLISH keeps the upper-casing independent of the default locale, where rules such
      // as Turkish dotted and dotless i would change the bytes sent.
      admin = adminID.toUpperCase(Locale.ENGLISH).getBytes("ASCII");
      platform = _platform.getBytes("ASCII");
      // For a non-ASCII server, all four buffers are converted in place from ASCII to EBCDIC
      // before they go into the sign-on verb.
      if (_serverInfo.getCharSet() != CHARSET_ASCII) {
        DCommUtils.cvtCharSet(CHARSET_ASCII, CHARSET_EBCDIC, admin);
        DCommUtils.cvtCharSet(CHARSET_ASCII, CHARSET_EBCDIC, platform);
        DCommUtils.cvtCharSet(CHARSET_ASCII, CHARSET_EBCDIC, anyMatch);
        DCommUtils.cvtCharSet(CHARSET_ASCII, CHARSET_EBCDIC, exactMatch);
      }
    }
    catch (UnsupportedEncodingException uee) {
      logger.logFFDC(this, method, "Convert of platform to ASCII failed");
      logger.logException(this, method, uee);
      rc = RC_INTERNAL_ERROR;
    }

    if (rc == 0) {
      FunctionBitMap funcMap = createFunctionBitMap();

      VerbSignOn signOn = new VerbSignOn(admin, platform, sessionType, SessionUtils.createLangField(_jsonFormat), funcMap.getBytes(), anyMatch[0], exactMatch[0]);

      // Cleared before sending so that any failure below leaves the handler marked as not signed
      // on.
      _isSignedOn = false;

      rc = sendVerb(signOn);
      if (rc == 0) {
        Verb verb = receiveVerb(VB_SignOnResp);
        if (verb == null)
          rc = getLastError();
        else {
          _dsmSessInfo = SessionUtils.initDsmSessionInfo((VerbSignOnResp)verb, _serverCharSet);
          if (_dsmSessInfo == null)
            rc = RC_VERB_INVALID;
          else {
            int resultCode = _dsmSessInfo.getResultCode();
            if (resultCode != 0) {
              logger.text(this, method, "Sign-on rejected");
              // Server rejections are offset, so a server result code of 5 is returned as
              // REJECT_CODES_START + 5.
              rc = resultCode + REJECT_CODES_START;
            } else {
              // This option decides which authentication path useAuthProtocolV1 takes next.
              _authOption = _dsmSessInfo.getAuthentication();

              _isSignedOn = true;
            }
          }
        }
      }
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  /**
   * The first matching test wins. Express servers come first, then among AES servers V2 beats
   * V710, which beats V633, which beats plain AES. A server with both the V2 and V710 bits
   * therefore gets the V2 capability table.
   */
  private FunctionBitMap createFunctionBitMap()
  {
    String method = "createFunctionBitMap";

    FunctionBitMap funcMap = new FunctionBitMap();
    if (_serverInfo.testBit(MAP_SERVER_EXPRESS)) {
      logger.text(this, method, new StringBuilder().append("Express server. Trust is ").append(_trusted).toString());
      funcMap.setMapWithTable(_trusted ? SessConst.expressTrustedCapabilityTable : SessConst.expressCapabilityTable);
    }
    else if (_serverInfo.useAES()) {
      if (_serverInfo.testBit(MAP_SERVER_AUTH_PROTOCOL_V2)) {
        logger.text(this, method, "Enterprise server with new Authentication 2.0 protocol");

        funcMap.setMapWithTable(SessConst.clientCapabilityTableAuthProtocolV2);
      }
      else if (_serverInfo.testBit(MAP_SERVER_V710)) {
        logger.text(this, method, "7.1 Enterprise server with new Push function");

        funcMap.setMapWithTable(SessConst.clientCapabilityTable71);
      }
      else if (_serverInfo.testBit(MAP_SERVER_V633)) {
        logger.text(this, method, "6.3.3+ Enterprise server with Complex Password");

        funcMap.setMapWithTable(SessConst.cpCapabilityTable);
      }
      else {
        logger.text(this, method, "6.3+ Enterprise server with AES");

        funcMap.setMapWithTable(SessConst.aesCapabilityTable);
      }

    }
    else
    {
      logger.text(this, method, "Enterprise server");
      funcMap.setMapWithTable(SessConst.clientCapabilityTable);
    }

    return funcMap;
  }

  protected int negotiateSession(short sessionType, String admin, boolean useHandstamp)
  {
    String method = "negotiateSession";
    // Handstamp and TOTP are mutually exclusive and handstamp takes priority. With useHandstamp
    // false and the MFA bit set, the method is NEGOTIATE_METHOD_SIMPLE + NEGOTIATE_METHOD_TOTP.
    int negotiateMethod = NEGOTIATE_METHOD_SIMPLE;
    if (useHandstamp)
      negotiateMethod += NEGOTIATE_METHOD_HANDSTAMP;
    else if (_serverInfo.testBit(MAP_SERVER_MFA_CAPABLE)) {
      negotiateMethod += NEGOTIATE_METHOD_TOTP;
    }

    VerbNegotiate negotiate = new VerbNegotiate(sessionType, admin, negotiateMethod);

    // Cleared first so a failed or rejected negotiation leaves the flag false.
    _isNegotiated = false;

    int rc = sendVerb(negotiate);
    if (rc == 0) {
      Verb verb = receiveVerb(VB_NegotiateResp);
      if (verb == null)
        rc = getLastError();
      else {
        int resultCode = ((VerbNegotiateResp)verb).getResultCode();
        if (resultCode != 0) {
          logger.text(this, method, new StringBuilder().append("Negotiate rejected: ").append(resultCode).toString());
          // Rejections are offset by REJECT_CODES_START the same way signOnSession does.
          rc = resultCode + REJECT_CODES_START;
        } else {
          _methodToUse = ((VerbNegotiateResp)verb).getMethodToUse();

          _isNegotiated = true;
        }
      }
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  /**
   * Converts with the platform default charset, unlike signOnSession and doSimpleAuthentication,
   * which use ASCII.
   */
  protected byte[] preparePwd(String password)
  {
    String method = "preparePwd";

    logger.text(this, method, "Prepare the password for authentication");

    byte[] pwdBuffer = password.getBytes();

    if (pwdBuffer == null) {
      logger.text(this, method, "Encrypt password failed");
    }

    logger.exit(this, method, new StringBuilder().append("pwdBuffer: ").append(pwdBuffer).toString());
    return pwdBuffer;
  }

  /**
   * Runs a key exchange. It sends the encrypted message in a SignOnAuth verb, takes a SignOnAuth
   * reply, derives yToken from the server's second message, and sends yToken back. Then it
   * compares the handler's two validation tokens over keySize bytes locally. No reply is read
   * after yToken; doAuthentication reads the AuthResult that follows. rc starts at
   * RC_INTERNAL_ERROR, so a failed encryption returns that.
   */
  protected int authenticateSession(String password)
  {
    String method = "authenticateSession";

    Verb verb = null;

    int rc = RC_INTERNAL_ERROR;

    int keySize = _authHandler.getKeySize();
    logger.entry(this, method, new StringBuilder().append("keySize: ").append(keySize).toString());

    byte[] authMsg = _authHandler.encryptAuthMsg(password);
    if (authMsg == null) {
      logger.text(this, method, "Can't encrypt authorization message");
    }
    else {
      logger.text(this, method, new StringBuilder().append("authMsg: ").append(ApiUtils.formatData(authMsg)).toString());

      rc = sendVerb(new VerbSignOnAuth(authMsg));
      if (rc == 0) {
        verb = receiveVerb(VB_SignOnAuth);
        if (verb == null)
          rc = getLastError();
      }
      if (rc == 0) {
        byte[] authMsg2 = SessionUtils.extractAuthMsg2((VerbSignOnAuth)verb);
        if (authMsg2 == null)
          logger.text(this, method, "Can't extract authorization message 2");
        else {
          byte[] yToken = _authHandler.processAuthMsg2(authMsg2);
          if (yToken == null) {
            logger.logFFDC(this, method, "Auth message 2 processing failed");
            rc = RC_AUTH_FAILURE;
          } else {
            logger.text(this, method, new StringBuilder().append("yToken: ").append(ApiUtils.formatData(yToken)).toString());

            rc = sendVerb(new VerbSignOnAuth(yToken));
            if (rc == 0) {
              // A token mismatch fails with RC_AUTH_FAILURE even though yToken has already gone to
              // the server.
              if (!SessionUtils.compareKeys(_authHandler.getValToken(), _authHandler.getValToken2(), keySize))
              {
                rc = RC_AUTH_FAILURE;
              }
            }
            else logger.text(this, method, new StringBuilder().append("sendRC: ").append(rc).toString());
          }
        }
      }
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  protected int identifyServer()
  {
    String method = "identifyServer";

    int rc = sendVerb(new VerbIdentify());
    if (rc == 0) {
      Verb verb = receiveVerb(VB_IdentifyResp);
      if (verb == null) {
        rc = getLastError();
        logoff();
      } else {
        // Replaces _serverInfo wholesale with what the server reports, so capability bits set
        // earlier are lost; a null result gives RC_VERB_INVALID.
        _serverInfo = SessionUtils.initServerInfo((VerbIdentifyResp)verb);
        if (_serverInfo == null)
          rc = RC_VERB_INVALID;
        else {
          _serverCharSet = _serverInfo.getCharSet();
        }
      }
    }
    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  /**
   * Requires both the XML stream bit and a server level of at least version 5 release 3. Version 5
   * release 2 gives RC_SERVER_DOWNLEVEL. Version 6 passes the level test, but the early return
   * still returns RC_SERVER_DOWNLEVEL if the XML bit was missing.
   */
  protected int checkValidServer()
  {
    int rc = 0;
    String method = "checkValidServer";

    if (!_serverInfo.testBit(MAP_SERVER_XML_STREAM)) {
      logger.text(this, method, "NO XML support");
      rc = RC_SERVER_DOWNLEVEL;
    }

    if ((_serverInfo.getServVersion() > 5) || 
      ((_serverInfo.getServVersion() == 5) && (_serverInfo.getServRelease() >= 3)))
    {
      return rc;
    }
    rc = RC_SERVER_DOWNLEVEL;

    return rc;
  }

  protected int establishServerSession(String admin, String password, String server, int port, PORT_TYPE portType, short sessionType, boolean useTLS12Only, boolean useHandstamp)
  {
    String method = "establishServerSession";

    int rc = 0;

    // The store password here is _keyStorePW, so setTrustStorePW must be called before connecting.
    _session = new Session(server, port, portType, _trustStoreName, _keyStorePW, _trustedFingerprint, _extendedTimeout, _useAlways, useTLS12Only);
    if (_session == null) {
      rc = RC_ABORT_NO_MEMORY;
    }
    else
    {
      rc = _session.getLastError();
    }

    if (rc == 0) {
      rc = identifyServer();
      if (rc == 0) {
        rc = checkValidServer();
      }
    }

    if (rc == 0) {
      // Set before either protocol runs so the Session knows whether the server offers MFA.
      _session.setMfaCapable(_serverInfo.testBit(MAP_SERVER_MFA_CAPABLE));
      // V2 servers are refused with RC_REJECT_SSL_REQUIRED on a TCP port; servers without the V2
      // bit use the older sign-on-then-authenticate sequence.
      if (_serverInfo.testBit(MAP_SERVER_AUTH_PROTOCOL_V2)) {
        if (portType != PORT_TYPE.SSL)
          rc = RC_REJECT_SSL_REQUIRED;
        else
          rc = useAuthProtocolV2(admin, password, server, port, portType, sessionType, useHandstamp);
      }
      else {
        rc = useAuthProtocolV1(admin, password, sessionType);
      }

    }

    logger.exit(this, method, new StringBuilder().append("rc: ").append(rc).toString());
    return rc;
  }

  /**
   * V2 order is negotiate, then authenticate, then sign on. Sign-on also proceeds after
   * RC_TOTP_TRANSITIONAL_BAD_TOKEN, and its result replaces that code, so a successful sign-on
   * returns 0.
   */
  private int useAuthProtocolV2(String admin, String password, String server, int port, PORT_TYPE portType, short sessionType, boolean useHandstamp)
  {
    int rc = 0;
    if (portType != PORT_TYPE.SSL) {
      logger.text(this, "useAuthProtocolV2", "Invalid port type.  Must be SSL");

      rc = RC_REJECT_SSL_REQUIRED;
    } else {
      rc = negotiateSession(sessionType, admin, useHandstamp);
      if (rc == 0) {
        rc = doAuthenticationV2(password);
        if ((rc == 0) || (rc == RC_TOTP_TRANSITIONAL_BAD_TOKEN)) {
          rc = signOnSession(admin, sessionType);
        }
      }
    }
    return rc;
  }

  private int doAuthenticationV2(String password)
  {
    String method = "doAuthenticationV2";
    int rc = 0;

    logger.text(this, method, new StringBuilder().append("_serverCharSet: ").append(_serverCharSet).toString());

    // The handler is built from the server charset and auth type recorded by identifyServer.
    _authHandler = new AuthenticationHandler(_serverCharSet, _serverInfo.getServAuthType());

    if (_authHandler == null) {
      logger.text(this, method, "Create authentication handler failed");

      rc = RC_INTERNAL_ERROR;
    } else {
      byte[] authMsg = _authHandler.encryptAuthMsg(password);
      // A null encrypted message aborts with RC_INTERNAL_ERROR before anything is sent.
      if (authMsg == null) {
        logger.text(this, method, "Cannot encrypt authorization message");

        rc = RC_INTERNAL_ERROR;
      } else {
        rc = sendVerb(new VerbAuthenticate(password));
        if (rc == 0) {
          Verb verb = receiveVerb(VB_AuthenticateResp);
          if (verb == null)
            rc = getLastError();
          else {
            VerbAuthenticateResp resultVerb = (VerbAuthenticateResp)verb;
            int resultCode = resultVerb.getResultCode();

            if (resultCode != AUTH_SUCCESS) {
              // When the result is AUTH_TOTP_ENROLLED (9), the TOTP URI is kept in ServerInfo
              // before the code is converted to 223.
              if (resultCode == AUTH_TOTP_ENROLLED) {
                _serverInfo.setTotpUri(resultVerb.getTotpUri().toString());
                logger.text(this, method, "totpUriSet");
              }

              logger.text(this, method, new StringBuilder().append("protocolv2 authentication failed: ").append(resultCode).toString());
              rc = convertAuthCode(resultCode);
            } else {
              // A handstamp is stored only when present and non-empty, so an earlier value in
              // ServerInfo is kept otherwise.
              if ((resultVerb.getHandstamp() != null) && (!resultVerb.getHandstamp().toString().isEmpty())) {
                _serverInfo.setHandstamp(resultVerb.getHandstamp().toString());
              }
              _isAuthenticated = true;

              int days = resultVerb.getDaysTilExpire();
              _serverInfo.setDaysTillPassExp(days);
              logger.text(this, method, new StringBuilder().append("daysLeftUntilPasswordExpire: ").append(days).toString());
            }

          }

        }

      }

    }

    logger.exit(this, method, new StringBuilder().append("rc:").append(rc).toString());
    return rc;
  }

  /**
   * Sign-on comes first because its response sets _authOption, which picks the method. A null or
   * empty password is rejected with RC_INVALID_PARAMS only after the sign-on has been accepted.
   */
  private int useAuthProtocolV1(String admin, String password, short sessionType)
  {
    int rc = signOnSession(admin, sessionType);
    if (rc == 0) {
      if ((password == null) || (password.length() <= 0))
        rc = RC_INVALID_PARAMS;
      else {
        if (_authOption != AUTH_SIMPLE)
          rc = doAuthentication(password);
        else {
          rc = doSimpleAuthentication(password);
        }
      }
    }

    return rc;
  }

  /**
   * Called for every option except AUTH_SIMPLE. Only AUTH_ON runs the key exchange; with AUTH_OFF,
   * rc stays 0 and the code goes straight to waiting for the AuthResult verb.
   */
  private int doAuthentication(String password) {
    String method = "doAuthentication";
    int rc = 0;
    if (_authOption == AUTH_ON) {
      logger.text(this, method, new StringBuilder().append("_serverCharSet: ").append(_serverCharSet).toString());

      _authHandler = new AuthenticationHandler(_serverCharSet, _serverInfo.getServAuthType());

      if (_authHandler == null) {
        logger.text(this, method, "Create auth handler falied");

        rc = RC_INTERNAL_ERROR;
      } else {
        rc = authenticateSession(password);
      }
    }

    if (rc == 0) {
      Verb verb = receiveVerb(VB_AuthResult);
      if (verb == null)
        rc = getLastError();
      else
        try {
          int resultCode = ((VerbAuthResult)verb).getResultCode();
          if (resultCode != AUTH_SUCCESS) {
            logger.text(this, method, new StringBuilder().append("session authentication failed: ").append(resultCode).toString());

            rc = convertAuthCode(resultCode);
          }
        } catch (NullPointerException e) {
          logger.text(this, method, "Invalid element list in verb");
          rc = RC_VERB_INVALID;
        }
    }

    logger.exit(this, method, new StringBuilder().append("rc:").append(rc).toString());
    return rc;
  }

  private int doSimpleAuthentication(String password) {
    String method = "doSimpleAuthentication";

    int rc = 0;

    byte[] pwd = null;
    try {
      // The password is sent as ASCII bytes, and the reply must be the extended AuthResultEx verb,
      // not AuthResult.
      pwd = password.getBytes("ASCII");
      VerbSignOnSimpleAuth signOnSimpleAuth = new VerbSignOnSimpleAuth(pwd);
      rc = sendVerb(signOnSimpleAuth);
      if (rc == 0) {
        Verb verb = receiveVerb(VB_AuthResultEx);
        if (verb == null)
          rc = getLastError();
        else
          try {
            VerbAuthResultEx resultVerb = (VerbAuthResultEx)verb;
            int resultCode = resultVerb.getResultCode();
            if (resultCode != AUTH_SUCCESS) {
              logger.text(this, method, new StringBuilder().append("simple authentication failed: ").append(resultCode).toString());

              rc = convertAuthCode(resultCode);
              // 219 is what convertAuthCode returns for AUTH_PW_EXP_WARN (6), so days until expiry
              // are stored only in the expiry-warning case.
              if (rc == 219) {
                int days = resultVerb.getDaysTillExpForAdmin();
                _serverInfo.setDaysTillPassExp(days);
                logger.text(this, method, new StringBuilder().append("daysLeftUntilPasswordExpire: ").append(days).toString());
              }

            }

          }
          catch (NullPointerException e)
          {
            logger.text(this, method, "Invalid element list in verb");
            rc = RC_VERB_INVALID;
          }
      }
    }
    catch (UnsupportedEncodingException uee)
    {
      logger.logFFDC(this, method, "failed to convert the password");
      logger.logException(this, method, uee);
    }

    logger.exit(this, method, new StringBuilder().append("rc:").append(rc).toString());
    return rc;
  }

  // Maps a server authentication result code to an API return code
  private static int convertAuthCode(int authCode) {
    // Any code not listed falls back to 214. For example, AUTH_PASSWORD_EXPIRED (3) becomes 353
    // and AUTH_PW_EXP_WARN (6) becomes 219.
    int rc = 214;

    switch (authCode) {
    case 3:
      rc = 353;
      break;
    case 4:
      rc = 362;
      break;
    case 5:
      rc = 220;
      break;
    case 6:
      rc = 219;
      break;
    case 7:
      rc = 218;
      break;
    case 8:
      rc = 224;
      break;
    // As the last case, it needs no break; falling out of the switch returns 223.
    case 9:
      rc = 223;
    }

    return rc;
  }
}
