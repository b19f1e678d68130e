/*
 * Keeps a Java KeyStore used as a truststore, loaded from a file path or from raw bytes, and keeps
 * a TrustManagerFactory initialized over whichever store is current. Construction stores the
 * password and path first, then loadKs reads the file (or starts an empty store when the file is
 * absent) and installs it through setKs. Edits go to the in-memory store through KeyStoreUtils,
 * while saveSafeTrustStore records a backup before writing the store back to the path. The static
 * createTrustStore instead runs keytool as a child process to build a new store holding one
 * self-signed key pair. Failures set _lastRCError before an AdminException is thrown, so callers
 * can read the code afterwards.
 */
package com.syrerio.dsm.adminapi.util;

import com.ibm.security.tools.CertAndKeyGen;
import com.ibm.security.x509.X500Name;
import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

public class TrustStoreManager {
  final static protected APILogger logger = APILogger.getLogger(APILogGroups.API_TCP);
  private int _lastRCError;
  public static final String DEFAULT_KS_FORMAT = "JKS";
  public static final String PKCS12 = "PKCS12";
  public static final String X509 = "X509"; 
  public static final int DEFAULT_EXPIRE_IN_DAYS = 3650;
  /**
   * Int arithmetic: 3650 * 86400 = 315,360,000 seconds, which still fits in an int before widening
   * to long.
   */
  public static final long DEFAULT_EXPIRE_IN_SECONDS = DEFAULT_EXPIRE_IN_DAYS * 86400;
  public static final String KEYSTORE_COMMON_NAME = "localhost";
  public static final String KEYSTORE_ORGANIZATION_UNIT = "guiServer";
  public static final String KEYSTORE_ORGANIZATION_NAME = "IBM";
  public static final String KEYSTORE_COUNTRY = "US";
  /**
   * Passed to keytool's -dname and also one of the issuer names accepted by
   * isCertificateIBMSeflSigned.
   */
  private static final String DN_DISTINGUISHED_NAME = "cn=localhost, ou=guiServer, o=IBM,c=US";
  // keytool reads the store password from this variable of its environment, not from its argument list
  private static final String STOREPASS_ENV = "DSM_TRUSTSTORE_PASSWORD";
  public static final String DEFAULT_SIGNATURE_ALGORITHM = "SHA256WithRSA";
  public static final String DEFAULT_SIGNATURE = "RSA";

  /**
   * Only read by loadKs, so a format change takes effect on the next load.
   */
  private String ks_format = DEFAULT_KS_FORMAT;

  private String trustStorePath;
  private char[] trustStorePass;

  private KeyStore ks;

  /**
   * Names returned by KeyStoreUtils.backupTrustStore, one appended per saveSafeTrustStore call,
   * oldest first.
   */
  private List<String> backups;

  private TrustManagerFactory tmf;

  /**
   * The password and path must be stored before loadKs, which reads both. IOException and
   * KeyStoreException map to the file-not-exist code, certificate and algorithm failures to the
   * certificate-error code.
   */
  public TrustStoreManager(String storePath, String storePassword, String keyStoreFormat) throws AdminException {
    String method = "TrustStore";
    setLastRCError(0);
    this.backups = new LinkedList<String>();

    // A null password throws NullPointerException from toCharArray, which none of the catch blocks
    // below handle.
    setTrustStorePass(storePassword);
    setTrustStorePath(storePath);
    try {
      setTmf(TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()));

      setKs_Format(keyStoreFormat);

      loadKs();

    } catch (IOException ioe) {
      setLastRCError(DsmRC.DSM_RC_TRUST_STORE_FILE_NOT_EXIST);
      throw new AdminException(getLastRCError(), this, method, "Truststore doesn't exist!\n" + ioe);      

    } catch (KeyStoreException kse) {
      setLastRCError(DsmRC.DSM_RC_TRUST_STORE_FILE_NOT_EXIST);
      throw new AdminException(getLastRCError(), this, method, "KeyStoreException creating or loading the Truststore!\n" + kse);

    } catch (CertificateException ce) {
      setLastRCError(DsmRC.DSM_RC_SSL_CERT_ERROR);
      throw new AdminException(getLastRCError(), this, method, "SSL Certificate Exception error with: " + getTrustStorePath() + "\n" + ce);

    } catch (NoSuchAlgorithmException nsae) {
      setLastRCError(DsmRC.DSM_RC_SSL_CERT_ERROR);
      throw new AdminException(getLastRCError(), this, method, "SSL Certificate No Such Algorithm error with: " + getTrustStorePath() + "\n" + nsae);
    }
  }

  public TrustStoreManager(String storePath, String storePassword) throws AdminException {
    this(storePath, storePassword, DEFAULT_KS_FORMAT);
  }

  /**
   * Delegates with an empty path, so loadKs builds an empty store, records the file-not-exist code
   * without throwing, and never saves; the bytes are then loaded into that same store.
   */
  public TrustStoreManager(byte[] byteStore, String storePassword, String storeFormat) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
    this("", storePassword, storeFormat);
    String method = "TrustStore";
    if (byteStore != null && byteStore.length > 0) {
      // Loading again replaces the store's contents with the bytes; the factory was initialized
      // over the empty store, so it is initialized again.
      this.ks.load(new ByteArrayInputStream(byteStore), getPassword());
      // Get the TrustManagerFactory to work with the loaded certificates
      getTmf().init(getKs());

    } else {
      logger.text(this, method, "Truststore provided was null or empty.");
    }
  }

  /**
   * Byte stores default to PKCS12, whereas path-based stores default to JKS.
   */
  public TrustStoreManager(byte[] byteStore, String storePassword) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
    this(byteStore, storePassword, PKCS12);
  }

  /**
   * Replaces the alias with a freshly generated 2048-bit RSA key and a self-signed certificate,
   * then backs up the file and saves. The private key is protected by trustStorePwd, which need
   * not equal the store password.
   */
  public void updateDefaultKeyStore(String certAlias, String trustStorePwd)
      throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, IOException, CertificateException,
      SignatureException, FileNotFoundException {

    logger.text("TrustStoreManager", "updateDefaultKeyStore", "Re-generating certificate labeled " + certAlias + " as default self-signed.");

    // delete default cert
    try {
      // Any failure here is ignored so regeneration still proceeds.
      getKs().deleteEntry(certAlias);
    } catch (KeyStoreException e) {
    }

    // make new cert
    CertAndKeyGen keyGen = new CertAndKeyGen(DEFAULT_SIGNATURE, DEFAULT_SIGNATURE_ALGORITHM);
    keyGen.generate(2048);
    X500Name certName = new X500Name(KEYSTORE_COMMON_NAME, KEYSTORE_ORGANIZATION_UNIT, KEYSTORE_ORGANIZATION_NAME, KEYSTORE_COUNTRY);
    X509Certificate defaultCert = keyGen.getSelfCertificate(certName,DEFAULT_EXPIRE_IN_SECONDS);
    getKs().setCertificateEntry(certAlias, defaultCert);
    Certificate[] certs = new Certificate[1];
    certs[0] = defaultCert;
    // setKeyEntry overrides the certificate entry just set under the same alias, leaving a key
    // entry whose chain is the one certificate.
    getKs().setKeyEntry(certAlias, keyGen.getPrivateKey(), trustStorePwd.toCharArray(), certs);
    saveSafeTrustStore();
  }

  /**
   * True only if the alias has a certificate that is within its validity period now and whose
   * signature algorithm is SHA with a digest of at least 256 bits and RSA. For example,
   * "SHA256withRSA" yields 256 and passes, "SHA1withRSA" yields 1 and fails. The pattern is
   * case-sensitive, and non-RSA algorithms never match.
   */
  public boolean checkCertValid(String certificateAlias) {
    boolean valid = false;
    try {
      X509Certificate cert = (X509Certificate) getKs().getCertificate(certificateAlias);
      // A missing alias returns before the invalid-certificate log below.
      if (cert == null)
        return false;
      cert.checkValidity();
      String sigAlgName = cert.getSigAlgName();

      /* validate signature */
      Pattern pattern = Pattern.compile("^(SHA)(\\d{1,4})(withRSA)$");
      Matcher matcher = pattern.matcher(sigAlgName);
      /* find groups with the correct number of regex matches */
      if (matcher.find() && matcher.groupCount() == 3) {

        // The digits group holds at most four digits, so the parse cannot overflow an int.
        String encryptionValue = matcher.group(2);
        /* will throw NFE if the encryptionValue is not a number */
        if (encryptionValue != null && Integer.parseInt(encryptionValue) >= 256) {
          valid = true;
        }

      }
      /* all exceptions return valid = false already */
    } catch (CertificateExpiredException | CertificateNotYetValidException notValidException) {
      // Both the expired and not-yet-valid cases log this text, and the general invalid message
      // below is logged as well.
      logger.text("TrustStoreManager", "checkCertValid", "Certificate labeled " + certificateAlias + " is expired.");
      logger.logException("TrustStoreManager", "checkCertValid", notValidException);
      // do nothing, valid is already false
    } catch (KeyStoreException | NumberFormatException | IllegalStateException | IndexOutOfBoundsException e ) {
      // all exceptions we want to catch and leave valid = false
    }
    // log every certificate found to be invalid
    if (!valid) {
      logger.text("TrustStoreManager", "checkCertValid", "Certificate labeled " + certificateAlias + " is not valid.");
    }
    return valid;
  }

  /**
   * Builds a new JKS store at trustStoreFileName with keytool from the running JRE's bin
   * directory. It returns the file's absolute path when keytool exits with 0, and null on a
   * non-zero exit or on any exception, both of which are only logged.
   */
  public static String createTrustStore(String certAlias, String trustStoreFileName, String trustStorePassword) {
    logger.entry("TsmServerProperties", "createTrustStore");

    StringBuilder output = new StringBuilder();
    String result = null;
    int RC = 0;
    BufferedReader input = null;
    Process process = null;
    String line = null;
    String javaHome = System.getProperty("java.home");
    boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
    String program = isWindows ? "keytool.exe" : "keytool";
    // Specify the content of the generated certificate using -dname
    try {
      // Merging stderr into stdout lets one read loop drain all output, so keytool cannot block on
      // a full error pipe.
      ProcessBuilder pb = new ProcessBuilder(javaHome + File.separator + "bin" + File.separator + //
          program, //
          "-genkeypair", //
          "-keyalg", DEFAULT_SIGNATURE, //
          "-sigalg", DEFAULT_SIGNATURE_ALGORITHM, //
          "-alias", certAlias, //
          "-keystore",trustStoreFileName, //
          "-storetype", DEFAULT_KS_FORMAT, //
          "-storepass:env", STOREPASS_ENV,//
          "-keypass:env", STOREPASS_ENV,//
          "-validity", String.valueOf(DEFAULT_EXPIRE_IN_DAYS),//
          "-keysize", "2048", //
          "-dname",DN_DISTINGUISHED_NAME).redirectErrorStream(true);
      // The password goes only into the child's environment; both -storepass:env and -keypass:env
      // name this variable, so store and key share one password.
      pb.environment().put(STOREPASS_ENV, trustStorePassword);
      process = pb.start();
      input = new BufferedReader(new InputStreamReader(process.getInputStream()));
      // get the std out
      while ((line = input.readLine()) != null) {
        output.append(line);
      }
      // don't close until confident we've read all from stdout
      RC = process.waitFor();
      input.close();
      if (RC == 0) {
        File cPath = new File(trustStoreFileName);
        result = cPath.getAbsolutePath();
        logger.text("TrustStoreManager", "createTurstStore", "Keystore creation was sucessful: " + result);
      } else {
        // just log error
        logger.logFFDC("TsmServerProperties", "createKeyStore", "There was an error executing keytool, RC : " + RC);
        logger.logFFDC("TsmServerProperties", "createKeyStore", "STDERR: " + output.toString());
      }
    } catch (Exception e) {
      if (e instanceof InterruptedException) {
        // Catching InterruptedException clears the thread's interrupt flag, so it is set again for
        // callers.
        Thread.currentThread().interrupt();
      }
      logger.logException("TrustStoreManager", "createTurstStore", e);
    } finally {
      try {
        if (input != null) {
          // Closing again after the close above has no effect on a BufferedReader.
          input.close();
        }
      } catch (IOException e) {
      }
      if (process != null) {
        // Asks the child to end in case an exception left it running.
        process.destroy();
      }
    }
    logger.exit("TsmServerProperties", "createKeyStore");
    return result;

  }

  public synchronized void saveTrustStore() throws FileNotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    // Writes the current in-memory store to the path with the store password.
    KeyStoreUtils.saveTruststore(getKs(), getTrustStorePath(), getPassword());
  }

  public void saveSafeTrustStore() throws FileNotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    // The backup happens first; if it throws, the save does not run and nothing is added to the
    // list.
    setBackups(KeyStoreUtils.backupTrustStore(getTrustStorePath()));
    saveTrustStore();
  }

  public synchronized void addCertificate(String certLocation, String certFormat) throws NoSuchAlgorithmException, CertificateException, KeyStoreException,
      IOException {
    KeyStoreUtils.saveCertificate(getKs(), getPassword(), certLocation, certFormat);
  }

  public synchronized void addCertificateChain(List<String> certLocations, String certFormat) throws NoSuchAlgorithmException, CertificateException,
      KeyStoreException, IOException {
    KeyStoreUtils.saveCertificateChain(getKs(), getPassword(), certLocations, certFormat);
  }

  public synchronized void addX509Certificate(String certLocation) throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
    // Same call as addArmCertificate; both add a single certificate in X509 format.
    addCertificate(certLocation, X509);
  }

  public synchronized void addX509CertificateChain(String alias, X509Certificate[] certChain) throws NoSuchAlgorithmException, CertificateException,
      KeyStoreException, IOException {
    KeyStoreUtils.saveX509CertificateChain(getKs(), alias, certChain);
  }

  public synchronized void addArmCertificate(String certLocation) throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
    addCertificate(certLocation, X509);
  }

  public int getSize() throws KeyStoreException {
    // Counts entries of every kind, key entries and trusted certificates alike.
    return this.ks.size();
  }

  /**
   * False for stores built from bytes, since those use an empty path.
   */
  public boolean isPathSet() {
    String path = getTrustStorePath();
    return (path != null && !(path.isEmpty()));
  }

  public boolean isCertificateChainInStore(String alias) throws AdminException {
    String method = "isCertificateChainInStore";
    boolean exists = false;
    try {
      // getCertificate also covers a key entry, returning the first certificate of its chain.
      if (this.getKs().getCertificate(alias) != null || this.getKs().getCertificateChain(alias) != null) {
        exists = true;
      } else {
        logger.text("TrustStoreManager", method, "Certificate labeled " + alias + " or its certificate chain was not found in the truststore.");
      }
    } catch (KeyStoreException ex) {
      setLastRCError(DsmRC.DSM_RC_TRUST_STORE_FILE_NOT_EXIST);
      throw new AdminException(getLastRCError(), this, method, "KeyStoreException checking for Certificate Chain\n" + ex);
    }
    return exists;
  }
  
  
  /**
   * Compares only the issuer name of the alias's certificate with two accepted names;
   * X500Principal.equals compares canonical forms, so case and spacing differences do not matter.
   * A missing alias gives false.
   */
  public boolean isCertificateIBMSeflSigned(String alias) throws AdminException {
   try {     
      X509Certificate cert = (X509Certificate) getKs().getCertificate(alias);
      if (cert == null)
        return false;
      
      X500Principal ibmExpectedPrinciple =  new X500Principal(DN_DISTINGUISHED_NAME);
      // An accepted older issuer name without the country component.
      X500Principal ibmDeprecatedPrinciple =  new X500Principal("cn=localhost, ou=guiServer, o=ibm");
      
      X500Principal certPrinciple =  cert.getIssuerX500Principal();
      logger.text("TrustStoreManager", "isCertificateIBMSeflSigned", "Certificate labeled " + alias + " has issuer principal: " + certPrinciple.toString());
      if(!ibmExpectedPrinciple.equals(certPrinciple) && ! ibmDeprecatedPrinciple.equals(certPrinciple)) {
        return false;
      }
    } catch (KeyStoreException ex) {
      setLastRCError(DsmRC.DSM_RC_TRUST_STORE_FILE_NOT_EXIST);
      throw new AdminException(getLastRCError(), this, "isCertificateIBMSeflSigned", "KeyStoreException checking for Certificate is IBM generated self signed \n" + ex);
    }
   
    return true;
  }
  
  public String getTrustStorePath() {
    return trustStorePath;
  }

  public void setTrustStorePath(String trustStorePath) {
    this.trustStorePath = trustStorePath;
  }

  private char[] getPassword() {
    return trustStorePass;
  }

  private String getPasswordString() {
    return new String(getPassword());
  }

  private void setTrustStorePass(String trustStorePass) {
    this.setTrustStorePass(trustStorePass.toCharArray());
  }

  private void setTrustStorePass(char[] trustStorePass) {
    this.trustStorePass = trustStorePass;
  }

  public KeyStore getKs() {
    return ks;
  }

  /**
   * A null argument reloads from the path through loadKs, which itself calls back here with the
   * loaded store, so the factory ends up initialized over the reloaded store. Any reload failure
   * becomes an AdminException with the file-not-exist code.
   */
  public void setKs(KeyStore ks) throws KeyStoreException, AdminException {

    String method = "setKs";

    if (ks == null) // Try to reload
    {
      try {
        loadKs();
      } catch (Exception e) {
        setLastRCError(DsmRC.DSM_RC_TRUST_STORE_FILE_NOT_EXIST);
        throw new AdminException(getLastRCError(), this, method, "KeyStoreException creating or loading the Truststore!\n" + e);
      }
    } else {
      this.ks = ks;
    }

    // Get the TrustManagerFactory to work with this KeyStore
    getTmf().init(getKs());
  }

  public int getLastRCError() {
    return _lastRCError;
  }

  public void setLastRCError(int _lastRCError) {
    this._lastRCError = _lastRCError;
  }

  public List<String> getBackups() {
    return backups;
  }

  private void setBackups(String backup) {
    this.backups.add(backup);
  }

  public void deleteBackups(String backupName) {
    File backup = new File(backupName);

    backup.delete();
    // Removes the first list entry equal to backupName; the result of the file deletion is not
    // checked.
    backups.remove(backupName);
  }

  public void deleteBackups() {
    // lifo
    for (int i = getBackups().size(); i > 0; i--) {
      deleteBackups(getBackups().get(i - 1));
    }
  }

  public void deleteTrustStore() throws AdminException {
    String method = "deleteTrustStore";
    // With the empty path of a byte-built store, the file never exists, so this always throws.
    File trustFile = new File(getTrustStorePath());
    if (trustFile.exists()) {
      trustFile.delete();
    } else {
      setLastRCError(DsmRC.DSM_RC_TRUST_STORE_FILE_NOT_EXIST);
      throw new AdminException(getLastRCError(), this, method, "Attempted to delete a non-existant TrustStore file!");
    }
  }

  public String getKs_Format() {
    return ks_format;
  }

  /**
   * Only stores the name; the store is not reloaded until loadKs runs again, for instance through
   * setKs(null).
   */
  public void setKs_Format(String format) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    ks_format = format;
  }

  /**
   * When the file is absent the stream stays null and load creates an empty store, which is
   * installed and, if a path is set, written out so the file exists afterwards. An empty path only
   * records an error code and logs, so construction still succeeds.
   */
  private KeyStore loadKs() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    String method = "loadKs";
    File trustFile = new File(getTrustStorePath());
    FileInputStream fis = null;
    // An unknown format fails here with KeyStoreException before any file is opened.
    KeyStore tempKs = KeyStore.getInstance(ks_format);
    if (getTmf() == null) {
      setTmf(TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()));
    }

    try {
      if (trustFile.exists()) {
        fis = new FileInputStream(trustFile);
      }

      tempKs.load(fis, getPassword());
      setKs(tempKs);

      if (isPathSet() && !trustFile.exists()) // save when the path is set but the file does not exist yet
      {
        saveTrustStore();
      } else if (!isPathSet()) {
        setLastRCError(DsmRC.DSM_RC_TRUST_STORE_FILE_NOT_EXIST);
        logger.text(this, method, "Truststore path provided was null or empty, won't be able to save the Truststore until it is set.");
      }

    } catch (Exception e) {
      // pass this on
      throw e;
    } finally {
      if (fis != null) {
        logger.text(this, method, "Close trust store: " + fis);
        try {
          fis.close();
        } catch (IOException e) {
          logger.logException(this, method, e);
        }
      }
    }
    // Constructors ignore this return value; the same store is already installed through setKs.
    return tempKs;
  }

  public TrustManagerFactory getTmf() {
    return tmf;
  }

  public void setTmf(TrustManagerFactory tmf) {
    this.tmf = tmf;
  }

}
