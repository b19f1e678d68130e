/*
 * Defines fixed integer result codes in three numeric bands: 0 through 48 under the server
 * heading, 200 through 226 under the client heading, and 500 through 503 as additional codes. The
 * fields belong to an interface, so they are implicitly public, static and final. Any class that
 * implements it can use the names unqualified, and a returned int can be compared to them with ==.
 * The file holds no methods or state.
 */
package com.syrerio.dsm.adminapi.api;

/**
 * Every value in the file is distinct, so each code maps back to exactly one name; giving a new
 * constant an unused number keeps that one-to-one mapping.
 */
public interface DsmRC {

	/* Server return codes */
	public static final int DSM_RC_OK = 0;
	/**
	 * Every constant after the zero success value is nonzero, so one comparison against DSM_RC_OK
	 * tells success apart from all the listed failure codes.
	 */
	public static final int DSM_RS_CONFIRMATION_REQUIRED = 1;
	public static final int DSM_RS_UNKNOWN_COMMAND = 2;
	public static final int DSM_RS_SYNTAX_ERROR = 3;
	public static final int DSM_RS_SERVER_INTERNAL_ERROR = 4;
	public static final int DSM_RS_NO_MEMORY = 5;
	public static final int DSM_RSC_NO_LOG_SPACE = 6;
	public static final int DSM_RS_NO_DB_SPACE = 7;
	public static final int DSM_RS_NO_STORAGE_SPACE = 8;
	public static final int DSM_RS_NOT_AUTHORIZED = 9;
	public static final int DSM_RS_ITEM_ALREADY_EXISTS = 10;
	public static final int DSM_RS_ITEM_NOT_FOUND = 11;
	public static final int DSM_RS_ITEM_IN_USE = 12;
	public static final int DSM_RS_ITEM_STILL_REFERENCED = 13;
	public static final int DSM_RS_ITEM_NOT_AVAILABLE = 14;
	public static final int DSM_RS_IO_ERROR = 15;
	public static final int DSM_RS_TRANSACTION_FAILED = 16;
	public static final int DSM_RS_LOCK_CONFLICT = 17;
	public static final int DSM_RS_MODE_CONFLICT = 18;
	public static final int DSM_RS_NO_THREAD = 19;
	public static final int DSM_RS_LICENSE_VIOLATION = 20;
	public static final int DSM_RS_DESTINATION_INVALID = 21;
	public static final int DSM_RS_INPUT_FILE_OPEN_FAILED = 22;
	public static final int DSM_RS_OUTPUT_FILE_OPEN_FAILED = 23;
	public static final int DSM_RS_OUTPUT_FILE_WRITE_FAILED = 24;
	public static final int DSM_RS_ADMIN_NOT_DEFINED = 25;
	public static final int DSM_RS_SQL_EXCEPTION = 26;
	public static final int DSM_RSC_INVALID_USE = 27;
	public static final int DSM_RS_TABLE_NOT_FOUND = 28;
	public static final int DSM_RS_NON_COMPATABLE_FSNAMES = 29;
	public static final int DSM_RS_INVALID_ADDRESS = 30;
	public static final int DSM_RS_NO_MATCH = 31;
	/**
	 * The server band skips 32; no name here carries that value, so a lookup by number finds
	 * nothing for it.
	 */
	public static final int DSM_RS_ID_LOCKED = 33;
	public static final int DSM_RS_CONNECTION_LOST = 34;
	public static final int DSM_RS_INVALID_CREDENTIALS = 35;
	public static final int DSM_RS_PASSWORD_EXPIRED = 36;
	public static final int DSM_RS_SERVER_DISABLED = 37;
	public static final int DSM_RS_SERVER_DOWNLEVEL = 38;
	public static final int DSM_RS_SOCKET_IO_ERROR = 39;
	public static final int DSM_RS_INVALID_PORT = 40;
	public static final int DSM_RS_LDAP_EXPIRED = 41;
	public static final int DSM_RS_LDAP_LOCK = 42;
	public static final int DSM_RS_LDAP_PASSWORD_TO_EXPIRE = 43;
	public static final int DSM_RS_PASSWORD_TOO_SHORT = 44;
	public static final int DSM_RS_PASSWORD_TOO_YOUNG = 45;
	public static final int DSM_RS_PASSWORD_IN_HISTORY = 46;
	public static final int DSM_RS_ABORT_PASSWORD_NOT_COMPLEX = 47;
	public static final int DSM_RS_INVALID_HANDSTAMP = 48;

	/* client return codes */
	public static final int DSM_RC_EMPTY_HOST = 200;
	/**
	 * The client band starts at 200, well above the server band's highest value of 48, so the two
	 * bands cannot overlap.
	 */
	public static final int DSM_RC_EMPTY_PORT = 201;
	public static final int DSM_RC_EMPTY_ID = 202;
	public static final int DSM_RC_EMPTY_PASSWORD = 203;
	public static final int DSM_RC_EMPTY_NEW_PASSWORD = 204;
	public static final int DSM_RC_INTERNAL_ERROR = 205;
	public static final int DSM_RC_EXCEPTION_WHILE_PARSING_DOM = 206; // This
																		// means
																		// an
																		// XML
																		// configuration
																		// exception
																		// has
																		// occurred
	public static final int DSM_RC_NO_CMD_INFO = 207;
	public static final int DSM_RC_PARM_LIST_HAS_ERROR = 208;
	public static final int DSM_RC_INVALID_API_PARAMETERS = 209;
	public static final int DSM_RC_GET_AUTHORITY_LEVEL_FAILED = 210;
	public static final int DSM_RC_UNABLE_TO_START_CACHE = 211;
	public static final int DSM_RC_CONNECTION_TIMEOUT = 212;
	public static final int DSM_RC_PROP_FILE_NOT_EXIST = 213;
	public static final int DSM_RC_INVALID_PROP_FILE = 214;

	/**
	 * Values 215 to 218 continue the client sequence without gaps; the next block resumes at 222,
	 * leaving 219 to 221 unnamed.
	 */
	public static final int DSM_RC_TRUST_STORE_FILE_NOT_EXIST = 215;
	public static final int DSM_RC_SSL_CERT_ERROR = 216;

	public static final int DSM_RC_REJECT_SSL_REQUIRED = 217;
	public static final int DSM_RC_EMPTY_HANDSTAMP = 218;
	
	public static final int DSM_RC_SSL_CERTIFICATE_REQUIRED = 222;
	public static final int DSM_RC_CREDENTIALS_OR_CERTIFICATE = 223;

	/**
	 * 224 is likewise unnamed, between 223 and 225.
	 */
	public static final int DSM_RC_TOTP_TRANSITIONAL_BAD_TOKEN = 225;
	public static final int DSM_RC_TOTP_STRICT_BAD_TOKEN = 226;

	/* Additional return codes */
	public static final int DSM_RS_ADMINCENTER_DOWNLEVEL = 500;
	public static final int DSM_RS_INCOMPLETE_SERVER_CONNECTION = 501;
	public static final int DSM_RS_INVALID_JSON = 502;
	public static final int DSM_RS_HALTING_SERVER = 503;
}
