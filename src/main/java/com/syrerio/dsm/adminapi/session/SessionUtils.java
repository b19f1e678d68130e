package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;
import com.syrerio.dsm.adminapi.session.datatypes.VDate;
import com.syrerio.dsm.adminapi.session.verbs.FunctionBitMap;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentifyResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbTimeQryResp;
import com.syrerio.dsm.adminapi.util.RC;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * Helpers of the session handlers: they take the server's answers out of the
 * received verbs, build the language field of a sign-on and check the
 * parameters a session is opened with.<br>
 * </font>
 */
public class SessionUtils implements RC, VerbConst, GlobalConst
{
	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	private static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

	private static final String CLASS_NAME = SessionUtils.class.getSimpleName();

	/*
	 * Elements of the identify response
	 */
	private static final byte ID_PROTOCOL_VERSION = 0;
	private static final byte ID_CHAR_SET         = 1;
	private static final byte ID_VERSION          = 2;
	private static final byte ID_RELEASE          = 3;
	private static final byte ID_LEVEL            = 4;
	private static final byte ID_SUBLEVEL         = 5;
	private static final byte ID_SERVER_NAME      = 6;
	private static final byte ID_PLATFORM         = 7;
	private static final byte ID_FUNCTION_MAP     = 8;

	/*
	 * Elements of the time query response
	 */
	private static final byte TIME_LOCAL          = 0;
	private static final byte TIME_GMT            = 1;

	/*
	 * Elements of the sign-on response
	 */
	private static final byte SIGNON_RESULT       = 0;
	private static final byte SIGNON_AUTH         = 1;

	/*
	 * Element of the sign-on authentication verb
	 */
	private static final byte AUTH_MESSAGE        = 0;

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * Builds the server information out of the identify response.
	 *
	 * @param verb the identify response
	 * @return the server information, or null when the verb is not valid
	 */
	public static ServerInfo initServerInfo(VerbIdentifyResp verb)
	{
		final String method = "initServerInfo";
		ServerInfo info = new ServerInfo();

		try
		{
			int charSet = ((OneByteInt) verb.getElement(ID_CHAR_SET)).getInt();

			info.setProtocolVer(((TwoByteInt) verb.getElement(ID_PROTOCOL_VERSION)).getInt());
			info.setCharSet(charSet);
			info.setServVersion(((TwoByteInt) verb.getElement(ID_VERSION)).getInt());
			info.setServRelease(((TwoByteInt) verb.getElement(ID_RELEASE)).getInt());
			info.setServLevel(((TwoByteInt) verb.getElement(ID_LEVEL)).getInt());
			info.setServSubLevel(((TwoByteInt) verb.getElement(ID_SUBLEVEL)).getInt());
			info.setServName(serverString((VChar) verb.getElement(ID_SERVER_NAME), charSet));
			info.setServPlatform(serverString((VChar) verb.getElement(ID_PLATFORM), charSet));
			info.setFuncMap(createFunctionBitMap(((VChar) verb.getElement(ID_FUNCTION_MAP)).getBytes()));
			info.setServAuthType(AuthenticationHandler.getServAuthType(info));
		}
		catch (NullPointerException | ClassCastException e)
		{
			logger.logException(CLASS_NAME, method, e);
			info = null;
		}

		logger.exit(CLASS_NAME, method, "server: " + (info == null ? null : info.getServName()));
		return info;
	}

	/**
	 * Keeps the server's local and GMT time of the time query response.
	 *
	 * @param verb the time query response
	 * @param info the server information to update
	 */
	public static void saveServerTimeInfo(VerbTimeQryResp verb, ServerInfo info)
	{
		final String method = "saveServerTimeInfo";

		info.setServDateTime(toDate(((VDate) verb.getElement(TIME_LOCAL)).getBytes(), TimeZone.getDefault()));
		info.setServGmtDateTime(toDate(((VDate) verb.getElement(TIME_GMT)).getBytes(), TimeZone.getTimeZone("GMT")));

		logger.exit(CLASS_NAME, method, "server time: " + info.getServDateTime());
	}

	/**
	 * Builds the session information out of the sign-on response.
	 *
	 * @param verb          the sign-on response
	 * @param serverCharSet the server's character set
	 * @return the session information, or null when the verb is not valid
	 */
	public static DsmSessionInfo initDsmSessionInfo(VerbSignOnResp verb, int serverCharSet)
	{
		final String method = "initDsmSessionInfo";
		DsmSessionInfo info = null;

		try
		{
			info = new DsmSessionInfo((short) ((OneByteInt) verb.getElement(SIGNON_RESULT)).getInt());
			info.setAuthentication(((OneByteInt) verb.getElement(SIGNON_AUTH)).getInt());
			logger.text(CLASS_NAME, method, "serverCharSet: " + serverCharSet + ", result: " + info.getResultCode()
					+ ", authentication: " + info.getAuthentication());
		}
		catch (NullPointerException | ClassCastException e)
		{
			logger.logException(CLASS_NAME, method, e);
			info = null;
		}

		return info;
	}

	/**
	 * Builds the language field of a sign-on: US English, UTF-8, and the
	 * response stream in XML or JSON.
	 *
	 * @param json true to ask for JSON responses, false for XML
	 * @return the language field
	 */
	public static byte[] createLangField(boolean json)
	{
		byte[] lang = new byte[LANG_FIELD_SIZE];

		lang[DSM_LANG_MAGIC_OFFSET]        = (byte) DSM_LANG_MAGIC;
		lang[DSM_LANG_VERSION_OFFSET]      = (byte) DSM_LANG_VERSION;
		lang[DSM_LANG_COUNTRY_OFFSET]      = (byte) DSM_LANG_COUNTRY_USA;
		lang[DSM_LANG_NAME_OFFSET]         = (byte) DSM_LANG_ENGLISH;
		lang[DSM_LANG_SRC_CODEPAGE_OFFSET] = (byte) DSM_LANG_CODEPAGE_UTF8;
		lang[DSM_LANG_SND_CODEPAGE_OFFSET] = (byte) DSM_LANG_CODEPAGE_UTF8;
		lang[DSM_LANG_TSEP_OFFSET]         = (byte) DSM_LANG_TSEP_ASCII_DEFAULT;
		lang[DSM_LANG_DEC_OFFSET]          = (byte) DSM_LANG_DEC_ASCII_DEFAULT;
		lang[DSM_LANG_DFMT_OFFSET]         = (byte) DSM_LANG_DATE_FORMAT_1;
		lang[DSM_LANG_TFMT_OFFSET]         = (byte) DSM_LANG_TIME_FORMAT_1;
		lang[DSM_LANG_STREAM_OFFSET]       = (byte) (json ? DSM_LANG_STREAM_JSON : DSM_LANG_STREAM_XML);

		return lang;
	}

	/**
	 * Takes the second authentication message out of the server's sign-on
	 * authentication verb.
	 *
	 * @param verb the server's sign-on authentication verb
	 * @return the message, or null when there is none
	 */
	public static byte[] extractAuthMsg2(VerbSignOnAuth verb)
	{
		final String method = "extractAuthMsg2";
		byte[] authMsg = null;

		VChar msg = (VChar) verb.getElement(AUTH_MESSAGE);
		if (msg != null && msg.getBytes() != null && msg.getBytes().length > 0)
		{
			authMsg = msg.getBytes();
		}

		logger.exit(CLASS_NAME, method, "length: " + (authMsg == null ? 0 : authMsg.length));
		return authMsg;
	}

	/**
	 * Compares the first <tt>length</tt> bytes of two keys.
	 *
	 * @return true when both keys hold at least <tt>length</tt> bytes and these are equal
	 */
	public static boolean compareKeys(byte[] key1, byte[] key2, int length)
	{
		final String method = "compareKeys";
		boolean equal = key1 != null && key2 != null && key1.length >= length && key2.length >= length
				&& Arrays.equals(key1, 0, length, key2, 0, length);

		logger.exit(CLASS_NAME, method, equal);
		return equal;
	}

	/**
	 * @return 0 when the string has a value, else {@link RC#RC_INVALID_PARAMS}
	 */
	public static int checkStringParam(String param)
	{
		return (param == null || param.trim().length() == 0) ? RC_INVALID_PARAMS : RC_OK;
	}

	/**
	 * Checks the administrator, password (or handstamp) and server a session is opened with.
	 *
	 * @return 0 when all have a value, else {@link RC#RC_INVALID_PARAMS}
	 */
	public static int checkInputParams(String admin, String password, String server)
	{
		final String method = "checkInputParams";
		int rc = checkStringParam(admin);

		if (rc == RC_OK)
		{
			rc = checkPwdParam(password);
		}
		if (rc == RC_OK)
		{
			rc = checkStringParam(server);
		}

		logger.exit(CLASS_NAME, method, rc);
		return rc;
	}

	/**
	 * @return 0 when the password has a value, else {@link RC#RC_INVALID_PARAMS}
	 */
	public static int checkPwdParam(String password)
	{
		return checkStringParam(password);
	}

	/* *******************************************************************************
	 * Private Methods
	 * *******************************************************************************
	 */

	/*
	 * The text of a string element in the server's character set
	 */
	private static String serverString(VChar elem, int charSet)
	{
		byte[] bytes = elem.getBytes().clone();

		if (charSet != CHARSET_ASCII)
		{
			DCommUtils.cvtCharSet(CHARSET_EBCDIC, CHARSET_ASCII, bytes);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/*
	 * A function bit map holding the bits set in the raw map the server sent
	 */
	private static FunctionBitMap createFunctionBitMap(byte[] raw)
	{
		short[] bits = new short[raw.length * 8];
		int count = 0;

		for (int bit = 0; bit < raw.length * 8; bit++)
		{
			if ((raw[bit / 8] & SessConst.dsmMaskTable[bit % 8]) != 0)
			{
				bits[count++] = (short) bit;
			}
		}

		FunctionBitMap funcMap = new FunctionBitMap();
		funcMap.setMapWithTable(Arrays.copyOf(bits, count));
		return funcMap;
	}

	/*
	 * A date out of the element bytes: year (2), month, day, hour, minute, second
	 */
	private static Date toDate(byte[] date, TimeZone zone)
	{
		Calendar cal = Calendar.getInstance(zone);

		cal.clear();
		cal.set(TwoByteInt.getInt(Arrays.copyOfRange(date, 0, 2)),
				OneByteInt.getInt(date[2]) - 1,
				OneByteInt.getInt(date[3]),
				OneByteInt.getInt(date[4]),
				OneByteInt.getInt(date[5]),
				OneByteInt.getInt(date[6]));
		return cal.getTime();
	}
}
