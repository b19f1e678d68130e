package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Communication helpers: character set conversion of the bytes exchanged with
 * a server that uses EBCDIC.<br>
 * </font>
 */
public class DCommUtils implements GlobalConst
{
	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

	/** The EBCDIC code page of the server (US/Canada) */
	private static final Charset EBCDIC = Charset.forName("IBM037");

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Converts a buffer in place from one server character set to another
	 * ({@link GlobalConst#CHARSET_ASCII} or {@link GlobalConst#CHARSET_EBCDIC}).
	 *
	 * @param from   the character set of the buffer
	 * @param to     the character set to convert to
	 * @param buffer the bytes to convert
	 */
	public static void cvtCharSet(short from, short to, byte[] buffer)
	{
		final String method = "cvtCharSet";

		byte[] converted = new String(buffer, charSet(from)).getBytes(charSet(to));
		System.arraycopy(converted, 0, buffer, 0, buffer.length);

		logger.text(DCommUtils.class.getSimpleName(), method, "converted " + buffer.length + " bytes from " + from + " to " + to);
	}

	/*
	 * Maps a server character set to its Java charset
	 */
	private static Charset charSet(short serverCharSet)
	{
		return serverCharSet == CHARSET_EBCDIC ? EBCDIC : StandardCharsets.US_ASCII;
	}
}
