package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * <p>
 * The Comm class defines the object used for communication in the
 * client-server environment. This object interfaces to the communication
 * provider for the supported communication protocols.
 * </p>
 */

abstract public class Comm {

	protected static final APILogger logger = APILogger
			.getLogger(APILogGroups.API_TCP);

	public abstract int openConnection(String hostname, int portNumber);

	public abstract void closeConnection();

	public abstract byte[] receive(int length) throws IOException;

	public abstract int receive(byte[] buffer, int offset, int length)
			throws IOException;

	public abstract int send(byte buffer[]) throws IOException;

	public abstract void flush() throws IOException;

	public abstract boolean isConnected();

	public abstract void extendCommTimeout();

	public abstract void normalCommTimeout();

	/**
	 * <p>
	 * get certificate chain from channel
	 * </p>
	 * 
	 * @return cert chain
	 */
	public abstract X509Certificate[] getHandshakeCertChain();

}
