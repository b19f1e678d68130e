package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.util.KeyStoreUtils;
import com.syrerio.dsm.adminapi.util.Options;
import com.syrerio.dsm.adminapi.util.RC;
import com.syrerio.dsm.adminapi.util.TrustStoreManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.bind.DatatypeConverter;

/**
 * This class is responsible for establishing a secure connection with the server.
 * If certificate authentication is needed, a connection is returned to the GUI to
 * get certificates accepted. Otherwise, this class runs the SSL handshake and
 * returns a socket connection that can be used by the client for communicating
 * with the server.
 */

public class SSLComm extends Comm {

    private static final String TLSSL_TLSv2 = "SSL_TLSv2";
    private static final String TLS_V_1_2 = "TLSv1.2";
    private static final String TLS_V_1_1 = "TLSv1.1";
    private static final String TLS_V_1_0 = "TLSv1";
    private enum Protocols {
        TLS_V10(TLS_V_1_0),
        TLS_V11(TLS_V_1_1),
        TLS_V12(TLS_V_1_2),
        TLSSL_V2(TLSSL_TLSv2),
        TRANSITION(TLSSL_TLSv2);
    
        private String name;
    
        Protocols(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
        
        @Override
        public String toString(){
            return name;
        }
    }
    
    private static final String DEPRECIATED_SSL_V_3_0 = "SSLv3";
    private static final Set<String> UNSUPPORTED_PROTOCOLS = new HashSet<String>(Arrays.asList(new String [] {"SSLv3"}));
    
    private SSLSocket _connection;
    private TrustManagerFactory _tmf;
    private KeyManagerFactory _kmf;
    private KeyStore _clientKeyStore = null;  // use when initializing _tmf
    private boolean _certificateNeeded;
    private BufferedInputStream _input;
    private BufferedOutputStream _output;

    private String _trustStoreFileName;
    private char[] _keyStorePW;
    private String _fingerprint;
    private int _timeout;
    private int _extendedTimeout;
    private boolean _useAlways;
    private final boolean _isTLS12Only;
    private final int _defaultExtendedTimeout;

    private static final int DEFAULT_TIMEOUT = 60000;
    private static final int EXTENDED_TIMEOUT = 240000; // 4 minutes
    private static final String TCP_TIMEOUT = "tcp.timeout";
    private static final String TCP_EXTENDED_TIMEOUT = "tcp.extend.timeout";
    private static final String CERT_ERROR_MSG1 = "unable to find valid certification path to requested target"; 
    private static final String CERT_ERROR_MSG2 = "No trusted certificate found";
    private static final String CERT_ERROR_MSG3 = "Certificate expired";

    /**
     * Default constructor. All parameters should be valid.
     *
     * @param trustStore Fully qualified filename of the truststore.
     */
    public SSLComm(String trustStore, int extendedTimeout) {
        this (trustStore, null, null, extendedTimeout, false, false);
    }

    /**
     * Constructor used to consume the information needed to retrieve certificates for
     * client authentication while also including support for GUI connections to
     * dataretrieval sessions.
     *
     * @param trustStore Fully qualified filename of the truststore.
     * @param keyStorePW Password for the keystore (may be null)
     * @param fp Text fingerprint for server SSL validation (if desired)
     */
    public SSLComm(String trustStore, char[] keyStorePW, String fp, int extendedTimeout, boolean useAlways, boolean isTLS12Only) {
        _trustStoreFileName = trustStore;
        _keyStorePW = keyStorePW;
        _fingerprint = fp;
        if (extendedTimeout == -1) {
            _defaultExtendedTimeout = EXTENDED_TIMEOUT;
        } else {
            _defaultExtendedTimeout = (DEFAULT_TIMEOUT * extendedTimeout);
        }
        _connection = null;
        _tmf = null;
        _kmf = null;
        _input = null;
        _output = null;
        _useAlways = useAlways;
        _isTLS12Only = isTLS12Only;
    }

    /**
     * Opens a connection to the server with the provided parameters. If failure occurs
     * or the server is unreachable, an appropriate return code is set.
     *
     * @param hla Host logical address.
     * @param port Server port.
     *
     * @return 0 on success, else failure.
     */
    @Override
    public int openConnection(String hla, int port) {
        final String method = "openConnection";
        int rc = 0;
        Protocols protocol = Protocols.TLS_V12;
        
        logger.entry(this, method, "HLA:LLA " + hla + ":" + port);
        if (!_isTLS12Only) {
            protocol = Protocols.TRANSITION;
        }
        if (hla == null) {
            rc = RC.RC_INVALID_ADDRESS;
        } else if ((_trustStoreFileName == null) && (_fingerprint == null)) {
            rc = RC.RC_TRUST_STORE_FILE_NOT_EXIST;
        } else {
            SetTimeoutValues();
            try {
                rc = openSSLSocket(hla, port, protocol);
                if (((rc == 0) || (rc == RC.RC_SSL_CERTIFICATE_REQUIRED))
                    && (_connection != null)) {
                    if (_useAlways) {
                        extendCommTimeout();
                    } else {                                
                        normalCommTimeout();
                    }
                    _input = new BufferedInputStream (_connection.getInputStream(), 32768);
                    _output = new BufferedOutputStream (_connection.getOutputStream(), 32768);
                    if (logger.isLogging()) {
                        TraceSocketOptions(method);
                    }
                }
            } catch (UnknownHostException uhe) {
                logger.logFFDC(this, method, "HLA:LLA " + hla + ":" + port);
                logger.logFFDC(this, method, "UnknownHostException: " + uhe);
                rc = RC.RC_INVALID_ADDRESS;
            } catch (IllegalArgumentException iae) {
                logger.logFFDC(this, method, "IllegalArgumentException: " + iae);
                rc = RC.RC_INVALID_PARAMS;
            } catch (ConnectException ce) {
                logger.logFFDC(this, method, "ConnectException: " + ce);
                rc = RC.RC_INVALID_PORT;
            } catch (IOException ioe) {
                logger.logFFDC(this, method, "IOException: " + ioe);
                rc = RC.RC_IO_ERROR_OCCURED;
            }

            if ((rc != 0) && (rc != RC.RC_SSL_CERTIFICATE_REQUIRED)) {
                closeConnection();
            }
        }
        
        logger.exit(this, method, "rc: " + rc);
        return rc;
    }

    /**
     * Saves the server certificate into the truststore that was provided.
     * 
     * @param certificateStore Byte array of the certificate.
     * @param hostName Name of host to store with its certificate.
     * @param port Port of host to store with its certificate.
     * @param adminPassword Password used to access by byte array certificate truststore.
     * @param truststorePassword Password used to access the local truststore.
     * 
     * @return 0 on success, else failure.
     */
    public int saveServerCertificate(byte[] certificateStore, String hostName, int port, String adminPassword, String truststorePassword) {

        final String method = "saveServerCertificate";
        TrustStoreManager clientStore = null;
        TrustStoreManager apiStore = null;
        Exception ex;
        int rc = 0;
        
        try {
            apiStore = new TrustStoreManager (_trustStoreFileName, truststorePassword);

            try {
                clientStore = new TrustStoreManager (certificateStore, adminPassword.toUpperCase());
            } catch (Exception ex1) {
                ex = ex1;
                Comm.logger.text(this.getClass().getCanonicalName(), method, ex.getMessage());
                rc = RC.RC_AUTH_FAILURE;
                throw ex;
            }
            
            /* Look at certificate from protected socket and obtained from server */

            if (clientStore.getSize() > 0) {
                /*
                 * If the certificates obtained from the server match the ones seen
                 * during the handshake, save them into the local truststore so that
                 * future connections will not require certificate authentication.
                 */
                rc = KeyStoreUtils.verifyCertificatesMatch(getHandshakeCertChain(), clientStore);
                if (rc == 0) {
                    /* Save the certificate into local truststore. */
                    KeyStoreUtils.copyTruststoreEntries(clientStore.getKs(), apiStore.getKs(), hostName + "-" + port);
                    apiStore.saveSafeTrustStore();
                }
            }

        } catch (Exception ex2) {
            Comm.logger.logException(this, method, ex2);
            if (rc != RC.RC_AUTH_FAILURE) {
                rc = RC.RC_SSL_CERT_ERROR;
            }
            
        }
        
        logger.exit(this, method, "Exit from Saving certificate into truststore, rc: " + rc );
        return rc;
    }

    /**
     * Saves the server certificate into the truststore that was provided.
     * 
     * @param certChain X509Certificate[] chain array to append to trust store.
     * @param hostName host name associated with certChain for lookup when starting connection
     * @param port Port of host to store with its certificate.
     * @param truststorePassword Password used to access the local truststore.
     * 
     * @return 0 on success, else failure.
     */
    public int saveServerCertificate(X509Certificate[] certChain, String hostName, int port, String truststorePassword) {

        final String method = "saveServerCertificate";
        TrustStoreManager apiStore = null;
        int rc = 0;
        
        try {
            apiStore = new TrustStoreManager (_trustStoreFileName, truststorePassword);
            
            /* Save the certificate into local truststore. */
            apiStore.addX509CertificateChain(hostName + "-" + port, certChain);
            apiStore.saveSafeTrustStore();

        } catch (Exception ex2) {
            Comm.logger.logException(this, method, ex2);
            if (rc != RC.RC_AUTH_FAILURE) {
                rc = RC.RC_SSL_CERT_ERROR;
            }
            
        }
        
        logger.exit(this, method, "Exit from Saving certificate into truststore, rc: " + rc );
        return rc;
    }    
    
    /**
     * Closes the current connection. Nulls TrustManagerFactory to ensure that trust
     * store can be properly opened on later connections.
     */
    @Override
    public void closeConnection() {
        if (_connection != null) {
            try {
                _connection.close();
            } catch (Exception e) {}
        }

        _connection = null;
        _tmf = null;
    }

    /**
     * Receives the amount of data specified. If successful
     * the returned byte array should be the same as the requested size.
     *
     * @param amt Amount of data to be received.
     * 
     * @return Returned data. Null if cannot be obtained.
     */
    @Override
    public byte[] receive(int amt) throws IOException {
        byte[] buffer = new byte[amt];

        int got = 0;
        int n;
        do {
            if ((n = receive(buffer, got, amt - got)) == -1) {
                return null;
            }
            got += n;
        } while (got < amt);

        return buffer;
    }

    /**
     * Receives up to the specified amount of data.
     *
     * @param buffer Received data now in this buffer.
     * @param offset Byte offset in buffer at which to start storing received data.
     * @param amt Amount of data to be received.
     * 
     * @return Number of bytes read, or -1 on end of file or failure.
     */
    @Override
    public int receive(byte[] buffer, int offset, int amt) throws IOException {
        final String method = "receive";
        int rc = 0;
        
        logger.entry(this, method, "amt: " + amt);

        if (_connection == null) {
            logger.text(this, method, "Connection == null");
            rc = -1;
        } else if (buffer.length < amt) {
            //Makes sure the receiving buffer of the InputStream is not to small.
            logger.text(this, method, "Buffer too small for amount: " + buffer.length);
            rc = -1;
        } else if (_input == null) {
            logger.text(this, method, "Null input stream detected");
            _input = new BufferedInputStream (_connection.getInputStream(), 32768);
            if (_input == null) {
                logger.text(this, method, "Stream recovery failed");
                rc = -1;
            }
        }

        if (rc == 0) {
            rc = _input.read(buffer, offset, amt);  // Returns -1 if end of file.
        }

        logger.exit(this, method, "Bytes read: " + rc);
        return rc;
    }

    /**
     * Sends data over the secure connection previously established.
     *
     * @param data RltSend data.
     * 
     * @return 0 on success, otherwise failure.
     */
    @Override
    public int send(byte[] data) throws IOException {
        final String method = "send";
        int rc = 0;

        if (_connection == null) {
            logger.text(this, method, "Connection == null");
            rc = RC.RC_NOT_CONNECTED;
        } else if (_output == null) {
            logger.text(this, method, "Null output stream detected");
            _output = new BufferedOutputStream (_connection.getOutputStream(), 32768);
            if (_output == null) {
                logger.text(this, method, "Stream recovery failed");
                rc = RC.RC_TCPIP_FAILURE;
            }
        }

        if (rc == 0) {
            _output.write(data, 0, data.length);
        }

        return rc;
    }

    /**
     * Flushes the socket OutputStream.
     */
    @Override
    public void flush() throws IOException {
        if (_output != null) {
            _output.flush();
        }
    }

    /**
     * Determines whether or not a connection is established to the server at this time.
     *
     * @return True if connected to the server, else false.
     */
    @Override
    public boolean isConnected() {
        boolean connected = true;

        if (_connection == null) {
            connected = false;
        }
        
        return connected;
    }

    /**
     * Extends the communication timeout. This should be done when doing
     * certain time consuming operations like data retrieval.
     */
    @Override
    public void extendCommTimeout() {
        final String method = "extendCommTimeout";
        
        if (_connection != null) {
            try {
                _connection.setSoTimeout(_extendedTimeout);
                if (logger.isLogging()) {
                    TraceSocketOptions(method);
                }
            } catch (Exception e) {
                logger.text(this, method, "Unable to update timeout");
            }
        } else {
            logger.text(this, method, "Not connected to server");
        }
    }

    /**
     * Restores the normal communication timeout.
     */
    @Override
    public void normalCommTimeout() {
        final String method = "normalCommTimeout";
        
        if (_connection != null) {
            try {
                _connection.setSoTimeout(_timeout);
                if (logger.isLogging()) {
                    TraceSocketOptions(method);
                }
            } catch (Exception e) {
                logger.text(this, method, "Unable to update timeout");
            }
        } else {
            logger.text(this, method, "Not connected to server.");
        }
    }

    /**
     * Returns Server certificates received during server handshake.
     * 
     * @return X509Certificate array of server certificates.
     */
    @Override
    public X509Certificate[] getHandshakeCertChain() {
        X509Certificate[] myCerts = null;
        
        try {
            myCerts = (X509Certificate[]) _connection.getSession().getPeerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            logger.logException(this, "getHandshakeCertChain", e);
        }
        
        return myCerts;
    }
    
    private class _CustomKeyManager extends X509ExtendedKeyManager {
        private X509ExtendedKeyManager theKeyManager;

        _CustomKeyManager() throws NoSuchProviderException {
            KeyManager[] kms = _kmf.getKeyManagers();
            for (int i = 0; i < kms.length; i++) {
                if (kms[i] instanceof X509ExtendedKeyManager) {
                    theKeyManager = (X509ExtendedKeyManager) kms[i];
                    logger.text(this, "X509ExtendedKeyManager", "found trustmanager");
                    return;
                }
            }
            if (theKeyManager == null) {
                throw new NoSuchProviderException("No X509ExtendedKeyManager exists in defaultKeyManager?!");
            }
        }

        @Override
        public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
            logger.text(this, "chooseEngineClientAlias", "keytype length is " + keyType.length);
            return theKeyManager.chooseEngineClientAlias(keyType, null, engine);
        }
        
        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            logger.text(this, "chooseEngineServerAlias", "keytype is " + keyType);
            return theKeyManager.chooseEngineServerAlias(keyType, null, engine);
        }
        
        @Override
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            logger.text(this, "chooseClientAlias", "keyTypes is " + keyTypes.length);
            return theKeyManager.chooseClientAlias(keyTypes, null, socket);
        }
        
        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            logger.text(this, "chooseServerAlias", "keytype: " + keyType);
            return theKeyManager.chooseServerAlias(keyType, null, socket);
        }
        
        @Override
        public PrivateKey getPrivateKey(String key) {
            logger.text(this, "getPrivateKey", "key is " + key);
            return theKeyManager.getPrivateKey(key);
        }
        
        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            logger.text(this, "getCertificateChain", "alias is " + alias);
            return theKeyManager.getCertificateChain(alias);
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            logger.text(this, "getClientAliases", "keytype: " + keyType);
            return theKeyManager.getClientAliases(keyType, issuers);
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            logger.text(this, "getServerAliases", "keytype: " + keyType);
            return theKeyManager.getServerAliases(keyType, issuers);
        }

    }
    
    private class _X509TrustManager implements X509TrustManager {
        X509TrustManager theTrustManager;
        private X509Certificate[] accepted;

        _X509TrustManager () throws Exception {
            if (_fingerprint == null) {
                TrustManager[] tms = _tmf.getTrustManagers();
                for (int i = 0; i < tms.length; i++) {
                    if (tms[i] instanceof X509TrustManager) {
                        theTrustManager = (X509TrustManager) tms[i];
                        logger.text(this, "_X509TrustManager", "found trustmanager");
                        return;
                    }
                }
                if (theTrustManager == null) {
                    throw new NoSuchProviderException ("No X509TrustManager exists in dbstore " + _trustStoreFileName);
                }
            }
        }
        
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                logger.text(this, "checkClientTrusted", "checking " + chain.length + " certificates");
                theTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException excep) {
                throw excep;
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (_fingerprint != null) {
                // the pin is the server's own certificate, the first of the chain
                try {
                    MessageDigest md = MessageDigest.getInstance ("SHA-256");
                    md.update(chain[0].getEncoded());
                    if (_fingerprint.equals(DatatypeConverter.printHexBinary(md.digest()).toLowerCase())) {
                        accepted = chain;
                        return;
                    }
                } catch (Exception e) {
                    logger.logException(this, "checkServerTrusted", e);
                }
                // the server's certificate does not match the expected fingerprint
                throw new CertificateException("Server certificate does not match the expected fingerprint");
            } else {
                try {
                    logger.text(this, "checkServerTrusted-1", "checking " + chain.length + " certificates");
                    theTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    logger.text(this, "checkServerTrusted-2", "***NO TRUSTED CERTIFICATE TO HOST.***");
                    _certificateNeeded = true;
                } catch (RuntimeException excep) {
                    // An empty truststore surfaces as a RuntimeException caused by InvalidAlgorithmParameterException
                    if (excep.getCause() instanceof InvalidAlgorithmParameterException) { 
                        logger.text(this, "checkServerTrusted-3", "Got runtime exception that interpreted as empty truststore, so certificate is needed");
                        _certificateNeeded = true;
                    } else {
                        throw excep;
                    }
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (_fingerprint != null) {
                return accepted;
            } else {
                return theTrustManager.getAcceptedIssuers();
            }
        }        
    }    
    
    /**
     * Sets the socket timeout values from the options, falling back to the
     * defaults when an option is missing or invalid.
     */
    private void SetTimeoutValues() {

        _timeout = DEFAULT_TIMEOUT;
        String optValue = Options.getOption(TCP_TIMEOUT);
        
        if (optValue != null) {
            try {
                _timeout = Integer.parseInt(optValue);
            } catch (Exception e) {
                _timeout = DEFAULT_TIMEOUT;
            }
        }

        _extendedTimeout = _defaultExtendedTimeout;
        optValue = Options.getOption(TCP_EXTENDED_TIMEOUT);
        if (optValue != null) {
            try {
                _extendedTimeout = Integer.parseInt(optValue);
            } catch (Exception e) {
                _extendedTimeout = _defaultExtendedTimeout;
            }
        }
    }

    /**
     * Opens the trust store provided by the constructor and initializes
     * the TrustManagerFactory to trust certificates that are stored in the trust
     * store.
     * 
     * @return 0 on success, otherwise failure.
     */
    private int initTrustManager() {
        final String method = "initTrustManager";

        int rc = 0;
        
        if (_fingerprint != null) {
            logger.text(this, method, "using fingerprint to establish trust");
        } else if (_tmf == null) {
            logger.text(this, method, "opening trust store " + _trustStoreFileName);
            try {
                _clientKeyStore= KeyStore.getInstance("JKS");
                try (FileInputStream fis = new FileInputStream(_trustStoreFileName)) {
                    _clientKeyStore.load(fis, null);
                } catch (NoSuchAlgorithmException | CertificateException ex) {
                    rc = RC.RC_SSL_CERT_ERROR;
                    logger.logException(this, method, ex);
                } catch (IOException ioex) {
                    logger.logException(this, method, ioex);
                    rc = RC.RC_TRUST_STORE_FILE_NOT_EXIST;
                }

            } catch (KeyStoreException kse) {
                logger.logException(this, method, kse);
                rc = RC.RC_TRUST_STORE_FILE_NOT_EXIST;
            }
            
            if (rc == 0) {
                try {
                    _tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    _tmf.init(_clientKeyStore);
                } catch (KeyStoreException | NoSuchAlgorithmException ex) {
                    rc = RC.RC_SSL_CERT_ERROR;
                    logger.logException(this, method, ex);
                } 
            }
                
            // if this SSLManager includes the keystore, then we have to
            // add the truststore credentials so it can be found
            if (rc == 0 && _keyStorePW != null) {
                try {
                    _kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    _kmf.init(_clientKeyStore, _keyStorePW);
                } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException ke) {
                    rc = RC.RC_SSL_CERT_ERROR;
                    logger.logException(this, method, ke);
                }
            }
            
        }
        return rc;
    }

    /**
     * Opens an SSL enabled socket to the provided LLA. SSL handshaking is
     * enabled automatically via the startHandshake method call.
     *
     * @param hla Host logical address.
     * @param port Server port.
     * @param protocol SSL protocol to use
     * 
     * @return 0 on success, otherwise failure
     */
    private int openSSLSocket(String hla, int port, Protocols protocol) {

        final String method = "openSSLSocket";
        logger.entry(this, method, "HLA:LLA " + hla + ":" + port + ", protocol " + protocol);
        logger.text (this, method, "TLS 1.2 Only is :" + _isTLS12Only);
        
        int rc = initTrustManager();
        if (rc == 0) {
            try {
                _certificateNeeded = false;
                SSLContext sslCtx = SSLContext.getInstance(protocol.getName());

                // install a custom X509TrustManager into the SSLContext
                // X509TrustManager can checkClientTrusted and checkServerTrusted
                TrustManager[] trustManagers = { new _X509TrustManager() };

                KeyManager[] keyManagers = null;
                if (_keyStorePW != null && _kmf != null) {
                    logger.text(this, method, "Will use Custom KeyManager inf SSL Context.");
                    keyManagers = new KeyManager[] { new _CustomKeyManager() };
                }
                sslCtx.init(keyManagers, trustManagers, null);
                SSLSocketFactory sslFactory = sslCtx.getSocketFactory();

                _connection = (SSLSocket) sslFactory.createSocket(hla, port);
                disableProtocols(protocol);
                logger.text (this, method, "Handshake: " + protocol);
                _connection.startHandshake();
                if (_certificateNeeded) { 
                    rc = RC.RC_SSL_CERTIFICATE_REQUIRED;
                }
                
                logger.text (this, method, "Connected Protocol: " + _connection.getSession().getProtocol());
            } catch (FileNotFoundException | NoSuchProviderException excp) {
                logger.logException(this, method, excp);
                rc = RC.RC_TRUST_STORE_FILE_NOT_EXIST;
            
            } catch (UnknownHostException uhe) {
                logger.logFFDC(this, method, "HLA:LLA " + hla + ":" + port);
                logger.logFFDC(this, method, "UnknownHostException: " + uhe);
                rc = RC.RC_INVALID_ADDRESS;
                
            } catch (IOException ioe) {
                rc = RC.RC_PROTOCOL_ERROR;
                for ( Throwable t = ioe; t != null; t = t.getCause()){
                    String m = t.getMessage();
                    logger.text(this, method, "message:" + m + ", cause:" + t.toString());
                    if ( m != null &&
                        (m.equalsIgnoreCase (CERT_ERROR_MSG1) ||
                         m.equalsIgnoreCase (CERT_ERROR_MSG2) ||
                         m.equalsIgnoreCase (CERT_ERROR_MSG3))) {
                        logger.logFFDC(this, method, "IOException: " + m);
                        rc = RC.RC_SSL_CERT_ERROR;
                        break;
                    } else if (t instanceof SSLHandshakeException) {
                        rc = RC.RC_SSL_CERT_ERROR;
                        break;
                    } else if (t instanceof ConnectException || t instanceof SocketException) {
                        rc = RC.RC_INVALID_PORT;
                        break;
                    }
                }

            } catch (NoSuchAlgorithmException e) {
                logger.logFFDC(this, method, "No Such Algorithm Exception occurred");
                rc = RC.RC_PROTOCOL_ERROR;
                
            } catch (IllegalArgumentException iae) {
                logger.logFFDC(this, method, "IllegalArgumentException: " + iae);
                rc = RC.RC_INVALID_PARAMS;
                
            } catch (Exception e) {
                logger.logException (this, method, e);
                rc = RC.RC_PROTOCOL_ERROR;
            }
        }

        logger.exit (this, method, "rc: "+rc);
        return rc;
    }

    private int disableProtocols(Protocols protocol) {
        String method = "disableProtocols";
        int rc = 0;
        String[] protocols = _connection.getSSLParameters().getProtocols();
        if (protocols != null && protocols.length > 0) {
            List<String> strings = new ArrayList<String>(Arrays.asList(protocols));
            Iterator<String> it = strings.iterator();
            while (it.hasNext()) {
                String item = it.next();
                if (UNSUPPORTED_PROTOCOLS.contains(item)
                    || (protocol == Protocols.TLS_V12 && !TLS_V_1_2.equals(item))) {
                    it.remove();
                }
            }
            logger.text(this, method, "Enabled protocols for handshake: " + strings);
            
            _connection.setEnabledProtocols(strings.toArray(new String[strings.size()]));
        }
        
        logger.text(this, method, "Enabled ciphersuites for handshake: " + Arrays.toString(_connection.getSupportedCipherSuites()));
        return rc;
    }

    /* trace socket options after changing SO_TIMEOUT */
    private void TraceSocketOptions(String method) {

        StringBuffer sb = new StringBuffer("Socket Options[");

        try{

            sb.append(" SO_TIMEOUT=");
            sb.append(_connection.getSoTimeout());
            sb.append(" ,SO_LINGER=");
            sb.append(_connection.getSoLinger());
            sb.append(", TCP_DELAY=");
            sb.append(_connection.getTcpNoDelay());
            sb.append(", receive buffer size=");
            sb.append(_connection.getReceiveBufferSize());
            sb.append(", send buffer size=");
            sb.append(_connection.getSendBufferSize());

        }
        catch (Exception e){

            sb.append("Exception: ");
            sb.append(e.getMessage());
        }

        sb.append("]");

        logger.text(this, method, sb.toString() );
    }

}
