package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.datatypes.FourByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

/**
 * <p>
 * An <tt>InputStream</tt> subclass that allows reading the server command
 * response from a Session object.
 * </p>
 */
public class AdmResponseStream extends AdmResultStream implements RC, VerbConst {
	private static APILogger logger = APILogger
			.getLogger(APILogGroups.API_SESSION);

	/** The handle to the Session object */
	private Session _session;
	/** True if the session should keep the extended timeout */
	private boolean _useAlways;
	/** A handle to the segment buffer */
	private byte _stream[] = null;
	/** The length of the verb buffers */
	private int _vLength = 0;
	/** The length of the segment in the actual admin response */
	private int _sLength = 0;
	/** The length (count) of the admin response as transfered */
	private int _cLength = 0;
	/** The position in the aggregate buffer's buffer */
	private int _vPos = 0;
	/** The position in the segment of the admin response */
	private int _sPos = 0;
	/** Tells us if we need to flip back to normal timeouts */
	private boolean _waiting = true;
	/** True, if all data was successfully read */
	private boolean _finished = false;
	/** Sever result code */
	private int _result = 0;
	/** Server process id */
	private int _process = badProcId();

	private static final int ADMOUT_TEXT = 0x01;

	private static final int ADMOUT_PROMPT = 0x04;

	private static final int ADMOUT_ENDRESP = 0xFF;

	private static final int MAX_RESP_SIZE = 512 * 1024 * 1024;

	/******************************************************************************/
	/*
	 * * CONSTRUCTOR * * INPUT: Session object * OUTPUT: AdmResponseStream object
	 * * USED BY: Users of this class *
	 */
	/******************************************************************************/

	/**
	 * <p>
	 * Create an AdmResponseStream
	 * </p>
	 * 
	 * @param session
	 *            Session that is creating this stream
	 * 
	 */

	public AdmResponseStream(Session session) {
		this(session, false);
	}

	/**
	 * <p>
	 * Create an AdmResponseStream
	 * </p>
	 * 
	 * @param session
	 *            Session that is creating this stream
	 * @param useAlways
	 *            Keep the extended timeout after the first response arrives
	 * 
	 */

	public AdmResponseStream(Session session, boolean useAlways) {

		// Save the session handle

		_session = session;
		_session.useExtendedTimeout();
		_useAlways = useAlways;

		// Prime the first buffer

		try {
			HandleResponseHeader();
		}

		// It may be that the first buffer is an error buffer

		catch (SessionException se) {
			_finished = true;
			_result = se.rc();
			_session = null;
		}
	}

	// *******************************************************************************
	// *
	// * AdmResultStream abstract command implementations
	// *
	// *******************************************************************************

	/**
	 * Returns true if all of the response has been recieved and the results
	 * data is available
	 * 
	 * @return boolean : true iff the hasResults returned valid values
	 */

	public boolean hasResults() {
		return _finished;
	}

	/**
	 * Returns the server result code.
	 * 
	 * @return int : The server result code.
	 * @throws IllegalStateException
	 */

	public int getResultCode() throws IllegalStateException {
		if (!_finished) {
			throw new IllegalStateException();
		}

		return _result;
	}

	/**
	 * Returns the server process id.
	 * 
	 * @return int : The server process id.
	 * @throws IllegalStateException
	 */

	public int getProcId() throws IllegalStateException {
		if (!_finished) {
			throw new IllegalStateException();
		}
		return _process;
	}

	/**
	 * * Format input data of type byte in UTF-8 encoding into a String * *
	 * INPUT: * scratch - the byte data to format * OUTPUT: a String
	 * representation of scratch
	 * 
	 ******************************************************************************/
	public String getAsString() throws IOException {
		final String method = "getAsString";
		try {
			InputStreamReader isr = new InputStreamReader(this, "UTF-8");
			StringWriter sw = new StringWriter();
			char c[] = new char[2048];
			int retVal;
			retVal = isr.read(c);
			while (retVal != -1) {
				sw.write(c, 0, retVal);
				retVal = isr.read(c);
			}
			return sw.toString();
		} catch (UnsupportedEncodingException e) {
			logger.logException(this, method, e);
			throw e;
		} catch (IOException e) {
			logger.logException(this, method, e);
			throw e;
		} finally {
			logger.text(this, method, "exit");
		}
	}

	// ******************************************************************************/
	/*
	 * * A method to read a byte of data. The byte is returned as an integer in
	 * the range 0 - 255 * * INPUT: none * OUTPUT: integer representation of the
	 * byte, or -1 to indicate * the end of the stream * USED BY: Users of this
	 * class *
	 */
	// *******************************************************************************
	public int read() throws IOException {
		if (_session == null)
			return -1;

		while (_sPos == _sLength) {	// an empty segment holds no byte
			if (HandleResponseHeader())
				return -1;
		}

		_sPos++;
		return GetOneByte();
	}

	/**
	 * * Read byte data from this stream * * INPUT: * b - buffer into which the
	 * data is read * OUTPUT: the total number of bytes read or -1 * (end of
	 * stream) * USED BY: Users of this class *
	 */
	// *******************************************************************************
	public int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * * Read byte data from this stream, storing into the specified byte array
	 * * * INPUT: * b - buffer into which the data is read * off - start offset.
	 * Number of * bytes requested. * len - max length of data read * OUTPUT:
	 * the total number of bytes read or -1 * (end of stream) * USED BY: * Users
	 * of this class *
	 */
	// *******************************************************************************
	public int read(byte b[], int off, int len) throws IOException {
		final String method = "Read3";
		try {
			if (_session == null)
				return -1;

			int amtLeft = len;
			int offset = off;

			logger.text(this, method, "Begin: amtLeft=" + amtLeft
					+ ", offset=" + offset);

			while (amtLeft > 0) {
				if (_sPos == _sLength && HandleResponseHeader()) {
					return (amtLeft == len) ? -1 : len - amtLeft;
				}

				int readAmt = Math.min(amtLeft, _sLength - _sPos);

				ReadElements(b, readAmt, offset);

				amtLeft -= readAmt;
				offset += readAmt;
				_sPos += readAmt;
			}

			logger.text(this, method, "Done: amtLeft=" + amtLeft + ", offset="
					+ offset);

			return len;
		} finally {
			logger.text(this, method, "exit");
		}
	}

	/**
	 * Close the response stream, reading and discarding all returned output up
	 * until a processing status or an error is encountered.
	 */
	public void close() throws IOException {
		// Eat flattened admin server output until we are finished or there is an
		// error.
		while (!_finished && read() != -1) {
		}

		super.close();
	}

	// ******************************************************************************/
	/*
	 * * A method that determines the type and length of the segment
	 * * being returned in this response. * * INPUT: none * OUTPUT: true if
	 * the end of the response was reached * USED BY: AdmResponseStream methods *
	 */
	/******************************************************************************/
	private boolean HandleResponseHeader() throws SessionException {
		final String method = "HandleResponseHeader";

		// Look at the response buffer to see what it is

		int responseType = GetOneByte();

		// Parse the response type

		switch (responseType) {
		case ADMOUT_TEXT:
		case ADMOUT_PROMPT:
			_sPos = 0;
			_sLength = GetTwoBytes();

			_cLength += _sLength;

			if (_cLength > MAX_RESP_SIZE) {
				_session.closeConnection();
				throw new SessionException(RC_INTERNAL_ERROR, this, method,
						"Closing session because we recieved too much data"
								+ _cLength + " from the server.");
			}
			return false;

		case ADMOUT_ENDRESP:
			_result = GetTwoBytes();
			_process = GetFourBytes();
			_finished = true;
			_session = null;

			logger.text(this, method, "Received EndResp: sPos=" + _sPos
					+ ", sLength " + _sLength + ", result=" + _result
					+ ", process=" + _process);
			return true;
		}

		logger.logFFDC(this, method, "Received Invalid ResponseType: "
				+ responseType);

		throw new SessionException(RC_INTERNAL_ERROR, this, method,
				"Invalid admin command response verb.");
	}

	// ******************************************************************************/
	/*
	 * * A method that returns a array of bytes * * INPUT: an integer indicating
	 * the number of array elements to be returned * OUTPUT: an array of requested
	 * byte data * USED BY: AdmResponseStream methods *
	 */
	// *******************************************************************************
	private byte[] nextElements(int amount) throws SessionException {
		// Allocate a return buffer for the requested amount

		byte buffer[] = new byte[amount];

		// Fill it

		ReadElements(buffer, amount, 0);

		return buffer;
	}

	// ******************************************************************************/
	/*
	 * * GetOneByte() * * A method to return one byte of data from the
	 * response buffer. * * INPUT: none * OUTPUT: an int equivalent of the byte
	 * read * USED BY: AdmResponseStream methods *
	 */
	// *******************************************************************************
	private int GetOneByte() throws SessionException {
		return OneByteInt.getInt(nextElements(1));
	}

	// ******************************************************************************/
	/*
	 * * GetTwoBytes() * * A method to return two byte of data from the
	 * response buffer. * * INPUT: none * OUTPUT: an int equivalent of the two
	 * bytes read * USED BY: AdmResponseStream methods *
	 */
	// *******************************************************************************
	private int GetTwoBytes() throws SessionException {
		return TwoByteInt.getInt(nextElements(2));
	}

	// ******************************************************************************/
	/*
	 * * GetFourBytes() * * A method to return four bytes of data from the
	 * response buffer. * * INPUT: none * OUTPUT: an int equivalent of the four
	 * bytes read * USED BY: AdmResponseStream methods *
	 */
	// *******************************************************************************
	private int GetFourBytes() throws SessionException {
		return FourByteInt.getInt(nextElements(4));
	}

	// ******************************************************************************/
	/*
	 * * A method that returns a array of bytes * * INPUT: array buffer, an
	 * integer indicating the * number of array elements to be returned, and the
	 * * offset into buffer (starting position) * OUTPUT: none; fills in output
	 * buffer. * USED BY: AdmResponseStream methods *
	 */
	// *******************************************************************************
	private void ReadElements(byte[] buffer, int count, int off)
			throws SessionException {
		// Set up offset for request buffer

		final String method = "ReadElements";

		int offset = off;
		int amount = count;

		// If we have bytes in the current segment then use them up

		if (_vPos < _vLength && amount > 0) {
			int amt = Math.min(amount, _vLength - _vPos);

			System.arraycopy(_stream, _vPos, buffer, offset, amt);

			amount -= amt;

			offset += amt;
			_vPos += amt;
		}

		// If we need more elements then we'd better pull down some more

		if (amount > 0) {
			// Receive the next buffer

			try {
				_stream = ReceiveCmdResponse();
			} catch (SessionException rte) {
				logger.logFFDC(this, method,
						"Failed to receive server command response, rc="
								+ rte.rc());
				_stream = null;
				throw rte;
			}

			// Reset the indexes

			_vPos = 0;
			_vLength = _stream.length;

			// And read some more

			ReadElements(buffer, amount, offset);
		}

		return;
	}

	// ******************************************************************************/
	/* ReceiveCmdResponse() */
	/* * * Method used to receive the server's command response
	 * message. * * INPUT: none * OUTPUT: a
	 * byte array containing the received data * ******************************************************************************
	 */
	private byte[] ReceiveCmdResponse() throws SessionException {
		final String method = "ReceiveCmdResponse";
		byte[] respBuffer = null;

		// Get the verb

		Verb respVerb = _session.receiveVerb();
		if (respVerb != null && respVerb.getVerbCode() == VB_AdmCmdResp)
			respBuffer = respVerb.getVerb(false);
		else
			throw new SessionException(_session.getLastError(), this, method,
					"Invalid admin command response verb.");

		// If the first response came in then flip back to normal timeout

		if (_waiting) {
			if (!_useAlways)
				_session.useNormalTimeout();
			_waiting = false;
		}

		return respBuffer;
	}

}
