package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.util.Options;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;

/**
 * TcpComm establishes connections to TCP/IP based servers.
 */
public class TcpComm extends Comm implements RC, VerbConst
{
	/**
	 * The socket to the server
	 */
	Socket _socket;
	
	/**
	 * The stream for receiving data from the server.
	 */
	BufferedInputStream _input;
	
	/**
	 * The stream for sending data to the server.
	 */
	BufferedOutputStream _output;

	private int _timeout;
	private int _extendedTimeout;
	private int _defaultExtendedTimeout;
	private boolean _useAlways;	// Control whether the extended TCP timeout should 
								// always be used instead of the normal timeout

	private static final int DEFAULT_TIMEOUT = 60 * 1000; 		// 60 seconds
	private static final int EXTENDED_TIMEOUT = 240 * 1000; 	// 240 seconds
	private static final String TCP_TIMEOUT = "tcp.timeout";
	private static final String TCP_EXTENDED_TIMEOUT = "tcp.extend.timeout";
	
	/**
	 * Instantiates a TcpComm object (without connecting to a server).
	 */
	public TcpComm(int extendedTimeoutSpecified, boolean useAlways)
	{
		if (extendedTimeoutSpecified == -1)
		{
			_defaultExtendedTimeout = EXTENDED_TIMEOUT;
		}
		else
		{
			_defaultExtendedTimeout = extendedTimeoutSpecified * 60 * 1000; // minutes to milliseconds
		}
		_socket = null;
		_input = null;
		_output = null;
        _useAlways = useAlways;
	}
	
	/**
	 * Instantiates a TcpComm object and establishes a socket connection to a server.
	 * 
	 * @param sHla HLA name (IP address or host name) of server. Must not be null.
	 * @param lPort LLA name (port) of server.
	 */
	public TcpComm(String sHla, int lPort)
	{
		this(-1, false);				// Default timeouts.
		openConnection(sHla, lPort);	 	// Connect to the server.
	}

	@Override
	public int openConnection(String sHla, int lPort)
	{
		String methodName = "openConnection";
		int rc = 0; 
	
		logger.entry(this, methodName, "HLA:LLA " + sHla + ":" + Integer.toString(lPort));
	
		if (sHla == null)
		{
			rc = RC_INVALID_ADDRESS;
		}
		else
		{
			SetTimeoutValues();		// Read the timeout values specified as options

			try
			{
				_socket = new Socket(sHla, lPort);
	
				if (_socket == null) 
				{
					rc = RC_INVALID_ADDRESS;
				}
				else
				{
		            if (_useAlways)
		            {
		                extendCommTimeout();       // default to longer socket timeout
		            }
		            else
		            {
		                normalCommTimeout();       // default to shorter socket timeout

		            }
					// Wrap the socket streams in buffers.
	
					_input = new BufferedInputStream(_socket.getInputStream(), 32768);
					_output = new BufferedOutputStream(_socket.getOutputStream(), 32768);
	
					if (logger.isLogging())
					{
						TraceSocketOptions(methodName);
					}
				}
			}
			catch (UnknownHostException uhe) 
			{
				logger.logFFDC(this, methodName, "HLA:LLA " + sHla + ":" + Integer.toString(lPort));
				logger.logFFDC(this, methodName, "UnknownHostException: " + uhe);
				rc = RC_INVALID_ADDRESS;
			}
			catch (IllegalArgumentException iae) 
			{
				logger.logFFDC(this, methodName, "IllegalArgumentException: " + iae);
				rc = RC_INVALID_PARAMS;
			}
			catch (ConnectException ce) 
			{
				logger.logFFDC(this, methodName, "ConnectException: " + ce);
				rc = RC_INVALID_PORT;
			}
			catch (IOException ioe) 
			{
				logger.logFFDC(this, methodName, "IOException: " + ioe);
				rc = RC_IO_ERROR_OCCURED;
			}
	
			if (rc != 0)
			{
				closeConnection();	
			}
		}
	
		logger.exit(this, methodName, "rc: " + Integer.toString(rc));
		return rc;
	}

	@Override
	public void closeConnection()	
	{												 
		if ( _socket != null)
		{
			try {_socket.close();} catch (Exception e) {}
		}
		_socket = null;
	}
	
	/**
	 * Receive data from a server.
	 * 
	 * This method blocks until the desired number of bytes is available from the server.
	 * 
	 * @param lDesiredNumberOfBytes The number of bytes to read from the server.
	 * 
	 * @return Returns a byte[] which is the data sent by the server. A null is returned if there is an error reading 
	 * from the socket.
	 * @throws IOException 
	 */
	@Override
	public byte[] receive(int lDesiredNumberOfBytes) throws IOException 
	{
		byte[] ac = new byte[lDesiredNumberOfBytes];
		int lBytesRead = 0;
		int lReturnCode;
	
		do
		{
			lReturnCode = receive(ac, lBytesRead, lDesiredNumberOfBytes - lBytesRead);
			lBytesRead += lReturnCode;
		}
		while (lReturnCode != -1 && lBytesRead < lDesiredNumberOfBytes);
	
		if (lReturnCode == -1)
			ac = null;
	
		return ac;
	}

	/**
	 * Receive data from a server.
	 * 
	 * This method blocks until data is available from the server.
	 * 
	 * @param acSourceBuffer The buffer to read the data into.
	 * @param lSourceBufferIndex Index of where to start at in the buffer.
	 * @param lDesiredNumberOfBytes The number of bytes to read from the server.
	 * 
	 * @return Returns a int indicating the number of bytes received from the server. -1 indicates an error occurred
	 * while reading from the socket.
	 * @throws IOException 
	 */
	@Override
	public int receive(byte[] acSourceBuffer, int lSourceBufferIndex, int lDesiredNumberOfBytes) throws IOException 
	{
		String methodName = "receive";
		int lBytesRead = 0;
	
		logger.entry(this, methodName, "amt: " + Integer.toString(lDesiredNumberOfBytes));
	
		if (_socket == null)
		{
			logger.text(this, methodName, "Connection == null");
			lBytesRead = -1; // This value indicates an error.
		}
		else if (acSourceBuffer.length < lDesiredNumberOfBytes)
		{
			logger.text(this, methodName, "Buffer too small for amount: " + acSourceBuffer.length);
			lBytesRead = -1;
		}
		else {
			if (_input == null)
			{
				logger.text(this, methodName, "Null input stream detected");
				_input = new BufferedInputStream(_socket.getInputStream(), 32768);
				if (_input == null)
				{
					logger.text(this, methodName, "Stream recovery failed");
					lBytesRead = -1;
				}
			}	
		}

		if (lBytesRead == 0)
		{
			lBytesRead = _input.read(acSourceBuffer, lSourceBufferIndex, lDesiredNumberOfBytes);
		}
		
		logger.exit(this, methodName, "Bytes read: " + Integer.toString(lBytesRead) + "");
	
		return lBytesRead;
	}

	/**
	 * Send data to a server.
	 * 
	 * @param someData 	Byte array of data to send to the server. 
	 * 
	 * @return Returns a integer indicating the status of the send operation. Zero indicates success. Non-zero
	 * indicates an error occurred.
	 * @throws IOException 
	 */
	@Override
	public int send(byte[] someData) throws IOException 
	{
		String methodName = "send";
		int 	lReturnCode = 0;
		
		if (_socket == null)
		{
			logger.text(this, methodName, "Connection == null");
			return RC_NOT_CONNECTED;
		}
		else {
			if (_output == null)
			{
				logger.text(this, methodName, "Null output stream detected");
				_output = new BufferedOutputStream(_socket.getOutputStream(), 32768);
				if (_output == null)
				{
					logger.text(this, methodName, "Stream recovery failed");
					return RC_TCPIP_FAILURE;
				}
			}	
		}
		_output.write(someData,0, someData.length);
	
		return lReturnCode;
	}
	
	/**
	 * Ask the communication mechanism to write out any data in the output buffer.
	 * 
	 * @throws IOException 
	 */
	@Override
	public void flush() throws IOException {
		if (_output != null) {
			_output.flush();
		}
	}
	
	/**
	 * Is connected to the server?
	 * 
	 * @return Returns true is there is a communication connection to the server available.
	 */
	@Override
	public boolean isConnected() 
	{	
		boolean connected = true;
	
		if (_socket == null)
		{
			connected = false;
		}
		
		return connected;
	}
	
	/**
	 * Switches the socket to the extended timeout.
	 */
	@Override
	public void extendCommTimeout()
	{
		String methodName = "extendCommTimeout";
		if (_socket != null)
		{
			try
			{
				_socket.setSoTimeout(_extendedTimeout);
			
				if (logger.isLogging())
				{
					TraceSocketOptions(methodName);
				}
			}
			catch(Exception e) 
			{
				logger.text(this, methodName, "Unable to update timeout");
			}
		}
		else 
		{
			logger.text(this, methodName, "Not connected to server");		
		}
	}
	
	@Override
	public void normalCommTimeout()
	{
		String methodName = "normalCommTimeout";
		if (_socket != null)
		{
			try
			{
				_socket.setSoTimeout(_timeout);
				
				if (logger.isLogging())
				{
					TraceSocketOptions(methodName);
				}
			}
			catch(Exception e) 
			{
				logger.text(this, methodName, "Unable to update timeout");
			}
		}
		else 
		{
			logger.text(this, methodName, "Not connected to server.");		
		}
	}
	
	/**
	 * Read the options (if any) to determine if user has specified non-default values for 
	 * normal and/or extended timeout values. Set accordingly.
	 */
	private void SetTimeoutValues()
	{
		// Check for a normal timeout
		_timeout = DEFAULT_TIMEOUT;
		String optValue = Options.getOption(TCP_TIMEOUT);
		if (optValue!=null)
		{
			try 
			{
				_timeout = Integer.parseInt(optValue);
			}
			catch (Exception e)
			{
				_timeout = DEFAULT_TIMEOUT;
			}
		}
		
		// Check for an extended timeout
		_extendedTimeout = _defaultExtendedTimeout;
		optValue = Options.getOption(TCP_EXTENDED_TIMEOUT);
		if (optValue != null)
		{
			try
			{
				_extendedTimeout = Integer.parseInt(optValue);
			}
			catch (Exception e)
			{
				_extendedTimeout = _defaultExtendedTimeout;
			}
		}
	}


	private void TraceSocketOptions(String methodName)
	{
		StringBuffer sockOptBuf = new StringBuffer("Socket Options[");

		try
		{
			sockOptBuf.append(" SO_TIMEOUT=");
			sockOptBuf.append( _socket.getSoTimeout() );
			sockOptBuf.append(" ,SO_LINGER=");
			sockOptBuf.append( _socket.getSoLinger() );
			sockOptBuf.append(", TCP_DELAY=");
			sockOptBuf.append( _socket.getTcpNoDelay() );
			sockOptBuf.append(", receive buffer size=");
			sockOptBuf.append( _socket.getReceiveBufferSize() );
			sockOptBuf.append(", send buffer size=");
			sockOptBuf.append( _socket.getSendBufferSize() );
		}
	    catch (Exception e) {
	    	sockOptBuf.append("Exception: ");
	    	sockOptBuf.append(e.getMessage()); 
	    }
	    
	    sockOptBuf.append("]");
			    
		logger.text(this, methodName, sockOptBuf.toString());
	}

    protected void setHandshakeCertChain(X509Certificate chain[])
    {
    }
    
	@Override
	public X509Certificate[] getHandshakeCertChain()
	{
		return null; // There is no support for real SSL in TCP.
	}

}
