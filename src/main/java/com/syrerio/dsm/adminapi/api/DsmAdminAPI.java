package com.syrerio.dsm.adminapi.api;

import com.ibm.tsm.log.FileHandler;
import com.ibm.tsm.log.Formatter;
import com.syrerio.dsm.adminapi.api.handler.DsmXMLReaderFactory;
import com.syrerio.dsm.adminapi.api.handler.IResultHandler;
import com.syrerio.dsm.adminapi.api.handler.JsonResultHandler;
import com.syrerio.dsm.adminapi.api.handler.TableResultHandler;
import com.syrerio.dsm.adminapi.api.handler.XMLResultHandler;
import com.syrerio.dsm.adminapi.api.resphandler.ResponseIterator;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.logging.APILoggingManager;
import com.syrerio.dsm.adminapi.logging.DontLog;
import com.syrerio.dsm.adminapi.parse.ClassNameHandler;
import com.syrerio.dsm.adminapi.parse.ClassSearchHandler;
import com.syrerio.dsm.adminapi.parse.Operation;
import com.syrerio.dsm.adminapi.parse.OperationGroup;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.BaseSessionHandler;
import com.syrerio.dsm.adminapi.session.DsmEventsHandler;
import com.syrerio.dsm.adminapi.session.DsmSessionHandler;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.session.encryption.AesCipher;
import com.syrerio.dsm.adminapi.util.AdminException;
import com.syrerio.dsm.adminapi.util.ApiUtils;
import com.syrerio.dsm.adminapi.util.CacheManager;
import com.syrerio.dsm.adminapi.util.FilterIterator;
import com.syrerio.dsm.adminapi.util.MacroExecutor;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.CharArrayReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.digest.DigestUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Main interface for API.
 * User creates DsmAdminAPI object and perform various operations on it.
 * <p>
 * Some methods carry an annotation to prevent tracing.
 * @see	DontLog
 */
public class DsmAdminAPI implements DsmRC, RC, Cloneable  {

	/**
	 * Server for talking admin commands.
	 */
	private DsmSessionHandler 		_sess;

	/**
	 * Server for handling event notifications.
	 */
	private DsmEventsHandler		_handler;

	/**
	 * Class of last successfully executed op_group (SearchOpGroup()). 
	 */
	private String					_class;

	/**
	 * Operation group for the last successfully executed qryOp.
	 */
	private OperationGroup			_og;

	/**
	 * Complete command document set for client.
	 */
	private String					_cmdDoc;

	/**
	 * command document set manager.
	 */
	private CacheManager			_cacheMgr;

	/**
	 * Flag to indicate if session should be trusted.
	 */
	private boolean 				_trusted;

	// Variables needed for re-login.
	/**
	 * Needed for relogin.
	 */
	private 	String				_tcpAddress;

	/**
	 * Needed for relogin.
	 */
	private		int					_tcpPort;

	/**
	 * Port type in use.
	 */
	private BaseSessionHandler.PORT_TYPE  _portType = BaseSessionHandler.PORT_TYPE.TCP;

	/**
	 * Needed for relogin.
	 */
	private		String				_userName;

	/**
	 * Needed for relogin.
	 */
	private		String				_password;


	/**
	 * Needed for SSL connections.
	 */
	private	boolean					_useTLS12Only;
	
	/**
	 * Extended timeout for this session.
	 */
	private int _extendedTimeout;

	/**
	 * If set to true, then always use extended timeout when executing. In
	 * Other words, set it and forget it.
	 */
	private boolean _useAlways;

	/**
	 * Flag to indicate applet usage.
	 */
	private boolean _usedFromApplet = false;

	/**
	 * Truststore, fingerprint and response format settings.
	 */
	private char[]		  _keyStorePW;
	private 	String		  _trustStoreName;
	private String 		  _fingerprint;
	private boolean 			_jsonFormat;
	
	
	/**
	 * Constructor.
	 */
	public DsmAdminAPI() {
		this((CacheManager)null);
	}

	/**
	 * Constructor accepting cache directory.
	 * @param 	path 		path to store message and command documents
	 */
	public DsmAdminAPI(String path) {
		this(new CacheManager(path));
	}

	/**
	 * Constructor accepting CacheManager object.
	 * @param 	cacheMgr	CacheManager for this API instance
	 */
	public DsmAdminAPI( CacheManager cacheMgr ) {
		_cacheMgr 	= cacheMgr;
		_trusted	= false;

		_extendedTimeout = -1;
		_useAlways = false;
		_jsonFormat = false;

		//TSMstamp initialization
		_trustStoreName = null;
		_keyStorePW = null;
		_fingerprint = null;
		
		synchronized(lock) {			
			if (_attempedLoadAESProvider == false) {				
				_attempedLoadAESProvider = true;
				AesCipher.loadProvider();
			}
		}
	}
	
	/**
	 * Set the extended timeout count for this session.
	 * @param extendedTimeout	the extended timeout count
	 */
	public void setExtendedTimeout(int extendedTimeout) {
		setExtendedTimeout(extendedTimeout, false);
	}

	/**
	 * Set the extended timeout count for this session.
	 * @param extendedTimeout	the extended timeout count
	 * @param useAlways flag specifying whether to always use extended timeout
	 */
	public void setExtendedTimeout(int extendedTimeout, boolean useAlways) {
		_extendedTimeout = extendedTimeout;
		_useAlways = useAlways;
	}

	/**
	 * Flag called from applet to indicate that this API should be used from
	 * an applet.
	 * @param isFromApplet
	 */
	public void setUsedFromApplet(boolean isFromApplet){
		_usedFromApplet = isFromApplet;
	}

	@DontLog
	public boolean isUsedFromApplet() {
		return _usedFromApplet;
	}

	/**
	 * Set the default response format for commands executed on ops and commands.
	 * Default is false.
	 * @param jsonFormat
	 */
	public void setJsonFormat(boolean jsonFormat) {
		this._jsonFormat = jsonFormat;
	}

	public void setTcpPort(int tcpPort) {
		_tcpPort = tcpPort;
		// clear the session if it exists as the port no has changed
		if (_sess != null) {
			_sess.closeConnection();
			_sess = null;
		}
	}
    /**
     * This method returns the tcpPort used to make server connection
     * @return server tcpPort for the current session
     */
	public int getTcpPort() {
		return _tcpPort;
	}

    /**
     * This method returns hostname/ip address used to make server connection
     * @return   hostName or ip address used to make server connection
     */
	public String getTcpAddress() throws UnknownHostException {
		InetAddress addr = InetAddress.getByName(_tcpAddress);
		String name = addr.getCanonicalHostName();
		// A loopback address is replaced by the local host's canonical name
		if(name.equalsIgnoreCase("localhost") || name.equals("127.0.0.1")) {
			addr = InetAddress.getLocalHost();
			name = addr.getCanonicalHostName();
		}
		return name;
	}

    /**
     * This method returns the java truststore trustname
     * @return trustname used to make server connection
     */
	public String getTrustStore() {
		return _trustStoreName;
	}

	public void setTrustStoreName(String ts) {
		_trustStoreName = ts;
	}

    /**
     * This method returns the fingerprint
     * @return fingerprint used for SSL connections
     */
	public String getFingerprint() {
		return _fingerprint;
	}

	public void setFingerprint(String fp){
		_fingerprint = fp;
	}

	public void setTrustStoreCreds(String ts, String tspw) {
		_trustStoreName = ts;
		_keyStorePW = tspw.toCharArray();
	}

	// This function must be called by client prior to calling any other function
	@DontLog
	public int login(String tcpAddress, int tcpPort, String userId, String password)
	{
		return login(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.TCP, false, userId, password);
	}
	
	// This function must be called by client prior to calling any other function
	@DontLog
	public int loginSSL(String tcpAddress, int tcpPort, boolean useTLS12Only, String userId, String password)
	{
		return login(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.SSL, useTLS12Only, userId, password);
	}

	/**
	 * Login using a handstamp.
	 * @param tcpAddress
	 * @param tcpPort
	 * @param useTLS12Only
	 * @param userId
	 * @param password
	 * @param newPassword
	 * @param handstamp
	 * @return zero on success or a non-zero status on failure
	 */
	@DontLog
	public int loginHandstamp(String tcpAddress, int tcpPort, boolean useTLS12Only, String userId,
			String password, String newPassword, String handstamp) {
		int rc = ApiUtils.validateHandstampLoginParms(tcpAddress, tcpPort, userId, handstamp);
		if (rc == 0) {
			_sess = new DsmSessionHandler(_extendedTimeout, _useAlways, _jsonFormat);
			_sess.setTrusted(_trusted);
			rc = openHandstampConnection(userId, password, newPassword, handstamp, tcpAddress,
					tcpPort, BaseSessionHandler.PORT_TYPE.SSL, useTLS12Only, _sess);
		}
		return rc;
	}

    /**
     * This function is used to log into the server, and update the password for this user and server.
     * 
     * @param tcpAddress - IP to identify the server
     * @param tcpPort - Port to identify the server
     * @param userId - userID used for this session
     * @param password - password used for login, token
     * @param newPassword - NewPassword that user wants to set on server
     * @return zero on success or a non-zero status on failure
     */
	@DontLog
	public int logonAndUpdatePassword(String tcpAddress, int tcpPort, String userId, String password, String newPassword)
	{
		return logonAndUpdatePassword(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.TCP, false, userId, password, newPassword);
	}

    /**
     * This function is used to log into the server, and update the password for this user and server.
     * 
     * @param tcpAddress - IP to identify the server
     * @param tcpPort - Port to identify the server
     * @param userId - userID used for this session
     * @param password - password used for login, token
     * @param newPassword - NewPassword that user wants to set on server
     * @return zero on success or a non-zero status on failure
     */
	@DontLog
	public int logonAndUpdatePasswordSSL(String tcpAddress, int tcpPort, boolean useTLS12Only, String userId, String password, String newPassword)
	{
		return logonAndUpdatePassword(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.SSL, useTLS12Only, userId, password, newPassword);
	}
	
    /**
     * This function is used to log into the server.
     * This function must be called by client prior to calling any other function
     * 
     * @param tcpAdress - IP to identify the server
     * @param tcpPort - Port to identify the server
     * @param userId - userID used for this session
     * @param password - password used for login, password or TSM PIN and token code
     * @return zero on success or a non-zero status on failure
     * @see   DsmRC#RC_OK 
     */
	@DontLog
	public int loginTrusted(String tcpAddress, int tcpPort, String userId, String password)
	{
		logger.text(this, "loginTrusted", "Trusted session");
		_trusted = true;
		return login(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.TCP, false, userId, password);
	}

    /**
     * This function is used to log into the server.
     * This function must be called by client prior to calling any other function
     * 
     * @param tcpAdress - IP to identify the server
     * @param tcpPort - Port to identify the server
     * @param userId - userID used for this session
     * @param password - password used for login, password or TSM PIN and token code
     * @return zero on success or a non-zero status on failure
     * @see   DsmRC#RC_OK 
     */
	@DontLog
	public int loginTrustedSSL(String tcpAddress, int tcpPort, boolean useTLS12Only, String userId, String password)
	{
		logger.text(this, "loginTrustedSSL", "Trusted session");
		_trusted = true;
		return login(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.SSL, useTLS12Only, userId, password);
	}
	
    /**
     * This function is used to log into the server with the previous logged-in userID.
     * 
     * @return zero on success or a non-zero status on failure
     * @see   DsmRC#RC_OK 
     */
	public int reloginTrusted( )
	{
		logger.text(this, "reloginTrusted", "trying to re-login...");
		return loginTrusted(_tcpAddress, _tcpPort, _userName, _password);
	}

	
    /**
     * This function is used to log into the server with the previous logged-in userID.
     * 
     * @return zero on success or a non-zero status on failure
     * @see   DsmRC#RC_OK 
     */
	public int reloginTrustedSSL( )
	{
		logger.text(this, "reloginTrustedSSL", "trying to re-login...");
		return loginTrustedSSL(_tcpAddress, _tcpPort, _useTLS12Only, _userName, _password);
	}

    /**
     * This function is used to log into the server, and update the password for this user and server.
     * 
     * @param tcpAdress - IP to identify the server
     * @param tcpPort - Port to identify the server
     * @param userId - userID used for this session
     * @param password - password used for login, TSM PIN and token combination
     * @param newPassword - NewPassword that user wants to set on server
     * @return zero on success or a non-zero status on failure
     */
	@DontLog
	public int logonAndUpdatePasswordTrusted(String tcpAddress, int tcpPort, String userId, String password, String newPassword)
	{
		logger.text(this, "logonAndUpdatePasswordTrusted", "Trusted session");
		_trusted = true;
		return logonAndUpdatePassword(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.TCP, false, userId, password, newPassword);
	}

    /**
     * This function is used to log into the server, and update the password for this user and server.
     * 
     * @param tcpAdress - IP to identify the server
     * @param tcpPort - Port to identify the server
     * @param userId - userID used for this session
     * @param password - password used for login, TSM PIN and token combination
     * @param newPassword - NewPassword that user wants to set on server
     * @return zero on success or a non-zero status on failure
     */
	@DontLog
	public int logonAndUpdatePasswordTrustedSSL(String tcpAddress, int tcpPort, boolean useTLS12Only, String userId, String password, String newPassword)
	{
		logger.text(this, "logonAndUpdatePasswordTrustedSSL", "Trusted session");
		_trusted = true;
		return logonAndUpdatePassword(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.SSL, useTLS12Only, userId, password, newPassword);
	}
	
    /**
     * This is nsed to receive server certificate chain recevied during lgon/identify hand shake.
     * 
     * @return X509 Cert chain on success or null on failure or if there's no certificate
     */
    public X509Certificate[] getHandshakeCertChain() {
    	X509Certificate[] certChain = null;
    	if(_sess != null) {
    		certChain = _sess.getHandshakeChain();
    	}
    	return certChain;
    }
	
	/**
	 * Saves the certificate chain provider for this session
	 * 
	 * @param formattedCertificate
	 * @param hostName
	 * @param port
	 * @param adminPassword
	 * @param truststorePassword
	 * @return zero on success or a non-zero status on failure
	 */
	@DontLog
	public int saveCertificate(String formattedCertificate, String hostName, int port, String adminPassword, String truststorePassword)
	{
		String method = "saveCertificate";
		int rc = 0;
		if (_sess != null) {
			_sess.setTrusted(true);
			_sess.setTrustStoreName(_trustStoreName);
			X509Certificate[] certChain = getHandshakeCertChain();
			if (certChain != null && certChain.length > 0)
			{
				String sha256raw = null;
				try {
					sha256raw = DigestUtils.sha256Hex(certChain[0].getEncoded()).toUpperCase();
				} catch (CertificateEncodingException e) {
					rc = RC_SSL_CERT_ERROR;
					logger.logFFDC(this, method, "failed to get sha256 from cert: " + e);
				}
				if (formattedCertificate.equals(sha256raw))
				{
					rc = _sess.saveCertificate(certChain, hostName, port, truststorePassword);
				} else {
					rc = RC_SSL_CERT_ERROR;
					logger.text(this, method, "Stored SHA256 value does not match new SHA256 value. Server must have changed!");
				}
			}
		} else {
			rc = RC_SSL_CERT_ERROR;
			logger.text(this, method, "DsmSessionHandler is null!");
		}
		return rc;
	}

	
	/**
	 * This function is used to return challenge information of this user. This can be used for an example: 
	 * To know whether the password change is forced.
	 * @return DsmServerInfoBean if success or null if failed. 
	 */
	public DsmServerInfoBean getServerInfo()
	{
		String method = "getServerInfo";
		BaseSessionHandler session = null;
		DsmServerInfoBean serverInfoBean = null;

		int rc = 0;
		if (_sess == null && _handler == null) {
			logger.text(this, method, "Session not started.");
		}
		else {
			session = _sess != null ? _sess : _handler;
			rc = session.performTimeQuery();
			if (rc != 0)
				logger.text(this, method, "Query time failed: " + rc);
			else
				serverInfoBean = new DsmServerInfoBean(session.getServerInfo());
		}

		return serverInfoBean;
	}

	/**
	 * Function to return authority level (policy, etc.) of currently logged on user
	 * @return administration authority levels
	 */
	public DsmAuthorityBean getAuthorityLevel() {
		String method = "getAuthorityLevel";
		DsmAuthorityBean authBean = new DsmAuthorityBean();
		try {
			ensureOpenSession(); 

			// "query admin userid"
			String cmd = "q admin " + _userName;
			try (AdmResultStream result = _sess.executeCommand(cmd, true, false)) {
				DsmResultBean resultBean = new DsmResultBean();
				if(!_jsonFormat) {
					makeTableResultHandler().setSingleResult(result, resultBean); 

					int rc = resultBean.getErrorCode();
					if( rc != 0 )
						throw new AdminException(DSM_RC_GET_AUTHORITY_LEVEL_FAILED, this, method,
								"ParseResultsToBean() failed: " + rc);

					Object[] r = resultBean.getResult();
					for( int i = 0; i < r.length; i++ ) {
						try {
							DsmTableBean table = (DsmTableBean)r[i];
							Object[][] src = table.getTable();
							DsmColumnBean col = (DsmColumnBean)(src[1][4]); 
							if(col.getType() == DsmColumnBean.TYPE_AGGREGATE){	
								Object[] item = col.getAggregate();
								for( int kk = 0; kk < item.length; kk++ )
								{
									DsmItemBean itemBean = (DsmItemBean)item[kk];
									DsmMessageBean m = (DsmMessageBean)itemBean.getValue();
									// Text : Authority: system
									// Text : Authority: policy
									// Text : Authority: storage
									// Text : Authority: operator
									// Text : Authority: analyst
									switch (m.getMessage()) {
									case 23440 :
										authBean.addAuthLevel((byte) 1);
										break;
									case 23441 :
										authBean.addAuthLevel((byte) 2);
										break;
									case 23442 :
										authBean.addAuthLevel((byte) 4);
										break;
									case 23443 :
										authBean.addAuthLevel((byte) 8);
										break;
									case 23444 :
										authBean.addAuthLevel((byte) 16);
										break;
									default :
										authBean.addAuthLevel((byte) 0);
										break;
									}
								}
							}		 	    				
							else
							{
								logger.text(this, method, "Column NOT an aggregate: "
										+ col.toString());
							}
						}
						catch (ClassCastException cce) {
							logger.logException(this, method, cce);
							authBean.setErrorCode(DSM_RC_GET_AUTHORITY_LEVEL_FAILED);
						}
					}
				}
				else {
					// Result wil be JSON string						
					makeJsonResultHandler().setSingleResult(result, resultBean); 						
					String jsonStrs[] = resultBean.getJSONResultList();
					int rc = resultBean.getErrorCode();
					if( rc != 0 )
						throw new AdminException(DSM_RC_GET_AUTHORITY_LEVEL_FAILED, this, method,
								"ParseResultsToBean() failed: " + rc);
					if(jsonStrs != null && jsonStrs.length > 0) {
						// Each privilege class the administrator holds, as in the table
						if (jsonStrs[0].contains("23440")) {
							authBean.addAuthLevel((byte) 1);
						}
						if (jsonStrs[0].contains("23441")) {
							authBean.addAuthLevel((byte) 2);
						}
						if (jsonStrs[0].contains("23442")) {
							authBean.addAuthLevel((byte) 4);
						}
						if (jsonStrs[0].contains("23443")) {
							authBean.addAuthLevel((byte) 8);
						}
						if (jsonStrs[0].contains("23444")) {
							authBean.addAuthLevel((byte) 16);
						}
					}
					logger.text(this, method, "AuthLevel: " + authBean.getAuthLevel());
				}
			}
			catch( RcException re ) {
				throw new AdminException(DSM_RC_GET_AUTHORITY_LEVEL_FAILED, this, method,
						cmd.toString() + "', failed with rc = " + re.rc());
			} catch (IOException e) {
				throw new AdminException(DSM_RC_GET_AUTHORITY_LEVEL_FAILED, this, method,
						cmd.toString() + "', failed: " + e);
			}
		}
		catch( AdminException ae ) {
			authBean.setErrorCode( ApiUtils.convertRC(ae.rc()) );
		} finally {
			logger.text(this, method, authBean.getErrorCode() == 0 ? authBean.toString() : ""+authBean.getErrorCode());
		}

		return authBean;	
	}// end of getAuthorityLevel

	/**
	 * Function to execute any number of commands operations. It will create and execute 0 or more instances of commands
	 *
	 * @return  DsmResultBean containing results and the error code.
	 */
	public DsmResultBean 	execute( DsmExecuteBean exe ) {
		final String method = "execute";

		String[] commands = exe.getCommands();

		// Create results object
		DsmResultBean resultBean = new DsmResultBean();

		try
		{
			if( commands == null || commands.length <= 0 )
				throw new AdminException(DSM_RC_INVALID_API_PARAMETERS, this, method, "209");

			ensureOpenSession();
			try
			{
				Iterator<String> cmds = Arrays.asList(commands).iterator();
				// Pass a hint to executeMacro if a single command
				// requests confirmation.
				boolean confirm = (commands.length == 1 && exe.confirmationRequested());
				MacroExecutor me = executeMacro( cmds, confirm );

				try
				{
					ResponseIterator resultsIt = new ResponseIterator( me );

					try
					{
						IResultHandler handler = null;
						if(exe.getResultType() == 1) {
							handler = makeXMLResultHandler();
						}
						else if(exe.getResultType() == 3) {
							handler = makeJsonResultHandler();
						}
						else if(exe.getResultType() == 2) {
							handler = makeTableResultHandler();
						}
						else { // Default result type
							if(_jsonFormat)
								handler = makeJsonResultHandler();
							else
								handler = makeXMLResultHandler();
						}
						handler.setMultipleResults( resultsIt, resultBean );
					}
					catch (RcException e) {
						logger.logFFDC(this, method, "command faile: " + e.rc());
						throw e;
					}
					catch (IOException e) {
						logger.logFFDC(this, method, "command failed, IOExcpetion = " + e);
						throw e;
					}

					resultsIt.close();

					if(resultsIt.hasResults()) {
						resultBean.setProcessNum(resultsIt.getProcId());
						resultBean.setErrorCode(ApiUtils.checkTimeout(resultsIt.getResultCode()));		
					}
				}
				finally
				{
					me.close();
				}
			}
			catch( RcException re )
			{
				resultBean.setErrorCode(ApiUtils.convertRC(re.rc()));
			} catch (IOException e) {
				resultBean.setErrorCode(DSM_RS_SOCKET_IO_ERROR);
			}
		}
		catch( AdminException ae )
		{
			resultBean.setErrorCode(ae.rc());
		} finally {
			logger.text(this, method, resultBean.getErrorCode() == 0 ? resultBean.toString() : ""+resultBean.getErrorCode());
		}

		return resultBean; 
	}

	/**
	 * Function to execute operation.
	 *
	 * @param   DsmExecuteOpBean.
	 *
	 * @return  DsmResultBean containing results and the error code.
	 */
	public DsmResultBean 	executeOperation( DsmExecuteOpBean exeOp ) {
		final String method = "executeOperation";
		int rc = 0;

		DsmResultBean resultBean = new DsmResultBean();

		try
		{
			if(exeOp.getClassName() == null || exeOp.getOpName() == null || exeOp.getParmList() == null || exeOp.getParmList().length <= 0)
				throw new AdminException(DSM_RC_INVALID_API_PARAMETERS, this, method,
						"class=" 	+ exeOp.getClassName() + 
						" operation=" 	+ exeOp.getOpName() + 
						" parmList=" 	+ exeOp.getParmList());

			ensureOpenSession();

			OperationGroup og = obtainOperationGroup( exeOp );
			Operation op = obtainOperation( og, exeOp );

			rc = op.updateValues( exeOp.getParmList() );
			if( rc != 0 )
				throw new AdminException(DSM_RC_PARM_LIST_HAS_ERROR, this, method,
						"Operation.updateValues() failed: " + rc);

			String cmd = op.buildCommand();

			if( cmd == null )
				throw new AdminException(DSM_RS_UNKNOWN_COMMAND, this, method,
						"Operation.buildCommand() returned null");

			try( AdmResultStream result = _sess.executeCommand(cmd, true, exeOp.confirmationRequested()) ) {								
				IResultHandler handler = null;
				if(exeOp.getResultType() == 1) {
					handler = makeXMLResultHandler();
				}
				else if(exeOp.getResultType() == 3) {
					handler = makeJsonResultHandler();
				}
				else { // table or unknown
					handler = makeTableResultHandler();
				}
				handler.setSingleResult( result, resultBean );			
			}
			catch( RcException re ) {
				throw new AdminException(ApiUtils.convertRC(re.rc()), this, method, "command '"
						+ ApiUtils.dsmMaskCmdPassword(cmd) 
						+ "' failed");
			} catch (IOException e) {
				e.printStackTrace();
				resultBean.setErrorCode(DSM_RS_SOCKET_IO_ERROR);
			}
		}
		catch( AdminException ae ) {
			resultBean.setErrorCode(ae.rc());
		} finally {
			logger.text(this, method, "rc: " + resultBean.getErrorCode());
		}

		return resultBean;
	}


	/**
	 * Generate the command to be executed by the server for this operation..
	 *
	 * @param   DsmExecuteOpBean.
	 * @return  The command text, otherwise null.
	 */

	public String generateCommand(DsmExecuteOpBean exeOp) {
		final String method = "generateCommand";

		DsmResultBean resultBean = new DsmResultBean();

		String command = null;

		try {
			if(exeOp.getClassName() == null || exeOp.getOpName() == null || exeOp.getParmList() == null || exeOp.getParmList().length <= 0)
				throw new AdminException(DSM_RC_INVALID_API_PARAMETERS, this, method,
						"class=" 	+ exeOp.getClassName() + 
						" operation=" 	+ exeOp.getOpName() + 
						" parmList=" 	+ exeOp.getParmList());

			ensureOpenSession();

			OperationGroup og = obtainOperationGroup( exeOp );
			Operation op = obtainOperation( og, exeOp );

			int rc = op.updateValues( exeOp.getParmList() );
			if( rc != 0 ) {
				throw new AdminException(0, this, method,
						"Command generation failed for ExeOp:\n" + exeOp);
			}
			command = op.buildCommand();
		}
		catch( AdminException ae ) {
			resultBean.setErrorCode(ae.rc());
		} finally {
			logger.text(this, method, "rc: " + resultBean.getErrorCode());
		}

		return command;
	}

	/**
	 * Query a command / operation class.
	 * @param qryClass object containing the class name to query, null for
	 *    all classes
	 * @return a structure containing results.  If error encountered, it will
	 *    be set in the error code and no results, if any, will be included.
	 */
	public DsmClassBean queryClass( DsmQryClassBean qryClass ) {
		String method = "queryClass";

		DsmClassBean classBean = new DsmClassBean();

		try
		{
			ensureOpenSession();

			if(_cmdDoc == null) {			
				if( _cacheMgr != null ) {				
					_cmdDoc = _cacheMgr.getCommandDocumentStr(_sess);
				}
			
				if( _cmdDoc == null ) {	// command document could not be obtained

					_sess.closeConnection();
					_sess = null;

					throw new AdminException(DSM_RC_NO_CMD_INFO, this, method, "");
				}
			}
			
			// Parse class name string
			ClassNameHandler cnh = new ClassNameHandler();
			String className = qryClass.getClassName();
			cnh.setSearchName(className);

			// Parse the string document to extract ops
			InputSource is = new InputSource( new CharArrayReader(_cmdDoc.toCharArray()) );
			try {
				XMLReader xr = DsmXMLReaderFactory.createXMLReader(isUsedFromApplet());
				xr.setContentHandler( cnh );
				xr.parse( is );
			}
			catch (NullPointerException ex) {	logger.logException(this, method, ex); }
			catch (SAXException se)
			{
				logger.logException(this, method, se);
			}
			catch (IOException e) {	 logger.logException(this, method, e); }
	    catch (ParserConfigurationException e)
	    {
	      logger.logException(this, method, e);
	    }

			int 		listSize 	= cnh.getListSize();
			Iterator 	li			= cnh.getResults();

			if(className == null)
				logger.text(this, method, "query all classes.");
			else
				logger.text(this, method, "query " + className);

			logger.text(this, method, "numClasses: " + listSize);

			if( listSize == 0 ) {
				// No results found!!
				classBean.setErrorCode(DSM_RS_NO_MATCH);
			}
			else {
				String[][] 	opTable = new String[listSize][];
				OperationGroup og;
				int i = 0;

				while( li.hasNext() ) {
					og = (OperationGroup)li.next();
					int numOps = og.getOpListSize();
					Iterator opList = og.getOpList();

					opTable[i] = new String[numOps+1];
					opTable[i][0] = og.getName();

					for( int j = 1; opList.hasNext(); j++ ) {
						opTable[i][j] = (String)opList.next();
					}
					i++;
				}

				classBean.setOpTable(opTable);
				logger.text(this, method, classBean.toString());
			}
		}
		catch( AdminException ae ) {
			classBean.setErrorCode(ae.rc());
		}

		return classBean;
	}

	/**
	 * Query a command / operation.
	 * @param qryOp - provides the commandClassName and the operationName to query
	 * @return a structure containing results.  If error encountered, it will
	 *    be set in the error code and no results, if any, will be included.
	 */
	public DsmOperationBean queryOperation(  DsmQryOperationBean qryOp ) {
		String method = "queryOperation";

		DsmOperationBean opBean = new DsmOperationBean();
		String 	qryClass = qryOp.getClassName();

		try
		{
			if( qryClass == null || qryOp.getOpName() == null )
				throw new AdminException(
						DSM_RC_INVALID_API_PARAMETERS, this, method,
						"class=" + qryClass + ", operation="+qryOp.getOpName());

			ensureOpenSession();

			if( !qryClass.equalsIgnoreCase(_class) || _og == null ) {
				_og    = SearchOpGroup( qryClass );
				_class = qryClass;
			}

			if( _og == null ) {
				throw new AdminException(DSM_RS_NO_MATCH,
						this, method, "SearchOpGroup returned null _og");
			}

			Operation op = obtainOperation( _og, qryOp );
			opBean.setParmList( op.convertParamsToBeans() );
		}
		catch( AdminException ae ) {
			opBean.setErrorCode(ae.rc());
		} finally {
			logger.text(this, method, opBean.getErrorCode() == 0 ? opBean.toString() : ""+opBean.getErrorCode());
		}

		return opBean;
	}


	/**
	 * Function to validate the parameter values in the bean against their current rules.
	 * 
	 * @return non-zero error code otherwise 0
	 */
	public int validateParameters(DsmValidateParmsBean parms) {
		final String method = "validateParameters";

		try
		{
			if(parms.getClassName() == null || parms.getOpName() == null || parms.getParmList() == null || parms.getParmList().length <= 0)
				throw new AdminException(	DSM_RC_INVALID_API_PARAMETERS, this, method, "class=" + parms.getClassName() + " operation=" + parms.getOpName() + " parmList=" + parms.getParmList());

			OperationGroup og = obtainOperationGroup( parms );
			Operation op = obtainOperation( og, parms );

			int rc = op.validateValues( parms.getParmList() );
			if( rc != 0 )
				throw new AdminException(DSM_RC_PARM_LIST_HAS_ERROR, this, method, "parameter list is in errori, rc = "+ rc);
		}
		catch( AdminException ae ) {
			return ae.rc();
		}

		return 0;
	}

	/**
	 * Terminate the session.  Any further calls will be unsuccessful.
	 */
	public void logoff() {
		if(_sess != null) {
			_sess.closeConnection();
			_sess = null;
		}
		_og = null;
		_cmdDoc = null;
	}

	/**
	 * This method is used to start Identify to the server. Note that this is an unsecured connection and will not be used in normal operation.
	 * The purpose of this non-logged in connection is to allow certain verification to be done on the client.
	 * 
	 * @param tcpAddress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @return 0 if successful
	 */
	public int startIdentify (String tcpAddress, int tcpPort)
	{
		return startIdentify (tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.TCP, false);
	}

	/**
	 * This method is used to start Identify to the server over SSL.
	 * The purpose of this non-logged in connection is to allow certain verification to be done on the client.
	 * 
	 * @param tcpAddress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @param useTLS12Only - restrict the connection to TLS 1.2
	 * @return 0 if successful
	 */
	public int startSSLIdentify (String tcpAddress, int tcpPort, boolean useTLS12Only)
	{
		return startIdentify (tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.SSL, useTLS12Only);
	}

	/**
	 * Retrieve the server version information from the identify call.  This allows verification of the server against configurable
	 * values without actually connecting to the server via an admin instance.
	 * 
	 * @return The resulting DsmServerInfoBean, or null if no session was started.
	 */
	public DsmServerInfoBean getIdentifyInfo( )
	{
		String method = "getIdentifyInfo";
		DsmServerInfoBean serverInfo= null;
		if (_sess == null)
			logger.text(this, method, "Session not started.");
		else
			serverInfo = new DsmServerInfoBean(_sess.getServerInfo());

		return serverInfo;
	}

	/**
	 * Method required to clean up resources used for the identify information.
	 */
	public void endIdentify( )
	{
		if(_sess != null) {
			_sess.closeConnection();
			_sess = null;
		}
	}

	/**
	 * Ping the server.  This is a mechanism to determine if the server is still active.
	 * 
	 * @return zero on success, non-zero on failure.
	 */
	public int pingServer( )
	{
		String method = "pingServer";
		BaseSessionHandler session = null;

		int rc = RC_NOT_CONNECTED;
		if (_sess == null && _handler == null) {
			logger.text(this, method, "Session not started.");
		}
		else {
			session = _sess != null ? _sess : _handler;
			rc = session.pingServer();
		}
		return rc;
	}

	/**
	 * This function is to open the events receiver and initiate login.
	 */
	@DontLog
	public int openEventsReceiver(String tcpAddress, int tcpPort, String userId, String password)
	{
		return openEventsReceiver(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.TCP, false, userId, password);
	}

	/**
	 * This function is to open the events receiver and initiate login.
	 */
	@DontLog
	public int openEventsReceiverSSL(String tcpAddress, int tcpPort, boolean useTLS12Only, String userId, String password)
	{
		return openEventsReceiver(tcpAddress, tcpPort, BaseSessionHandler.PORT_TYPE.SSL, useTLS12Only, userId, password);
	}

	/**
	 * Retrieve the server version information from the event server session (must be open).
	 * 
	 * @return The resulting DsmServerInfoBean, or null if openEventsReceiver was not called.
	 */
	public DsmServerInfoBean getEventsServerInfo()
	{
		String method = "getNotificationServerInfo";
		DsmServerInfoBean serverInfoBean = null;

		if (_handler == null)
			logger.text(this, method, "Session not started.");
		else
			serverInfoBean = new DsmServerInfoBean(_handler.getServerInfo());
		return serverInfoBean;
	}

	/**
	 *  Add a listener for events.
	 * @param listener which must implement <code>IEventListener</code>.
	 */
	public void addListener(IEventListener listener) {
		if (_handler != null)
			_handler.addListener(listener);
	}

	/**
	 * This function is to indicate to start processing of the events receiver
	 * @param listener - NotificationListener of the server
	 * @return zero if successful
	 */
	public int startEventsReceiver( IEventListener listener )
	{
		String method = "startNotificationReceiver";

		int rc = RC_NOT_CONNECTED;

		if (_handler == null)
			logger.text(this, method, "Session not started.");
		else
			rc = _handler.start( listener );

		return rc;
	}

	/**
	 * This function is to cancel the events receiver
	 */
	public void cancelEventsReceiver( )
	{
		if(_handler != null) {
			_handler.cancel();
			_handler = null;
		}
	}

	public void closeEventsReceiver( )
	{
		if (_handler != null) {
			_handler.closeConnection();
			_handler = null;
		}
	}

	/*
	 * This is a cloning function for clients to be able to create a single instance of API and then clone it for multiple threads.
	 * The new instance logs in with the saved credentials, so a previous login is required.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DsmAdminAPI api = _cacheMgr != null ? new DsmAdminAPI( _cacheMgr.getPath() ) : new DsmAdminAPI();

		if( _tcpAddress == null || _userName  == null || _password == null ) 
			throw new CloneNotSupportedException( Integer.toString(DSM_RS_CONNECTION_LOST) );

		int rc;

		// An SSL sign-on trusts the server the same way
		api._fingerprint = _fingerprint;
		api._trustStoreName = _trustStoreName;
		api._keyStorePW = _keyStorePW;

		if(_portType == BaseSessionHandler.PORT_TYPE.SSL)
			rc = _trusted ? api.loginTrustedSSL( _tcpAddress, _tcpPort, _useTLS12Only, _userName, _password )
					: api.loginSSL( _tcpAddress, _tcpPort, _useTLS12Only, _userName, _password );
		else if(_trusted)
			rc = api.loginTrusted( _tcpAddress, _tcpPort, _userName, _password );
		else
			rc = api.login( _tcpAddress, _tcpPort, _userName, _password );

		if( rc != 0 )
			throw new CloneNotSupportedException( Integer.toString(rc) );

		// Only called from applet, if true, carry through to new instance
		if(_usedFromApplet) {
			api.setUsedFromApplet(_usedFromApplet);
		}

		return api;
	}

	@DontLog
	public synchronized int openConnectionForCertificate(String password) {
		String method = "receiveServerCertificate";
		BaseSessionHandler session = null;

		int rc = 0;
		rc = ApiUtils.validateLoginParms(_tcpAddress, _tcpPort, _userName, _password);
		if( rc != 0 )
			return rc;
			
		if (_sess == null && _handler == null) {
			logger.text(this, method, "Session not started but was needed to receive certificate.");
			rc = 205;
		}
		else if (_trustStoreName == null || _trustStoreName.length() == 0 || password == null || password.length() == 0) {
			logger.text(this, method, "Truststore configuration credentials missing");
			rc = 215;
		}
		else if (_portType != BaseSessionHandler.PORT_TYPE.SSL) {
			logger.text(this, method, "Truststore configuration credentials missing");
			rc = 217;
		} else {
			logger.text(this, method, "Getting the server certificate and storing in truststore.");
			session = _sess != null ? _sess : _handler;
			session.setTrustStoreName(_trustStoreName);
			rc = session.openConnectionForCertificate(_tcpAddress, _tcpPort, _userName, _password, _useTLS12Only, password);

			if ( rc != 0 ) {
				logger.text(this, method, "Session failure to get certificate, rc: "+rc);
				session.closeConnection();
			}
		}

		rc = ApiUtils.convertSessionRC(rc);
		return rc;
	}

	/**
	 * This method is used to enable tracing of method calls to a log file defined by fileName.
	 * @param 	fileName	name of the log file
	 * @param ps logging properties
	 */
	public void enableFileTrace(String fileName, Properties ps) {
		Formatter f = new Formatter();

		/**
		 * Now, set properties of the Formatter
		 */
		f.setDateFormat();
		f.setTimeFormat();

		/**
		 * Hand our FileHandler as much parameters we got.
		 */
		FileHandler fileHandler = new FileHandler();
		fileHandler.setFileName(fileName);
		fileHandler.setFormatter(f);
		fileHandler.setEncoding("UTF8");
		fileHandler.setAppending(true);
		fileHandler.setMaxFiles(maxFiles);
		fileHandler.setMaxFileSize(maxFileSize);

		/**
		 * Initialize our log manager with FileHandler.
		 */
		APILoggingManager.initialize(fileHandler, ps);

	}
	

	/**
	 * This function is to save the connection details for re-login purpose
	 * @param tcpAddress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @param portType - public, private or SSL type
	 * @param userName - username for this session
	 * @param password - password for this user
	 */
	@DontLog
	private void saveConnection(String tcpAddress, int tcpPort, BaseSessionHandler.PORT_TYPE portType, boolean useTLS12Only, String userName, String password)
	{
		_tcpAddress = tcpAddress;
		_tcpPort    = tcpPort;
		_portType   = portType;
		_useTLS12Only = useTLS12Only;
		_userName   = userName;
		_password   = password;
	}

	/**
	 * This function is used to log into the server.
	 *  
	 * @param tcpAddress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @param userId - userID used for this session
	 * @param password - password used for login, token
	 */
	@DontLog
	private int login(String tcpAddress, int tcpPort, BaseSessionHandler.PORT_TYPE portType, boolean useTLS12Only, String userId, String password)
	{
		int rc = ApiUtils.validateLoginParms(tcpAddress, tcpPort, userId, password);
		if( rc != 0 )
			return rc;

		_sess = new DsmSessionHandler(_extendedTimeout, _useAlways, _jsonFormat);
		_sess.setTrusted(_trusted);
		rc = openConnection(userId, password, tcpAddress, tcpPort, portType, useTLS12Only, _sess);

		return rc;
	}

	/**
	 * This function is used to log into the server, and update the password for this user and server.
	 * 
	 * @param tcpAddress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @param portType - public, private or SSL type
	 * @param userName - username for this session
	 * @param password - password used for login, token
	 * @param newPassword - NewPassword that user wants to set on server
	 */
	@DontLog
	private int logonAndUpdatePassword(String tcpAddress, int tcpPort, BaseSessionHandler.PORT_TYPE portType, boolean useTLS12Only, String userId, String password, String newPassword)
	{
		int rc = ApiUtils.validateLoginParms(tcpAddress, tcpPort, userId, password);

		if (rc == 0 ) {
			if (newPassword == null || newPassword.length() <= 0) {
				rc = DSM_RC_EMPTY_NEW_PASSWORD;
			}
		}

		if( rc != 0 )
			return rc;

		_sess = new DsmSessionHandler(_extendedTimeout, _useAlways, _jsonFormat);
		_sess.setTrusted(_trusted);

		if (portType == BaseSessionHandler.PORT_TYPE.TCP) {
			rc = _sess.updatePassword(userId, password, newPassword, tcpAddress, tcpPort);
		} else {
			_sess.setFingerprint(_fingerprint);
			_sess.setTrustStoreName(_trustStoreName);
			_sess.setTrustStorePW(_keyStorePW);
			rc = _sess.updatePasswordSSL(userId, password, newPassword, tcpAddress, tcpPort, useTLS12Only);

			if (rc == RC_ABORT_PASSWORD_TOO_SHORT || rc == RC_ABORT_PASSWORD_TOO_YOUNG || rc == RC_ABORT_PASSWORD_IN_HISTORY || rc == RC_ABORT_PASSWORD_NOT_COMPLEX)
				rc = ApiUtils.convertSessionRC(rc);
		}

		_sess.closeConnection();

		if (rc == 0 || rc == 219) {
			rc = openConnection(userId, newPassword, tcpAddress, tcpPort, portType, useTLS12Only, _sess);
		}

		return rc;
	}

	/**
	 * This function is to open the connection to the server and obtain the parameters for further user activity.
	 * @param tcpAdress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @param portType - public, private or SSL type
	 */
	private int startIdentify (String tcpAddress, int tcpPort, BaseSessionHandler.PORT_TYPE portType, boolean useTLS12Only)
	{

		int rc = 0;

		if( tcpAddress == null ||tcpAddress.length() <=0)
			rc = DSM_RC_EMPTY_HOST;
		else if( tcpPort == 0 )
			rc = DSM_RC_EMPTY_PORT;
		else {
			_sess = new DsmSessionHandler(_jsonFormat);
			_sess.setTrusted(_trusted);

			if (portType == BaseSessionHandler.PORT_TYPE.SSL) {
				_sess.setFingerprint(_fingerprint);
				_sess.setTrustStoreName(_trustStoreName);
				_sess.setTrustStorePW(null);
				rc = _sess.startSSLIdentify(tcpAddress, tcpPort, useTLS12Only);
			}
			else
				rc = _sess.startIdentify(tcpAddress, tcpPort);

			rc = ApiUtils.convertSessionRC(rc);
		}

		return rc;
	}

	/**
	 * This function is to open the connection to the server and obtain the parameters for further user activity.
	 * @param userId - username for this session
	 * @param password - password for this user
	 * @param handstamp
	 * @param tcpAdress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @param portType - public, private or SSL type
	 */
	@DontLog
	private int openHandstampConnection(String userId, String password, String newPassword, String handstamp,
			String tcpAddress, int tcpPort, BaseSessionHandler.PORT_TYPE portType, boolean useTLS12Only, DsmSessionHandler sess) {
		int rc = 0;

		// handstamp login requires SSL
		if (portType == BaseSessionHandler.PORT_TYPE.TCP) {
			rc = 217;
		} else {
			sess.setFingerprint(_fingerprint);
			sess.setTrustStoreName(_trustStoreName);
			sess.setTrustStorePW(_keyStorePW);
			
			if (newPassword != null && !newPassword.isEmpty()) {
				DsmSessionHandler newSession = new DsmSessionHandler(_extendedTimeout, _useAlways, _jsonFormat);
				newSession.setTrusted(_trusted);
				newSession.setFingerprint(_fingerprint);
				newSession.setTrustStoreName(_trustStoreName);
				newSession.setTrustStorePW(_keyStorePW);
				rc = newSession.openHandstampConnectionAndUpdatePassword(userId, password, newPassword, 
										handstamp, tcpAddress, tcpPort, portType, useTLS12Only);
				
				newSession.closeConnection();

				// these return codes end the login attempt
				if (rc == RC_ABORT_PASSWORD_TOO_SHORT || rc == RC_ABORT_PASSWORD_IN_HISTORY) {
					rc = ApiUtils.convertSessionRC(rc);
					return rc;
				}
				// login & relogin with new pw, continue
				else if (rc == 0 || rc == 219) {
					password = newPassword;
					rc = sess.openHandstampConnection(userId, handstamp, tcpAddress, tcpPort, portType, useTLS12Only);
				}
			} else {
				rc = sess.openHandstampConnection(userId, handstamp, tcpAddress, tcpPort, portType, useTLS12Only);
			}
		}
		
		saveConnection(tcpAddress, tcpPort, portType, useTLS12Only, userId, password); // For relogin

		// Try to get command documents in case valid connection
		if( rc == 0 || rc == 219) {
			if( _cacheMgr != null ) {
				_cmdDoc = _cacheMgr.getCommandDocumentStr(_sess);
			} else {
				_cmdDoc = null;
			}
		} else {
			_cmdDoc = null;
		}		

		rc = ApiUtils.convertSessionRC(rc);
		return rc;
	}
	
	/**
	 * This function is to open the connection to the server and obtain the parameters for further user activity.
	 * @param userId - username for this session
	 * @param password - password for this user
	 * @param tcpAdress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @param portType - public, private or SSL type
	 */
	@DontLog
	private int openConnection(String userId, String password, String tcpAddress, int tcpPort,
			BaseSessionHandler.PORT_TYPE portType, boolean useTLS12Only, DsmSessionHandler sess)
	{
		int rc = 0;

		if (portType == BaseSessionHandler.PORT_TYPE.TCP) {
			rc = sess.openConnection(userId, password, tcpAddress, tcpPort, useTLS12Only);
		} else {
			sess.setFingerprint(_fingerprint);
			sess.setTrustStoreName(_trustStoreName);
			sess.setTrustStorePW(_keyStorePW);
			rc = sess.openSSLConnection(userId, password, tcpAddress, tcpPort, useTLS12Only);
		}


		saveConnection(tcpAddress, tcpPort, portType, useTLS12Only, userId, password); // For relogin

		// Try to get command documents in case valid connection
		if( rc == 0 || rc == 219) {
			if( _cacheMgr != null ) {
				_cmdDoc = _cacheMgr.getCommandDocumentStr( _sess);
			} else {
				_cmdDoc = null;
			}
		} else {
			_cmdDoc = null;
		}

		rc = ApiUtils.convertSessionRC(rc);
		return rc;
	}

	/**
	 * Opens the connection of the events handler to the server.
	 * @param userId - username for this session
	 * @param password - password for this user
	 * @param tcpAdress - IP to identify the server
	 * @param tcpPort - Port to identify the server
	 * @param portType - public, private or SSL type
	 */
	@DontLog
	private int openConnection(String userId, String password, String tcpAddress, int tcpPort,
			BaseSessionHandler.PORT_TYPE portType, boolean useTLS12Only, DsmEventsHandler handler)
	{

		int rc = 0;

		if (portType == BaseSessionHandler.PORT_TYPE.TCP) {
			rc = handler.openConnection( userId, password, tcpAddress, tcpPort );
		} else {
			handler.setFingerprint(_fingerprint);
			handler.setTrustStoreName(_trustStoreName);
			handler.setTrustStorePW(_keyStorePW);
			rc = handler.openSSLConnection( userId, password, tcpAddress, tcpPort, useTLS12Only );
		}
		saveConnection(tcpAddress, tcpPort, portType, useTLS12Only, userId, password); // For relogin

		// Try to get command documents in case valid connection
		if( rc == 0 || rc == 219) {						
			if( _cacheMgr != null ) {
				_cmdDoc = _cacheMgr.getCommandDocumentStr( _sess);
			} else {
				_cmdDoc = null;
			}
		} else {
			_cmdDoc = null;
		}

		rc = ApiUtils.convertSessionRC(rc);
		return rc;
	}

	/**
	 * Used to ensure that a session is open. Note that this method is called by
	 * all methods that attempt to communicate with the server.
	 * 
	 * @throws AdminException
	 */
	private void ensureOpenSession() throws AdminException {
		final String method = "ensureOpenSession";

		if( _sess == null ) {
			_sess = new DsmSessionHandler(_extendedTimeout, _useAlways, _jsonFormat);
		}

		if( !_sess.isConnected() ) {
			//Attempt to reconnect
			int rc = 0;

			if (_portType == BaseSessionHandler.PORT_TYPE.TCP) {
				rc = _sess.openConnection( _userName, _password, _tcpAddress, _tcpPort, false);
			} else if (_portType == BaseSessionHandler.PORT_TYPE.SSL) {
				_sess.setFingerprint(_fingerprint);
				_sess.setTrustStoreName(_trustStoreName);
				_sess.setTrustStorePW(_keyStorePW);
				rc = _sess.openSSLConnection(_userName, _password, _tcpAddress, _tcpPort, _useTLS12Only);
			} else {
				rc = 201; // invalid port type
			}

			if( rc != 0 && rc != 219 ) {
				_sess = null;
				throw new AdminException(ApiUtils.convertRC(rc) ,this, method, "session NOT open");
			}
		}
	}

	/**
	 * Login to the notification server.
	 */
	@DontLog
	private int openEventsReceiver(String tcpAddress, int tcpPort, BaseSessionHandler.PORT_TYPE portType, boolean useTLS12Only, String userId, String password)
	{
		int rc = ApiUtils.validateLoginParms(tcpAddress, tcpPort, userId, password);
		if( rc != 0 )
			return rc;

		_handler = new DsmEventsHandler(_extendedTimeout, _useAlways, _jsonFormat);
		_handler.setTrusted(_trusted);

		rc = openConnection( userId, password, tcpAddress, tcpPort, portType, useTLS12Only, _handler);

		return rc;
	}	

	/**
	 * Used to get an executor for the command stream. The returned executor
	 * must be closed by the caller.
	 * 
	 * @param	cmdIt iterator of command strings to process
	 * @param confirm - auto confirm the command defined as a confirmation request
	 * @return the executor for the commands
	 * @throws RcException
	 */
	private MacroExecutor executeMacro( Iterator<String> cmdIt, boolean confirm ) throws RcException {
		String method = "executeMacro";

		if( cmdIt == null ) {
			throw new RcException(RC_INVALID_PARAMS, this, method, "cmdIt == null");
		} else if( !cmdIt.hasNext() ) {
			throw new RcException(RC_INVALID_PARAMS, this, method, "cmdIt is empty");
		}

		// Here we define an anonymous class to remove null and empty commands from the command stream
		Iterator nonNullCmdIt = new FilterIterator<String>(cmdIt) {
			@DontLog
			public boolean pass(String o) {
				if(o == null 
						|| !(o instanceof String)
						|| o.length() == 0) {
					return false;		
				}
				return true;
			}
		};

		return new MacroExecutor( (Iterator<String>) nonNullCmdIt, _sess , confirm);
	}

	/**
	 * Make an IResultHandler of type Table of results.
	 * Typically called after ensureOpenSession().
	 */
	private IResultHandler makeTableResultHandler() {
		return new TableResultHandler(_sess, isUsedFromApplet());
	}

	/**
	 * Make an IResultHandler of type XML of results.
	 * Typically called after ensureOpenSession().
	 */
	private IResultHandler makeXMLResultHandler() {
		return new XMLResultHandler(isUsedFromApplet());
	}

	/**
	 * Make an IResultHandler of type Json (string) of results.
	 * Typically called after ensureOpenSession().
	 */
	private IResultHandler makeJsonResultHandler() {
		return new JsonResultHandler(isUsedFromApplet());
	}

	/**
	 * Function to obtain the operation group
	 *
	 * @param	DsmExecuteOpBean..
	 *
	 * @return   	The operation group for a supplied bean.
	 * 
	 * @throws AdminException if the class is not found
	 */

	private OperationGroup obtainOperationGroup(DsmExecuteOpBean exeOp) throws AdminException {
		String method = "obtainOperationGroup";
		OperationGroup og;

		if(exeOp.getClassName().equalsIgnoreCase(_class) && _og!= null)
			// Reuse the group of the last queried class
			og = _og;
		else {
			// Search the command document for the class
			og = SearchOpGroup( exeOp.getClassName() );
		}

		if(og == null) {
			throw new AdminException(DSM_RS_UNKNOWN_COMMAND, this, method, "Unable to find class '" + exeOp.getClassName() + "'");
		}
		return og;
	}

	/**
	 * Function to obtain the operation group.
	 * 
	 * @param	DsmValidateParmsBean
	 *
	 * @return   	The operation group for a supplied bean.
	 * 
	 * @throws	AdminException if the class is not found
	 */

	private OperationGroup obtainOperationGroup(DsmValidateParmsBean parms) throws AdminException {
		String method = "obtainOperationGroup";
		OperationGroup og;

		if(parms.getClassName().equalsIgnoreCase(_class) && _og != null)
			// Reuse the group of the last queried class
			og = _og;
		else
			// Search the command document for the class
			og = SearchOpGroup( parms.getClassName() );

		if(og == null) {
			throw new AdminException(DSM_RS_UNKNOWN_COMMAND, this, method, "Unable to find class '" + parms.getClassName() + "'");
		}
		return og;
	}

	/**
	 * Function to obtain the operation.
	 *
	 * @param   OperationGroup and DsmQryOperationBean
	 *
	 * @return   The operation if found
	 * 
	 * @throws AdminException if the operation is not found
	 */

	static private Operation obtainOperation( OperationGroup og, DsmQryOperationBean qryOp  ) throws AdminException {
		String method = "obtainOperation( DsmQryOperationBean)";

		Operation op = og.findOperation(qryOp.getOpName());
		if(op == null)
			throw new AdminException(DSM_RS_NO_MATCH, null, method, "Unable to find operation '" + qryOp.getOpName() + "' for class '" + qryOp.getClassName() + "'");

		return op;
	}

	/**
	 * Function to obtain the operation
	 *
	 * @param   OperationGroup and DsmExecuteOpBean
	 *
	 * @return   The operation if found
	 * 
	 * @throws AdminException if the operation is not found
	 */

	static private Operation obtainOperation( OperationGroup og, DsmExecuteOpBean exeOp  ) throws AdminException {
		String method = "obtainOperation(DsmExecuteOpBean)";

		Operation op = og.findOperation(exeOp.getOpName());
		if(op == null)
			throw new AdminException(DSM_RS_UNKNOWN_COMMAND, null, method, "Unable to find operation '" + exeOp.getOpName() + "' for class '" + exeOp.getClassName() + "'");

		return op;
	}

	// Function to obtain the operation
	// Return:   The operation if found otherwise exception thrown

	static private Operation obtainOperation( OperationGroup og, DsmValidateParmsBean parms  ) throws AdminException {
		String method = "obtainOperation(DsmValidateParmsBean)";

		Operation op = og.findOperation(parms.getOpName());

		if(op == null)
			throw new AdminException(DSM_RS_UNKNOWN_COMMAND, null, method, "Unable to find operation '" + parms.getOpName() + "' for class '" + parms.getClassName() + "'");

		return op;
	}

	private OperationGroup SearchOpGroup( String qryClass ) {
		String method = "SearchOpGroup";

		logger.text(this, method, "Another search: _class=" + _class
				+ ", qryClass=" + qryClass + " and/or _og="
				+ ( _og != null ? "valid" : "null" ));

		// Parse the class names returned in the string document.
		ClassSearchHandler csh = new ClassSearchHandler();
		csh.setSearchName(qryClass);

		if( _cmdDoc == null )	// command document could not be obtained
			throw new AdminException(DSM_RC_NO_CMD_INFO, this, method, "");

		// Parse the string document to extract ops
		InputSource is = new InputSource( new CharArrayReader(_cmdDoc.toCharArray()) );
		try {
			XMLReader xr = DsmXMLReaderFactory.createXMLReader(isUsedFromApplet());
			xr.setContentHandler( csh );
			xr.parse( is );
		}
		catch (NullPointerException ex) {	logger.logException(this, method, ex); }
		catch (SAXException se)	{ logger.logException(this, method, se);	}
		catch (IOException e) {	 logger.logException(this, method, e); }
    catch (ParserConfigurationException e)
    {
      logger.logException(this, method, e);
    }

		return csh.getResults();
	}

	private static final String lock = new String("lock");
	private static boolean _attempedLoadAESProvider = false;

	private static int maxFiles = 8;
	private static int maxFileSize = 65536;
	private static APILogger logger;

	static{
		logger = APILogger.getLogger(APILogGroups.API);
	}

}
