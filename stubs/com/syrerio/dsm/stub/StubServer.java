/*
 * STAND-IN FOR THE SERVER: a plain stand-in for the storage-management server, which cannot be had
 * here. It speaks the protocol of the client classes (session.verbs, session.datatypes) on 127.0.0.1
 * and keeps its administrators and client nodes in memory.
 */
package com.syrerio.dsm.stub;

import com.syrerio.dsm.adminapi.session.BaseSessionHandler;
import com.syrerio.dsm.adminapi.session.SessConst;
import com.syrerio.dsm.adminapi.session.verbs.FunctionBitMap;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;

import org.apache.commons.codec.binary.Base32;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Stand-in for the storage-management server. It listens on 127.0.0.1 on a TCP port (protocol v1)
 * and an SSL port (protocol v2, bits 72 and 125), both from its settings file, and holds in memory
 * the server identity, the administrators, the client nodes, the handstamps it issued, the alerts
 * and the open push sessions. Each connection is served by a {@link StubSession}.<br>
 * Usage: StubServer [settings file, default stubs/stubserver.properties]<br>
 * </font>
 */
public class StubServer
implements
VerbConst
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    /** Privilege classes and the message numbers that name them in a response */
    static final String[] PRIVILEGES      = { "system", "policy", "storage", "operator", "analyst" };
    static final int      PRIVILEGE_MSG   = 23440;

    private static final short[] BITS    = { SessConst.MAP_SERVER_DB_SERVER, SessConst.MAP_SERVER_XML_STREAM, SessConst.MAP_SERVER_AES,
                                             SessConst.MAP_SERVER_V630, SessConst.MAP_SERVER_V633,
                                             SessConst.MAP_SERVER_V710 };
    private static final short[] V2_BITS = { SessConst.MAP_SERVER_MFA_CAPABLE,
                                             SessConst.MAP_SERVER_AUTH_PROTOCOL_V2 };

    private final Properties          _settings;
    private final Map<String, Admin>  _admins = new LinkedHashMap<String, Admin>();
    private final Map<String, Node>   _nodes = new TreeMap<String, Node>();
    private final List<String>        _alerts = new ArrayList<String>();
    private final Set<StubSession>    _sessions = new HashSet<StubSession>();
    private final SecureRandom        _random = new SecureRandom();
    private ServerSocket              _tcpSocket;
    private ServerSocket              _sslSocket;
    private X509Certificate           _certificate;
    private volatile boolean          _running;

    /**
     * An administrator, as the settings define it and the sessions change it
     */
    static class Admin
    {
        String      name;
        String      password;
        Set<String> privileges = new HashSet<String>();
        boolean     expired;
        boolean     locked;
        boolean     totp;
        String      totpUri;
        long        passwordSet = System.currentTimeMillis();
        long        lastAccess = System.currentTimeMillis();
        Set<String> handstamps = new HashSet<String>();

        boolean checkPassword(String pwd)
        {
            return pwd != null && password.toUpperCase(Locale.ENGLISH).equals(pwd.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * A client node, registered by a command
     */
    static class Node
    {
        String name;
        String contact;
        long   registered = System.currentTimeMillis();
    }

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public StubServer(String settingsPath) throws IOException
    {
        this(loadSettings(settingsPath));
    }

    /**
     * @param settings the keys of stubs/stubserver.properties; a port of 0 binds a free port
     */
    public StubServer(Properties settings)
    {
        _settings = settings;
        for (String key : settings.stringPropertyNames())
        {
            if (key.startsWith("admin.") && key.endsWith(".password"))
            {
                String name = key.substring(6, key.length() - 9);
                String prefix = "admin." + name + ".";
                Admin admin = new Admin();
                admin.name = name.toUpperCase(Locale.ENGLISH);
                admin.password = settings.getProperty(key);
                for (String p : settings.getProperty(prefix + "privileges", "").split(","))
                {
                    if (p.trim().length() > 0)
                    {
                        admin.privileges.add(p.trim().toLowerCase(Locale.ENGLISH));
                    }
                }
                admin.expired = isYes(settings.getProperty(prefix + "expired"));
                admin.locked = isYes(settings.getProperty(prefix + "locked"));
                admin.totp = isYes(settings.getProperty(prefix + "totp"));
                _admins.put(admin.name, admin);
            }
        }
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public static void main(String[] args) throws Exception
    {
        StubServer server = new StubServer(args.length > 0 ? args[0] : "stubs/stubserver.properties");
        server.start();
        System.out.println("StubServer " + server.getServerName() + " (stand-in for the server) listening on 127.0.0.1,"
                           + " TCP port " + server.getTcpPort() + ", SSL port " + server.getSslPort());
        server.waitForStop();
        System.out.println("StubServer halted");
    }

    public static Properties loadSettings(String path) throws IOException
    {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(path))
        {
            props.load(in);
        }
        return props;
    }

    /**
     * Makes the key pair when its keystore is missing, binds both ports and starts accepting.
     */
    public synchronized void start() throws Exception
    {
        char[] ksPassword = setting("keystore.password", "").toCharArray();
        KeyStore ks = loadOrCreateKeyStore(new File(setting("keystore.path", "stubs/stubserver.keystore")), ksPassword);
        _certificate = (X509Certificate) ks.getCertificate(ks.aliases().nextElement());

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, ksPassword);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        InetAddress local = InetAddress.getByName("127.0.0.1");
        _tcpSocket = new ServerSocket(Integer.parseInt(setting("tcp.port", "0")), 50, local);
        _sslSocket = ctx.getServerSocketFactory().createServerSocket(Integer.parseInt(setting("ssl.port", "0")), 50, local);
        _running = true;
        accept(_tcpSocket, false);
        accept(_sslSocket, true);
    }

    /**
     * Closes both ports and every open connection.
     */
    public void stop()
    {
        List<StubSession> open;
        synchronized (this)
        {
            _running = false;
            open = new ArrayList<StubSession>(_sessions);
            notifyAll();
        }
        closeQuietly(_tcpSocket);
        closeQuietly(_sslSocket);
        for (StubSession s : open)
        {
            s.close();
        }
    }

    public synchronized void waitForStop() throws InterruptedException
    {
        while (_running)
        {
            wait();
        }
    }

    public int getTcpPort()
    {
        return _tcpSocket.getLocalPort();
    }

    public int getSslPort()
    {
        return _sslSocket.getLocalPort();
    }

    /* *******************************************************************************
     * Methods used by the sessions
     * *******************************************************************************
     */

    String setting(String key, String def)
    {
        return _settings.getProperty(key, def).trim();
    }

    String getServerName()
    {
        return setting("server.name", "STUBSERVER");
    }

    int getServerLevel(String part)
    {
        return Integer.parseInt(setting("server." + part, "0"));
    }

    /**
     * @return the authentication the TCP port asks for in its sign-on answer: 1 the AES challenge,
     *         2 a simple password, 0 none
     */
    int getTcpAuthentication()
    {
        String auth = setting("tcp.authentication", "on");
        return auth.equalsIgnoreCase("simple") ? BaseSessionHandler.AUTH_SIMPLE
               : auth.equalsIgnoreCase("off") ? BaseSessionHandler.AUTH_OFF : BaseSessionHandler.AUTH_ON;
    }

    /**
     * @return true when the port announces protocol v2 (bit 125)
     */
    boolean isProtocolV2(boolean ssl)
    {
        return ssl || isYes(_settings.getProperty("tcp.protocol.v2"));
    }

    FunctionBitMap getFunctionMap(boolean ssl)
    {
        FunctionBitMap map = new FunctionBitMap();
        map.setMapWithTable(BITS);
        if (isProtocolV2(ssl))
        {
            map.setMapWithTable(ssl ? V2_BITS : new short[] { SessConst.MAP_SERVER_AUTH_PROTOCOL_V2 });
        }
        return map;
    }

    /**
     * @return days until the admin's password expires (password.expiration.days after it was set)
     */
    int daysTillExpire(Admin admin)
    {
        int days = Integer.parseInt(setting("password.expiration.days", "90")) - daysSince(admin.passwordSet);
        return Math.max(days, 0);
    }

    static int daysSince(long time)
    {
        return (int) ((System.currentTimeMillis() - time) / 86400000L);
    }

    synchronized Admin findAdmin(String name)
    {
        return (name == null) ? null : _admins.get(name.trim().toUpperCase(Locale.ENGLISH));
    }

    synchronized List<Admin> getAdmins()
    {
        return new ArrayList<Admin>(_admins.values());
    }

    synchronized Map<String, Node> getNodes()
    {
        return _nodes;
    }

    synchronized String issueHandstamp(Admin admin)
    {
        byte[] stamp = new byte[24];
        _random.nextBytes(stamp);
        String handstamp = new Base32().encodeAsString(stamp);
        admin.handstamps.add(handstamp);
        return handstamp;
    }

    /**
     * Enrols the admin for TOTP: a new secret, given back as an otpauth URI.
     */
    synchronized String enrolTotp(Admin admin)
    {
        byte[] secret = new byte[20];
        _random.nextBytes(secret);
        String issuer = getServerName();
        admin.totpUri = "otpauth://totp/" + issuer + ":" + admin.name + "?secret="
                        + new Base32().encodeAsString(secret).replace("=", "") + "&issuer=" + issuer;
        return admin.totpUri;
    }

    /**
     * @return the server's certificate in a PKCS12 store protected by the password given
     */
    byte[] getCertificateStore(String password) throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry(getServerName().toLowerCase(Locale.ENGLISH), _certificate);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, password.toCharArray());
        return out.toByteArray();
    }

    String getCommandDocumentPath()
    {
        return setting("command.document", "xml/adm.xml");
    }

    synchronized List<String> getAlerts()
    {
        return new ArrayList<String>(_alerts);
    }

    /**
     * Pushes an event (a JSON object, sent as a one-element array) to every open push session;
     * a new alert is also kept for the summaries.
     */
    void push(int pushType, String json)
    {
        List<StubSession> open;
        synchronized (this)
        {
            if (pushType == ALERT_NEW)
            {
                _alerts.add(json);
            }
            open = new ArrayList<StubSession>(_sessions);
        }
        for (StubSession s : open)
        {
            if (s.isPushSession())
            {
                s.sendPush(pushType, "[" + json + "]");
            }
        }
    }

    /**
     * The halt command: signs off every push session and stops.
     */
    void halt()
    {
        List<StubSession> open;
        synchronized (this)
        {
            open = new ArrayList<StubSession>(_sessions);
        }
        for (StubSession s : open)
        {
            if (s.isPushSession())
            {
                s.signOff();
            }
        }
        stop();
    }

    synchronized void removeSession(StubSession session)
    {
        _sessions.remove(session);
    }

    /* *******************************************************************************
     * Private Methods
     * *******************************************************************************
     */

    private void accept(final ServerSocket listener, final boolean ssl)
    {
        Thread t = new Thread("StubServer-" + (ssl ? "ssl" : "tcp"))
        {
            @Override
            public void run()
            {
                while (_running)
                {
                    try
                    {
                        Socket socket = listener.accept();
                        StubSession session = new StubSession(StubServer.this, socket, ssl);
                        synchronized (StubServer.this)
                        {
                            if (!_running)
                            {
                                session.close();
                                break;
                            }
                            _sessions.add(session);
                        }
                        Thread worker = new Thread(session, "StubSession-" + socket.getPort());
                        worker.setDaemon(true);
                        worker.start();
                    }
                    catch (IOException e)
                    {
                        if (_running)
                        {
                            System.err.println("StubServer: accept failed: " + e);
                        }
                    }
                }
            }
        };
        t.start();
    }

    /*
     * Loads the keystore, or makes it with a new RSA key pair and a self-signed certificate
     */
    private KeyStore loadOrCreateKeyStore(File file, char[] password) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                ks.load(in, password);
            }
            return ks;
        }

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair pair = kpg.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name subject = new X500Name("CN=" + getServerName() + ",O=Stand-in for the server");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
            new Date(now - 86400000L), new Date(now + 3650L * 86400000L), subject, pair.getPublic());
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));

        ks.load(null, null);
        ks.setKeyEntry("server", pair.getPrivate(), password, new Certificate[] { cert });
        if (file.getParentFile() != null)
        {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file))
        {
            ks.store(out, password);
        }
        return ks;
    }

    private static boolean isYes(String value)
    {
        return value != null && (value.trim().equalsIgnoreCase("yes") || value.trim().equalsIgnoreCase("true"));
    }

    private static void closeQuietly(ServerSocket socket)
    {
        try
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException e)
        {
            // closing anyway
        }
    }
}
