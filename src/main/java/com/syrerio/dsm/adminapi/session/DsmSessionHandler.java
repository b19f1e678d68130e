package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmd;
import com.syrerio.dsm.adminapi.session.verbs.VerbBeginTxn;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndTxn;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndTxnEnhanced;
import com.syrerio.dsm.adminapi.session.verbs.VerbVerUpd;

import java.io.UnsupportedEncodingException;

/**
 * This class is a subclass of {@link BaseSessionHandler} that contains publicly available methods needed by a Java API
 * client application to create a Data Protection Manager Session with a Data Protection server.
 */
public class DsmSessionHandler extends BaseSessionHandler
{	
	short _sessionType;
	/**
	 * Constructor
	 */
	public DsmSessionHandler(boolean jsonFormat)
	{
		this(-1, false, jsonFormat);
	}
	/**
	 * session timeout value for mid level APIs
	 * @param extendedTimeout 
	 * @param useAlways a flag to indicate to use the given session timeout value
	 */
	public DsmSessionHandler(int extendedTimeout, boolean useAlways)
	{
		this(extendedTimeout, useAlways, false);
	}
	
	/**
	 * DsmSessionHandler constructor
	 * @param extendedTimeout - the timeout value to use (if set)
	 * @param useAlways - force the use of the extendedTimeout value
	 * @param jsonFormat - if true then set output format to JSON else default to XML.
	 */
	public DsmSessionHandler(int extendedTimeout, boolean useAlways, boolean jsonFormat){
		super (extendedTimeout, useAlways);
		_jsonFormat=jsonFormat;
		_sessionType = SESS_ADM_GEN;
	}
	
	/**
	 * This method tests the "connectedness" of a session with a Data Protection server.
	 * @return true if this session is currently connected with a Data Protection server, false otherwise
	 */
	public boolean isConnected()
	{
		final String method = "isConnected";
		boolean connected = false;
		logger.entry(DsmSessionHandler.class.getSimpleName(), method);		
	
		// check for valid session
		if (_session == null)
		{
			logger.text(this, method, "Session invalid");
		}
		else
		{
			// check for signon
			if (_isSignedOn == false)
			{
				logger.text(this, method, "Session not signed on");
			}
			else
			{
				// ping the server
				int pingRc = pingServer();
				
				// check the ping return code
				if (pingRc != 0)
				{
					logger.text(this, method, "Server not responding");
				}
				else
				{
					connected = true;
				}
			}
		}

		logger.exit(this, method, "connected: " + connected);
		logger.exit(DsmSessionHandler.class.getSimpleName(), method, connected);
		return connected;
	}


	
	/**
	 * This method initiates a non-SSL Data Protection admin session with the specified Data Protection server.
	 * @param admin		The admin id used to sign onto the Data Protection server
	 * @param password	The admin's password
	 * @param server	The Data Protection server name (host:port or SERVNAME)
	 * @param port		The TCP port used to connect to the Data Protection server
	 * @return Operation return code
	 */
	public int openConnection(String admin, String password, String server, int port, boolean useTLS12Only)
	{
		return openConnection(admin, password, server, port, PORT_TYPE.TCP, useTLS12Only);
	}
	
	/**
	 * This method initiates an SSL or a TLS Data Protection admin session with the specified Data Protection server.
	 * @param admin		The admin id used to sign onto the Data Protection server
	 * @param password	The admin's password
	 * @param server	The Data Protection server name (host:port or SERVNAME)
	 * @param port		The TCP port used to connect to the Data Protection server
	 * @param useTLS12Only	Whether to support TLS1.2 protocol only
	 * @return Operation return code
	 */
	public int openSSLConnection(String admin, String password, String server, int port, boolean useTLS12Only)
	{
		return openConnection(admin, password, server, port, PORT_TYPE.SSL, useTLS12Only);
	}	
	
	/**
	 * This method sends a Data Protection administrative command across the session to the Data Protection server and
	 * returns an {@link AdmResultStream} object that represents the server output. Once retrieved, admin
	 * command server output is accessed by invoking {@link AdmResultStream#getOneAdmRecord()} until null is
	 * returned. Note that a successful server response with no output will generate a single AdmRecord with
	 * an empty RcsString and Rc 0. Any incurred Exceptions are returned in {@link AdmFailureStream} objects.
	 * 
	 * @param command A valid Data Protection administrative command
	 * @param autoCommit Specifies true if the administrative command is automatically committed, false otherwise
	 * @param confirmation Specifies true if the administrative command should be confirmed before execution, false otherwise
	 * 
	 * @return An object implementing {@link AdmResultStream} containing output of the command execution
	 */
	public AdmResultStream executeCommand(String command, boolean autoCommit, boolean confirmation)
	{
		final String method = "executeCommand";

		try
		{
			// evaluate parameters
			int validationCode = SessionUtils.checkStringParam(command);
			if (validationCode != 0) { throw new RcException(validationCode, this, method, "Bad parameters"); }

			// send the admin command across the session
			SendAdminCommand(command, autoCommit, confirmation);

			// return a new admin stream
			return new AdmResponseStream(_session, _useAlways);
		}
		catch (RcException e)
		{
			// return failure stream instead of response stream
			return new AdmFailureStream(e);
		}
		finally
		{
			// just write an exit message
			logger.exit(this, method);
		}
	}

	/**
	 * This method initializes the core DSM API and handshakes with the Data Protection server without logging into it.
	 * It can, however, be invoked to validate the server name and the port.
	 * 
	 * @param server		The data protection server host name
	 * @param port			The data protection server listening port
	 * @return				The operation return code. A zero return code indicates success.
	 */
	public int startIdentify(String server, int port)
	{
		return startIdentify(server, port, PORT_TYPE.TCP, false);
	}

	/**
	 * This method initializes the core DSM API and handshakes with the Data Protection server using SSL/TLS without logging into it.
	 * It can, however, be invoked to validate the server name and the port.
	 * 
	 * @param server		The data protection server host name
	 * @param port			The data protection server listening port
	 * @param useTLS12Only	Whether to support TLS1.2 protocol only
	 * @return				The operation return code. A zero return code indicates success.
	 */
	public int startSSLIdentify(String server, int port, boolean useTLS12Only)
	{
		return startIdentify(server, port, PORT_TYPE.SSL, useTLS12Only);
	}

	/**
	 * This methods ends the Identify session and terminates server connectivity
	 */
	public void endIdentify()
	{
		if (_session != null)
		{
			_session.closeConnection();
		}

		_session = null;
		_serverInfo = null;
		_dsmSessInfo = null;
		_isSignedOn = false;
		_authOption = AUTH_OFF;
	}

	/**
	 * This method initiates a non-SSL Data Protection admin session with the specified Data Protection server and changes the password.
	 * @param admin		The admin id used to sign onto the Data Protection server
	 * @param oldPassword	The admin's password
	 * @param newPassword the new password to override the old one
	 * @param server	The Data Protection server name (host:port or SERVNAME)
	 * @param port		The TCP port used to connect to the Data Protection server
	 * @return Operation return code
	 */
	public int updatePassword(String admin, String oldPassword, String newPassword, String server, int port)
	{
		return updatePassword(admin, oldPassword, newPassword, server, port, PORT_TYPE.TCP, false);
	}

	/**
	 * This method initiates an SSL or a TLS Data Protection admin session with the specified Data Protection server and changes the password.
	 * @param admin		The admin id used to sign onto the Data Protection server
	 * @param oldPassword	The admin's password
	 * @param newPassword the new password to override the old one
	 * @param server	The Data Protection server name (host:port or SERVNAME)
	 * @param port		The TCP port used to connect to the Data Protection server
	 * @return Operation return code
	 */
	public int updatePasswordSSL(String admin, String oldPassword, String newPassword, String server, int port, boolean useTLS12Only)
	{
		return updatePassword(admin, oldPassword, newPassword, server, port, PORT_TYPE.SSL, useTLS12Only);
	}	
	
	/**
	 * This method initiates a Data Protection session with the specified Data Protection server.
	 * @param admin		The admin id used to sign onto the Data Protection server
	 * @param password	The admin's password
	 * @param server	The Data Protection server name
	 * @param port		The TCP port used to connect to the Data Protection server
	 * @param portType	One of the supported port types {@link PORT_TYPE}
	 * @return Operation return code
	 */
	private int openConnection(String admin, String password, String server, int port, PORT_TYPE portType, boolean useTLS12Only)
	{
		final String method = "openConnection";
		int rc = 0;

		_sessionType = SESS_ADM_GEN;

		// evaluate basic parameters
		rc = SessionUtils.checkInputParams(admin, password, server);
		if (rc == 0)
		{
			// establish the server session
			rc = establishServerSession(admin, password, server, port, portType, _sessionType, useTLS12Only, false);
			if (rc != 0 )
			{
				// cannot return positive 2xx return codes
				if (rc != 219 && 
					rc != 222 && rc != 223) {
					closeConnection();
				}
			}
		}

		// all done
		logger.exit(this, method, "rc: " + rc);
		return rc;
	}

	
	/**
	 * This method initiates a Data Protection session with the specified Data Protection server using a handstamp.
	 * @param admin		The admin id used to sign onto the Data Protection server
	 * @param handstamp	The handstamp used to sign onto the Data Protection server
	 * @param server	The Data Protection server name
	 * @param port		The TCP port used to connect to the Data Protection server
	 * @param portType	One of the supported port types {@link PORT_TYPE}
	 * @return Operation return code
	 */
	public int openHandstampConnection(String admin, String handstamp, String server, int port, PORT_TYPE portType, boolean useTLS12Only)
	{
		final String method = "openHandstampConnection";
		int rc = 0;

		_sessionType = SESS_ADM_GEN;

		// evaluate basic parameters
		rc = SessionUtils.checkInputParams(admin, handstamp, server);
		if (rc == 0)
		{
			// establish the server session (using the handstamp)
			rc = establishServerSession(admin, handstamp, server, port, portType, _sessionType, useTLS12Only, true);
			if (rc != 0 )
			{
				// cannot return positive 2xx return codes
				if (rc != 219 && 
					rc != 222) {
					closeConnection();
				}
			}
		}

		// all done
		logger.exit(this, method, "rc: " + rc);
		return rc;
	}

	/**
	 * This method initiates a Data Protection session with the specified Data Protection server using a handstamp and performs a changePassword.
	 * @param admin		The admin id used to sign onto the Data Protection server
	 * @param oldPassword	The admin's old password
	 * @param newPassword	The new password for the admin
	 * @param handstamp	The handstamp used to sign onto the Data Protection server
	 * @param server	The Data Protection server name
	 * @param port		The TCP port used to connect to the Data Protection server
	 * @param portType	One of the supported port types {@link PORT_TYPE}
	 * @return Operation return code
	 */
	public int openHandstampConnectionAndUpdatePassword(String admin, String oldPassword, String newPassword, String handstamp, String server, int port, PORT_TYPE portType, boolean useTLS12Only)
	{
		final String method = "openHandstampConnectionAndUpdatePassword";
		int rc = 0;

		_sessionType = SESS_ADM_UPD_VER;

		// evaluate basic parameters
		rc = SessionUtils.checkInputParams(admin, handstamp, server);
		if (rc == 0)
		{
			// establish the server session (using the handstamp)
			rc = establishServerSession(admin, handstamp, server, port, portType, _sessionType, useTLS12Only, true);
			if (rc != 0 && rc != 219)
			{		
				closeConnection();
			}
			else
			{
				// Session established, now try to change password
				byte[] oldPwdBuffer = preparePwd(oldPassword);
				byte[] newPwdBuffer = preparePwd(newPassword);
				if (oldPwdBuffer != null && newPwdBuffer != null) {
					rc = PerformPwdUpdateTxn(oldPwdBuffer, newPwdBuffer);
				} else {
					logger.logFFDC(this, method, "Failed to prepare passwords");
					rc = RC_INTERNAL_ERROR;
				}
			}

			if (rc != 0 && rc != 219 &&
					rc != 222) 
			{
				closeConnection();
			}
		}

		// all done
		logger.exit(this, method, "rc: " + rc);
		return rc;
	}

	/**
	 * This method sends a command binder admin command verb (VB_ADMCMD) to the Data Protection server.
	 * @param command The administrative command to send
	 * @param impliedCommit the impliedCommit value from the command line to be sent to the server 
	 * @param confirmation the confirm value from the command line to be sent to the server
	 * @throws RcException 
	 */
	private void SendAdminCommand(String command, boolean impliedCommit, boolean confirmation) throws RcException
	{
		final String method = "SendAdminCommand";
		byte[] commandBuffer = null;
		int rc = 0;

		// evaluate parameter
		rc = SessionUtils.checkStringParam(command);
		if (rc != 0)
		{		
			// bad parameter
			throw new RcException(rc, this, method, "parameter 'command' not valid, rc: " + rc);
		}

		// get commandBuffer from command without terminating null
		try {
			commandBuffer = command.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			logger.logException(this, method, uee);
			throw new RcException(RC_INTERNAL_ERROR, this, method, "");
		}

		if (_authOption == AUTH_ON)
		{
			commandBuffer = _authHandler.encryptData(commandBuffer);
			if (commandBuffer == null)
			{
				throw new RcException(RC_INTERNAL_ERROR, this, method, "failed to encrypt admin command");
			}
		}
		
		// create and send admin cmd verb
		rc = sendVerb(new VerbAdmCmd(commandBuffer, impliedCommit, confirmation));
		if (rc != 0)
		{	
			// failed to send admin cmd verb
			throw new RcException(rc, this, method, "failed to send admin command");
		}
		logger.exit(this, method, "Command Sent.");
	}
	
	/**
	 * This method initializes the core DSM API and handshakes with the Data Protection server without logging into it.
	 * It can, however, be invoked to validate the server name and the port.
	 * 
	 * @param server		The data protection server host name
	 * @param port			The data protection server listening port
	 * @param portType		one of the supported port types {@link PORT_TYPE}
	 * @return				The operation return code. A zero return code indicates success.
	 */
	private int startIdentify(String server, int port, PORT_TYPE portType, boolean useTLS12Only)
	{
		final String method = "startIdentify";
		int rc = 0;
		_sessionType = SESS_ADM_GEN;

		if ((rc = SessionUtils.checkStringParam (server)) != 0)
		{
			logger.logFFDC(this, method, "Bad parameters passed in");
		}
		else
		{
			//create new session
			_session = new Session(server, port, portType, _trustStoreName, _trustedFingerprint, useTLS12Only);
			if (_session == null)
			{
				rc = RC_ABORT_NO_MEMORY;
			}
			else
			{
				rc = _session.getLastError();
				if (rc == RC_SSL_CERTIFICATE_REQUIRED)
				{
					rc = 0;
				}
			}
			
			//check for session create error
			if (rc != 0)
			{
				logger.text(this, method, "Session create failed");
			}			
		}
		
		// initiate server identification used the passed in server name
		if (rc == 0) rc = identifyServer();
		
		//check for a valid DSM server
		if (rc == 0) rc = checkValidServer();
		
		//set MFA/TOTP capable bit for the server
		if (rc == 0) _session.setMfaCapable(_serverInfo.testBit(MAP_SERVER_MFA_CAPABLE));
		
		if (rc != 0)
		{
			endIdentify();
		}
				
		// all done
		logger.exit(this, method, "rc: " + rc);
		return rc;	
	}

	/**
	 * This method initiates a Data Protection session with the specified Data Protection server.
	 * @param admin		The admin id used to sign onto the Data Protection server
	 * @param oldPassword	The admin's password
	 * @param newPassword	The password to update to
	 * @param server	The Data Protection server name
	 * @param port		The TCP port used to connect to the Data Protection server
	 * @param portType	One of the supported port types {@link PORT_TYPE}
	 * @param useTLS12Only	Whether to support TLS1.2 protocol only
	 * @return Operation return code
	 */
	private int updatePassword(String admin, String oldPassword, String newPassword, String server, int port, PORT_TYPE portType, boolean useTLS12Only)
	{
		final String method = "updatePassword";
		int rc = 0;

		_sessionType = SESS_ADM_UPD_VER;

		// evaluate basic parameters
		rc = SessionUtils.checkInputParams(admin, oldPassword, server);
		if (rc == 0)
		{
			// evaluate the parameters
			rc = SessionUtils.checkPwdParam(newPassword);
			if (rc != 0)
			{
				logger.text(this, method, "newPassword not valid");
			}

			// establish the server session
			if (rc == 0)
			{
				rc = establishServerSession(admin, oldPassword, server, port, portType, _sessionType, useTLS12Only, false);
				if (rc != 0 && rc != 219)
				{		
					closeConnection();
				}
				else
				{
					// Session established, now try to change password
					byte[] oldPwdBuffer = preparePwd(oldPassword);
					byte[] newPwdBuffer = preparePwd(newPassword);
					if (oldPwdBuffer != null && newPwdBuffer != null) {
						rc = PerformPwdUpdateTxn(oldPwdBuffer, newPwdBuffer);
					} else {
						logger.logFFDC(this, method, "Failed to prepare passwords");
						rc = RC_INTERNAL_ERROR;
					}
				}
			}
		}

		// all done
		logger.exit(this, method, "rc: " + rc);
		return rc;
	}
	
	/**
	 * This methods prepares and sends the Verb to update the password in Data Protection.
	 * @return integer rc 0 if okay, otherwise an error return code
	 */
	private int PerformPwdUpdateTxn(byte[] oldPassword, byte[] newPassword)
	{
		final String method = "PerformPwdUpdateTxn";

		// setup and send the begin transaction verb
		int rc = sendVerb(new VerbBeginTxn());
		
		// Prepare the verb to update the password
		if (rc == 0)
		{
			rc = sendVerb(new VerbVerUpd(oldPassword, newPassword));
		}
		
		// Send the end transaction verb
		if (rc == 0)
		{
			if (_serverInfo.testBit(MAP_SERVER_V633))
			{
				rc = sendEndTxnEnhanced();
			}
			else
			{
				rc = sendEndTxn();
			}
		}
		
		// the function is complete
		logger.exit(this, method, "rc: " + rc);
		return rc;
	}
	
	/**
	 * This method prepares and sends the {@link VerbEndTxn} Verb to Server.  The server
	 * votes to commit all transaction changes or votes to abort and roolback all changes
	 * (set in the response {@link VerbEndTxn} object).  
	 *  
	 * @return int rc - 0 if successfully send and committed, else a return code indicating
	 *         the transaction was rolled back on the server side. 
	 */
	private int sendEndTxn() 
	{
		final String method = "sendEndTxn";
		
		//Data of {@link VerbEndTxn} 
		byte vote = VOTE_COMMIT;
		byte abortCode = 0;

		int rc = 0;
		
		//create and send the verb
		rc = sendVerb(new VerbEndTxn(vote, abortCode));	
		if (rc == 0)
		{
			Verb verb = receiveVerb(VB_EndTxn);

			// check that we received a txn reply verb
			if (verb == null)
			{
				// something went wrong
				rc = getLastError();
			}
			else
			{
				// cast and extract the vote
				VerbEndTxn v = (VerbEndTxn) verb; 
				
				try
				{
					vote = v.getVote();
					
					//If server indicate to roolback set the appropriate return code with it.
					if (vote == VOTE_ABORT)
					{
						abortCode = v.getAbortReasonCode();
						logger.text(this, method, "abortReasonCode: " + abortCode);
						rc = abortCode + RC_ABORT_CODES_START;
					}
				}
				catch (NullPointerException e)
				{
					logger.text(this, method, "Invalid element list in verb");
					rc = RC_VERB_INVALID;
				}
			}
		}
		
		logger.exit(this, method, "rc:"+ rc);
		return rc;			
	}
	
	/**
	 * This method prepares and sends the {@link VerbEndTxnEnhanced} Verb to Server.  The server
	 * votes to commit all transaction changes or votes to abort and rollback all changes
	 * (set in the response {@link VerbEndTxnEnhanced} object).  
	 *  
	 * @return int rc - 0 if successfully sent and committed, else a return code indicating
	 *         the transaction was rolled back on the server side. 
	 */
	private int sendEndTxnEnhanced() 
	{
		final String method = "sendEndTxnEnhanced";
		
		//Data of {@link VerbEndTxnEnhanced} 
		byte vote = VOTE_COMMIT;
		short abortCode = 0;

		int rc = 0;
		
		//create and send the verb
		rc = sendVerb(new VerbEndTxnEnhanced(vote, abortCode));	
		if (rc == 0)
		{
			Verb verb = receiveVerb(VB_EndTxnEnhanced);

			// check that we received a txn reply verb
			if (verb == null)
			{
				// something went wrong
				rc = getLastError();
			}
			else
			{
				// cast and extract the vote
				VerbEndTxnEnhanced v = (VerbEndTxnEnhanced) verb; 
				
				try
				{
					vote = v.getVote();
					
					//If server indicate to rollback set the appropriate return code with it.
					if (vote == VOTE_ABORT)
					{
						abortCode = v.getAbortReasonCode();
						logger.text(this, method, "abortReasonCode: " + abortCode);
						rc = abortCode + RC_ABORT_CODES_START;
					}
				}
				catch (NullPointerException e)
				{
					logger.text(this, method, "Invalid element list in verb");
					rc = RC_VERB_INVALID;
				}
			}
		}
		
		logger.exit(this, method, "rc: " + rc);
		return rc;			
	}
	
}
