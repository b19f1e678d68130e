package com.syrerio.dsm.adminapi.util;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * 
 * This class provides common keystore functionality: loading certificates into a keystore,
 * copying keystore entries and saving or backing up truststore files.
 * 
 *
 */
public class KeyStoreUtils
{
	
	protected static final APILogger logger = APILogger.getLogger( APILogGroups.API_UTIL );
	
	private final static String className = "KeyStoreUtils";

	/**
	 * Loads the given key store from the specified certificate byte array.
	 * 
	 * @param ks The keystore to use.
	 * @param trustPassword The keystore password.
	 * @param cert The certificate as a byte array.
	 */
	public final synchronized void loadCertificate( KeyStore ks, char[] trustPassword, byte[] cert ) throws NoSuchAlgorithmException, CertificateException, IOException
	{
		// Load CaData and password into a local key store
		ks.load( new ByteArrayInputStream( cert ), trustPassword );
	}

	/**
	 * Reads the certificate at "certPath" and saves it in the supplied keystore "ks".
	 * 
	 * @param ks - The keystore in which to save the certificate.
	 * @param trustPassword - The keystore password.
	 * @param certPath - The file name of the certificate to read.
	 * @param certFormat - The certificate format.
	 * @throws NoSuchAlgorithmException Throw if requested certificate generation algorithm is not available.
	 * @throws CertificateException Thrown if the certificate is not the right format.
	 * @throws IOException Thrown if there are file access issues.
	 * @throws KeyStoreException Thrown if there are issues adding the certificate entry to the KeyStore.
	 */
	public static synchronized void saveCertificate( KeyStore ks, char[] trustPassword, String certPath, String certFormat ) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException
	{
		File certFile = new File( certPath );
		if ( certFile.canRead() )
		{
			CertificateFactory cf = CertificateFactory.getInstance( certFormat );
			try (BufferedInputStream is = new BufferedInputStream( new FileInputStream( certFile ) ))
			{
				Certificate cert = cf.generateCertificate( is );
				ks.setCertificateEntry( certFile.getName(), cert );
			}
		}
		else
		{
			throw new IOException( "Don't have read access to the certificate file!" );
		}
	}
	
	/**
	 * Adds the ordered list of certificates to the supplied KeyStore.
	 * 
	 * @param ks - The KeyStore in which to update with the certificates.
	 * @param trustPassword - A password for the KeyStore.
	 * @param certPathList - The ordered list of certificate file paths.
	 * @param certFormat - The certificate format.
	 * @throws NoSuchAlgorithmException Throw if requested certificate generation algorithm is not available.
	 * @throws CertificateException Thrown if the certificate is not the right format.
	 * @throws IOException Thrown if there are file access issues.
	 * @throws KeyStoreException Thrown if there are issues adding the certificate entry to the KeyStore.
	 */
	public static synchronized void saveCertificateChain( KeyStore ks, char[] trustPassword, List<String> certPathList, String certFormat ) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException
	{
		for ( String certPath : certPathList )
		{
			saveCertificate( ks, trustPassword, certPath, certFormat);
		}
	}
	
	/**
	 * Adds the ordered list of certificates to the supplied KeyStore.
	 * 
	 * @param ks - The KeyStore in which to update with the certificates.
	 * @param alias - The keystore entry alias to replace; the first certificate is kept under it, each further one under alias-index.
	 * @param certChain - The ordered list of X509 certificate to add to the keystore.
	 * @throws NoSuchAlgorithmException Throw if requested certificate generation algorithm is not available.
	 * @throws CertificateException Thrown if the certificate is not the right format.
	 * @throws IOException Thrown if there are file access issues.
	 * @throws KeyStoreException Thrown if there are issues adding the certificate entry to the KeyStore.
	 */
	public static synchronized void saveX509CertificateChain( KeyStore ks, String alias, X509Certificate[] certChain ) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException
	{
		for ( int i=0; i< certChain.length; i++ ){
			ks.setCertificateEntry( i == 0 ? alias : alias + "-" + i, certChain[i] );	
		}
	}
	
	/**
	 * Checks whether QryCertificate returns the certificate stored in the DSM client/agent TrustStore.
	 *
	 * @param sessionCerts
	 * @param clientStore
	 */
	public static int verifyCertificatesMatch( X509Certificate[] sessionCerts, TrustStoreManager clientStore ) throws KeyStoreException
	{
		// Assume certificate does not match
		int rc = RC.RC_SSL_CERT_ERROR;
		//Loop through the list of keys - if any of them match with the first certificate return OK
		Enumeration<String> clientAliases = clientStore.getKs().aliases();
		while ( clientAliases.hasMoreElements() )
		{
			if ( sessionCerts[0].equals( clientStore.getKs().getCertificate( clientAliases.nextElement() ) ))
			{
				rc = 0;
				logger.text( className, "verifyCertificatesMatch", "Certificate in session matches QryCertificate.");
				break;
			}
		}

		if ( rc != 0 )
			logger.text( className, "verifyCertificatesMatch", "Certificate in session fails to match QryCertificate.");

		return rc;
	}
	
	/**
	 * Copies certificate entries from one keystore to another.
	 * 
	 * @param copyFrom
	 * @param copyTo
	 * @param baseName
	 * @throws KeyStoreException
	 */
	public static synchronized void copyTruststoreEntries( KeyStore copyFrom, KeyStore copyTo, String baseName ) throws KeyStoreException
	{
		String method = "copyTrustStoreEntries";

		if ( copyFrom.size() > 0 )
		{
			Integer index = new Integer( 0 );
			Enumeration<String> aliases = copyFrom.aliases();
			while ( aliases.hasMoreElements() )
			{
				String alias = aliases.nextElement();

				logger.text( className, method, "Saving certificate with label: " + alias );
				String label = baseName + "-" + index++;
				copyTo.setCertificateEntry( label, copyFrom.getCertificate( alias ) );
			}
		}
	}
	
	/**
	 * Saves the supplied "ks" keystore to the file specified in "trustStorePath" using the password specified in trustStorePassword.
	 * 
	 * @param ks - KeyStore to store.
	 * @param trustStorePath - Path to store the "ks" key store contents to.
	 * @param trustStorePassword - The trust store password used to protect the TrustStore data.
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	public static synchronized void saveTruststore( KeyStore ks, String trustStorePath, char[] trustStorePassword ) throws FileNotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		String method = "saveTruststore";
		try ( FileOutputStream fos = new FileOutputStream( trustStorePath ) )
		{
			logger.text( className, method, "Saving truststore: " + trustStorePath );
			ks.store( fos, trustStorePassword );
		}
	}
	
	/**
	 * TrustStoreManager backup method - appends a date time to trustStoreFileName and then copies the trustStoreFileName file to the backup path location.
	 * 
	 * @param trustStoreFileName - Name of the TrustStore file to backup.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public synchronized static String backupTrustStore( String trustStoreFileName ) throws FileNotFoundException, IOException
	{
		String method = "backupTrustStore";

		String date = new SimpleDateFormat( "yyyyMMddHHmmss" ).format( new Date() );
		String backupFileName = trustStoreFileName + "." + date;

		logger.text( className, method, "Backing up truststore '" + trustStoreFileName + "' to '" + backupFileName + "'." );

		//	Backup trust store file.
		Path backup = new File( trustStoreFileName ).toPath();

		try ( FileOutputStream backupFOS = new FileOutputStream( backupFileName ) )
		{
			Files.copy( backup, backupFOS );
		}
		
		return backupFileName;
	}
}
