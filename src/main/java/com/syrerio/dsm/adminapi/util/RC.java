package com.syrerio.dsm.adminapi.util;

public interface RC {
    // admin comm return codes

    /*
     * Successful signon
     */
    static final int SIGNON_ACCEPTED = 0;

    /*
     * Server unable to accept more sign-ons.
     */
    static final int SIGNON_REJECT_NO_RESOURCES = 1;

    /*
     * Verifier has expired.
     */
    static final int SIGNON_REJECT_VERIFIER_EXPIRED = 2;

    /*
     * Node name not defined.
     */
    static final int SIGNON_REJECT_ID_UNKNOWN = 3;

    /*
     * Node is already signed on, and using max sessions.
     */
    static final int SIGNON_REJECT_DUPLICATE_ID = 4;

    /*
     * Server is unavailable.
     */
    static final int SIGNON_REJECT_SERVER_DISABLED = 5;

    /*
     * Registration is closed.
     */
    static final int SIGNON_REJECT_CLOSED_REG = 6;

    /*
     * Client protocol version too low.
     */
    static final int SIGNON_REJECT_CLIENT_DOWNLEVEL = 7;

    /*
     * Server protocol version too low.
     */
    static final int SIGNON_REJECT_SERVER_DOWNLEVEL = 8;

    /*
     * Node name already in use.
     */
    static final int SIGNON_REJECT_ID_IN_USE = 9;

    /*
     * Node's language setting not available on this server.
     */
    static final int SIGNON_REJECT_LANG_NOT_AVAIL = 10;

    /*
     * Node's name is locked.
     */
    static final int SIGNON_REJECT_ID_LOCKED = 11;

    /*
     * License limit on managed nodes has been exceeded.
     */
    static final int SIGNON_REJECT_LICENSE_MAX = 12;

    /*
     * Server not started due to memory allocation error.
     */
    static final int SIGNON_REJECT_NO_MEMORY = 13;

    /*
     * Server not started due to no DB space.
     */
    static final int SIGNON_REJECT_NO_DB_SPACE = 14;

    /*
     * Server not started due to no log space.
     */
    static final int SIGNON_REJECT_NO_LOG_SPACE = 15;

    /*
     * Server not started due to internal error.
     */
    static final int SIGNON_REJECT_INTERNAL_ERROR = 16;

    /*
     * License limit on nodes of requested type has been
     * exceeded. (ADSM API clients). Terminal Server License Limit
     * has been exceeded (ADSM Backup/Archive and Administrative clients)
     */
    static final int SIGNON_REJECT_LICENSE_INVALID_CLI_TYPE = 17;

    /*
     * Node is not allowed to use SESSIONINIT PASSIVE (ADSM API clients)
     */
    static final int SIGNON_REJECT_INBOUND_NOT_ALLOWED = 18;

    /*
     * Signon rejected because last session for this node was canceled by admin.
     */
    static final int SIGNON_LASTSESS_CANCELED = 19;

    /*
     * Unicode not allowed by server
     */
    static final int SIGNON_REJECT_UNICODE_NOT_ALLOWED = 20;

    /*
     * Signon rejected because appartment password or recovery id
     * was wrong
     */
    static final int SIGNON_REJECT_NOT_AUTHORIZED = 21;

    /*
     * Server rejected the token, as the token is too high.
     */
    static final int SIGNON_REJECT_TOKEN_TIMEOUT = 22;

    /*
     * Server rejected the session because the node cannot operate as
     * specified in the session init. For HSM, this is hadbkup or hadmove trying to communicate as a client
     * instead of as an agent
     */
    static final int SIGNON_REJECT_INVALID_NODE_TYPE = 23;

    /*
     * Server rejected the session because the session init was invalid.
     * For HSM, this is hadbkup or hadmove connections not having the
     * @ in the node name.
     */
    static final int SIGNON_REJECT_INVALID_SESSIONINIT = 24;

    /*
     * Server rejected the connection attempt because it connected to 
     * the wrong port. For ISA, this is the admin or client trying to
     * connect to the request port or route back port
     */
    static final int SIGNON_REJECT_WRONG_PORT = 25;

    /*
     * Server requires an SSL connection.
     */
    static final int SIGNON_REJECT_SSL_REQUIRED = 31;

    /*
     * Negotiation between client and server worked fine
     */
    static final int NEGOTIATE_OK = 0;

    /*
     * No error
     */
    static final int ADMCMDRC_OK = 0;

    /*
     * Operation not attempted; confirmation required.
     */
    static final int ADMCMDRC_CONFIRMATION_REQUIRED = 1;

    /*
     * command not found
     */
    static final int ADMCMDRC_UNKNOWN_COMMAND = 2;

    /*
     * syntax error
     */
    static final int ADMCMDRC_SYNTAX_ERROR = 3;

    /*
     * server internal error
     */
    static final int ADMCMDRC_SERVER_INTERNAL_ERROR = 4;

    /*
     * no memory
     */
    static final int ADMCMDRC_NO_MEMORY = 5;

    /*
     * no log space
     */
    static final int ADMCMDRC_NO_LOG_SPACE = 6;

    /*
     * no DB space
     */
    static final int ADMCMDRC_NO_DB_SPACE = 7;

    /*
     * no storage space
     */
    static final int ADMCMDRC_NO_STORAGE_SPACE = 8;

    /*
     * not authorized
     */
    static final int ADMCMDRC_NOT_AUTHORIZED = 9;

    /*
     * item already exists
     */
    static final int ADMCMDRC_ITEM_ALREADY_EXISTS = 10;

    /*
     * item not found
     */
    static final int ADMCMDRC_ITEM_NOT_FOUND = 11;

    /*
     * item in use; operation not performed
     */
    static final int ADMCMDRC_ITEM_IN_USE = 12;

    /*
     * item still referenced
     */
    static final int ADMCMDRC_ITEM_STILL_REFERENCED = 13;

    /*
     * item not available
     */
    static final int ADMCMDRC_ITEM_NOT_AVAILABLE = 14;

    /*
     * i/o error
     */
    static final int ADMCMDRC_IO_ERROR = 15;

    /*
     * transaction failed
     */
    static final int ADMCMDRC_TRANSACTION_FAILED = 16;

    /*
     * lock conflict
     */
    static final int ADMCMDRC_LOCK_CONFLICT = 17;

    /*
     * mode conflict; operation not performed
     */
    static final int ADMCMDRC_MODE_CONFLICT = 18;

    /*
     * no thread
     */
    static final int ADMCMDRC_NO_THREAD = 19;

    /*
     * license violation; not registered
     */
    static final int ADMCMDRC_LICENSE_VIOLATION = 20;

    /*
     * destination not valid
     */
    static final int ADMCMDRC_DESTINATION_INVALID = 21;

    /*
     * input file open failed
     */
    static final int ADMCMDRC_INPUT_FILE_OPEN_FAILED = 22;

    /*
     * output file open failed
     */
    static final int ADMCMDRC_OUTPUT_FILE_OPEN_FAILED = 23;

    /*
     * output file write failed
     */
    static final int ADMCMDRC_OUTPUT_FILE_WRITE_FAILED = 24;

    /*
     * Client user is not authorized to perform this  Session - Password isn't defined.
     */
    static final int ADMCMDRC_ADMIN_NOT_DEFINED = 25;

    /*
     * SQL Exception occurred during command processing.
     * Partial result set may or may not have been returned to
     * the APIClient.
     */
    static final int ADMCMDRC_SQL_EXCEPTION = 26;

    /*
     * Invalid use of the command. The command must not be called by using
     * executeCommand, but must be called by using the authIsession
     * methods.
     */
    static final int ADMCMDRC_INVALID_USE = 27;

    /*
     * The table specified does not exist or is not exposed.
     */
    static final int ADMCMDRC_TABLE_NOT_FOUND = 28;

    /*
     * Specified filespace names differ in DBCS compatibility.
     */
    static final int ADMCMDRC_NON_COMPATABLE_FSNAMES = 29;

    /*
     * Invalid Network Address (SESSIONCONNECTION SERVER) specified.
     */
    static final int ADMCMDRC_INVALID_ADDRESS = 30;

    // Server abort codes
    static final int ABORT_SYSTEM_ERROR = 1;
    static final int ABORT_NO_MATCH = 2;
    static final int ABORT_BY_CLIENT = 3;
    static final int ABORT_ACTIVE_NOT_FOUND = 4;
    static final int ABORT_NO_DATA = 5;
    static final int ABORT_BAD_VERIFIER = 6;
    static final int ABORT_NODE_IN_USE = 7;
    static final int ABORT_EXPDATE_TOO_LOW = 8;
    static final int ABORT_DATA_OFFLINE = 9;
    static final int ABORT_EXCLUDED_BY_SIZE = 10;
    static final int ABORT_NO_STORAGE_SPACE_SKIP = 11;
    static final int ABORT_NO_REPOSITORY_SPACE = ABORT_NO_STORAGE_SPACE_SKIP; //without error action
    static final int ABORT_MOUNT_NOT_POSSIBLE = 12;
    static final int ABORT_SIZE_ESTIMATE_EXCEEDED = 13;
    static final int ABORT_DATA_UNAVAILABLE = 14;
    static final int ABORT_RETRY = 15;
    static final int ABORT_NO_LOG_SPACE = 16;
    static final int ABORT_NO_DB_SPACE = 17;
    static final int ABORT_NO_MEMORY = 18;
    static final int ABORT_FS_ALREADY_DEFINED = 19;
    static final int ABORT_FS_NOT_DEFINED = 20;
    static final int ABORT_NODE_ALREADY_DEFINED = 21;
    static final int ABORT_NO_DEFAULT_DOMAIN = 22;
    static final int ABORT_INVALID_NODENAME = 23;
    static final int ABORT_INVALID_POLICY_BINDING = 24;
    static final int ABORT_DESTINATION_NOT_DEFINED = 25;
    static final int ABORT_WAIT_FOR_SPACE = 26;
    static final int ABORT_NOT_AUTHORIZED = 27;
    static final int ABORT_AUTHRULE_ALREADY_DEFINED = 28;
    static final int ABORT_NO_STORAGE_SPACE_STOP = 29;
    static final int ABORT_LICENSE_VIOLATION = 30;
    static final int ABORT_EXTOBJID_ALREADY_EXISTS = 31;
    static final int ABORT_DUPLICATE_OBJECT = 32;
    static final int ABORT_INVALID_OFFSET = 33;
    static final int ABORT_INVALID_LENGTH = 34;
    static final int ABORT_STRING_ERROR = 35;
    static final int ABORT_NODE_NOT_AUTHORIZED = 36;
    static final int ABORT_RESTART_NOT_POSSIBLE = 37;
    static final int ABORT_RESTORE_IN_PROGRESS = 38;
    static final int ABORT_SYNTAX_ERROR = 39;
    static final int ABORT_DATA_SKIPPED = 40;
    static final int ABORT_EXCEED_MAX_MP = 41;
    static final int ABORT_NO_OBJSET_MATCH = 42;
    static final int ABORT_PVR_ERROR = 43;
    static final int ABORT_BAD_RECOGTOKEN = 44;
    static final int ABORT_NO_BASE_OBJECT = ABORT_BAD_RECOGTOKEN;
    static final int ABORT_MERGE_ERROR = 45;
    static final int ABORT_FSRENAME_ERROR = 46;
    static final int ABORT_INVALID_OPERATION = 47;
    static final int ABORT_STGPOOL_UNDEFINED = 48;
    static final int ABORT_INVALID_DATA_FORMAT = 49;
    static final int ABORT_DATAMOVER_UNDEFINED = 50;

    static final int ABORT_PASSWORD_TOO_SHORT = 259;
    static final int ABORT_PASSWORD_TOO_YOUNG = 260;
    static final int ABORT_PASSWORD_IN_HISTORY = 261;
    static final int ABORT_PASSWORD_NOT_COMPLEX = 262;

    static final int RC_OK = 0;

    /**
     * Program (internal) logic error.
     */
    static final int RC_INTERNAL_ERROR = 201;

    /**
     * Invalid parameters.
     */
    static final int RC_INVALID_PARAMS = 202;

    /**
     * Connection timed out.
     */
    static final int RC_CONN_TIMEDOUT = 203;

    /**
     * TCP/IP failure.
     */
    static final int RC_TCPIP_FAILURE = 204;

    /**
     * Protocol error.
     */
    static final int RC_PROTOCOL_ERROR = 205;

    /**
     * A verb (parameter) is not valid.
     * It is null
     */
    static final int RC_VERB_INVALID = 206;

    /**
     * Invalid Low Level Address (LLA) specified
     */
    static final int RC_INVALID_LLA = 207;

    /**
     * Invalid Network Address specified
     */
    static final int RC_INVALID_ADDRESS = 208;

    /**
     * Invalid TCP/IP Port specified
     */
    static final int RC_INVALID_PORT = 209;

    /**
     * I/O error occurred
     */
    static final int RC_IO_ERROR_OCCURED = 210;

    /**
     * Not connected to the server
     */
    static final int RC_NOT_CONNECTED = 211;

    /**
     * A bad magic number was detected when reading a datagram.
     */
    static final int RC_BAD_MAGIC = 212;

    /**
     * An unknown verb was detected when reading a datagram.
     */
    static final int RC_UNKNOWN_VERB = 213;

    /**
     * Authentication failure.
     */
    static final int RC_AUTH_FAILURE = 214;

    /**
     * Present for convenience. The error isn't really "protocol"
     * in nature, but rather a logical ordering error.
     */
    static final int RC_PROTOCOL_VIOLATION = 215;

    /**
     * Server protovol version built in the session init is down
     * from api protocol version.
     */
    static final int RC_SERVER_DOWNLEVEL = 216;

    /**
     * Trust store file does not exists.
     */
    static final int RC_TRUST_STORE_FILE_NOT_EXIST = 217;

    /**
     * Rejects LDAP or OS authentication(s) due to expired password.
     */
    static final int RC_REJECT_LDAP_EXPIRED = 218;
    
    /**
     * Warns client about password expiration date if reached.  
     */
    static final int RC_WARN_LDAP_PASSWORD_TO_EXPIRE = 219;
    
    /**
     * Connection rejected due to LDAP user account locking.
     */
    static final int RC_REJECT_LDAP_LOCK = 220;
    
    /**
     * SSL Connection rejected since the received certificate was unvalid
     * or it contained multiple purpose certificates.
     */
    static final int RC_SSL_CERT_ERROR = 221;
    
    /**
     * An SSL connection was attempted but the peer did not provide a certificate
     * to identify itself.
     */
    static final int RC_SSL_CERTIFICATE_REQUIRED = 222;
    
    /**
     * Server (in Transitional TOTP) has rejected the TOTP token. Session not opened.
     */
    static final int RC_TOTP_TRANSITIONAL_BAD_TOKEN = 223;
    
    /**
     * Server (in Strict TOTP) has rejected the TOTP token. Session not opened.
     */
    static final int RC_TOTP_STRICT_BAD_TOKEN = 224;
    
    /**
     * Wraps ADMCMDRC errors.
     */
    static final int RC_CMD_START = 250;

    /**
     * Operation not attempted; confirmation required.
     */
    static final int RC_CMD_CONFIRMATION_REQUIRED = 251;

    /**
     * command not found
     */
    static final int RC_CMD_UNKNOWN_COMMAND = 252;

    /**
     * syntax error
     */
    static final int RC_CMD_SYNTAX_ERROR = 253;

    /**
     * server internal error
     */
    static final int RC_CMD_SERVER_INTERNAL_ERROR = 254;

    /**
     * no memory
     */
    static final int RC_CMD_NO_MEMORY = 255;

    /**
     * no log space
     */
    static final int RC_CMD_NO_LOG_SPACE = 256;

    /**
     * no DB space
     */
    static final int RC_CMD_NO_DB_SPACE = 257;

    /**
     * no storage space
     */
    static final int RC_CMD_NO_STORAGE_SPACE = 258;

    /**
     * not authorized
     */
    static final int RC_CMD_NOT_AUTHORIZED = 259;

    /**
     * item already exists
     */
    static final int RC_CMD_ITEM_ALREADY_EXISTS = 260;

    /**
     * item not found
     */
    static final int RC_CMD_ITEM_NOT_FOUND = 261;

    /**
     * item in use; operation not performed
     */
    static final int RC_CMD_ITEM_IN_USE = 262;

    /**
     * item still referenced
     */
    static final int RC_CMD_ITEM_STILL_REFERENCED = 263;

    /**
     * item not available
     */
    static final int RC_CMD_ITEM_NOT_AVAILABLE = 264;

    /**
     * i/o error
     */
    static final int RC_CMD_IO_ERROR = 265;

    /**
     * transaction failed
     */
    static final int RC_CMD_TRANSACTION_FAILED = 266;

    /**
     * lock conflict
     */
    static final int RC_CMD_LOCK_CONFLICT = 267;

    /**
     * mode conflict; operation not performed
     */
    static final int RC_CMD_MODE_CONFLICT = 268;

    /**
     * no thread
     */
    static final int RC_CMD_NO_THREAD = 269;

    /**
     * license violation; not registered
     */
    static final int RC_CMD_LICENSE_VIOLATION = 270;

    /**
     * destination not valid
     */
    static final int RC_CMD_DESTINATION_INVALID = 271;

    /**
     * input file open failed.
     */
    static final int RC_CMD_INPUT_FILE_OPEN_FAILED = 272;

    /**
     * output file open failed.
     */
    static final int RC_CMD_OUTPUT_FILE_OPEN_FAILED = 273;

    /**
     * output file write failed.
     */
    static final int RC_CMD_OUTPUT_FILE_WRITE_FAILED = 274;

    /**
     * Client user is not authorized to perform this  Session - password doesnt exists.
     */
    static final int RC_CMD_ADMIN_NOT_DEFINED = 275;

    /**
     * SQL Exception occurred during command processing.
     * Partial result set may or may not have been returned to
     * the APIClient.
     */
    static final int RC_CMD_SQL_EXCEPTION = 276;

    /**
     * Invalid use of the command.
     * This exception may be thrown if one of the following occurs:<ul>
     * <li>The command should be executed using the authISession methods.
     * <li>The AdminClient has been terminated and will no longer accept
     * requests.
     * <li>The utility, executable, or service is being terminated.
     * </ul>
     */
    static final int RC_CMD_INVALID_USE = 277;

    /**
     * The table specified does not exist or is not exposed.
     */
    static final int RC_CMD_TABLE_NOT_FOUND = 278;

    /**
     * Specified filespace names differ in DBCS compatibility.
     */
    static final int RC_CMD_NON_COMPATABLE_FSNAMES = 279;

    /**
     * Invalid Network Address (SESSIONCONNECTION SERVER) specified.
     */
    static final int RC_CMD_INVALID_ADDRESS = 280;

    /**
     * Wraps Mini-Client abort codes.
     */
    static final int RC_ABORT_CODES_START = 300;

    // Server abort codes
    static final int RC_ABORT_MIN = 301;
    static final int RC_ABORT_SYSTEM_ERROR = 301;
    static final int RC_ABORT_NO_MATCH = 302;
    static final int RC_ABORT_BY_CLIENT = 303;
    static final int RC_ABORT_ACTIVE_NOT_FOUND = 304;
    static final int RC_ABORT_NO_DATA = 305;
    static final int RC_ABORT_BAD_VERIFIER = 306;
    static final int RC_ABORT_NODE_IN_USE = 307;
    static final int RC_ABORT_EXPDATE_TOO_LOW = 308;
    static final int RC_ABORT_DATA_OFFLINE = 309;
    static final int RC_ABORT_EXCLUDED_BY_SIZE = 310;
    static final int RC_ABORT_NO_REPOSITORY_SPACE = 311;
    static final int RC_ABORT_NO_STORAGE_SPACE_SKIP = RC_ABORT_NO_REPOSITORY_SPACE;
    static final int RC_ABORT_MOUNT_NOT_POSSIBLE = 312;
    static final int RC_ABORT_SIZE_ESTIMATE_EXCEEDED = 313;
    static final int RC_ABORT_DATA_UNAVAILABLE = 314;
    static final int RC_ABORT_RETRY = 315;
    static final int RC_ABORT_NO_LOG_SPACE = 316;
    static final int RC_ABORT_NO_DB_SPACE = 317;
    static final int RC_ABORT_NO_MEMORY = 318;
    static final int RC_ABORT_FS_ALREADY_DEFINED = 319;
    static final int RC_ABORT_FS_NOT_DEFINED = 320;
    static final int RC_ABORT_NODE_ALREADY_DEFINED = 321;
    static final int RC_ABORT_NO_DEFAULT_DOMAIN = 322;
    static final int RC_ABORT_INVALID_NODENAME = 323;
    static final int RC_ABORT_INVALID_POL_BINDING = 324;
    static final int RC_ABORT_DEST_NOT_DEFINED = 325;
    static final int RC_ABORT_WAIT_FOR_SPACE = 326;
    static final int RC_ABORT_NOT_AUTHORIZED = 327;
    static final int RC_ABORT_RULE_ALREADY_DEFINED = 328;
    static final int RC_ABORT_NO_STORAGE_SPACE_STOP = 329;
    static final int RC_ABORT_LICENSE_VIOLATION = 330;
    static final int RC_ABORT_DUPLICATE_OBJECT = 332;
    static final int RC_ABORT_RESTART_NOT_POSSIBLE = 337;
    static final int RC_ABORT_RESTORE_IN_PROGRESS = 338;
    static final int RC_ABORT_DATA_SKIPPED = 340;
    static final int RC_ABORT_EXCEED_MAX_MP = 341;
    static final int RC_ABORT_NO_OBJSET_MATCH = 342;
    static final int RC_ABORT_PVR_ERROR = 343;
    static final int RC_ABORT_BAD_RECOGTOKEN = 344;
    static final int RC_ABORT_MERGE_ERROR = 345;
    static final int RC_ABORT_FSRENAME_ERROR = 346;
    static final int RC_ABORT_INVALID_OPERATION = 347;
    static final int RC_ABORT_STGPOOL_UNDEFINED = 348;
    static final int RC_ABORT_INVALID_DATA_FORMAT = 349;
    static final int RC_ABORT_DATAMOVER_UNDEFINED = 350;

    // Server reject codes
    static final int REJECT_CODES_START = 351;
    static final int RC_REJECT_NO_RESOURCES = REJECT_CODES_START + 1;
    static final int RC_REJECT_VERIFIER_EXPIRED = REJECT_CODES_START + 2;
    static final int RC_REJECT_ID_UNKNOWN = REJECT_CODES_START + 3;
    static final int RC_REJECT_DUPLICATE_ID = REJECT_CODES_START + 4;
    static final int RC_REJECT_SERVER_DISABLED = REJECT_CODES_START + 5;
    static final int RC_REJECT_CLOSED_REGISTRATION = REJECT_CODES_START + 6;
    static final int RC_REJECT_CLIENT_DOWNLEVEL = REJECT_CODES_START + 7;
    static final int RC_REJECT_SERVER_DOWNLEVEL = REJECT_CODES_START + 8;
    static final int RC_REJECT_ID_IN_USE = REJECT_CODES_START + 9;
    static final int RC_REJECT_LANG_NOT_AVAIL = REJECT_CODES_START + 10;
    static final int RC_REJECT_ID_LOCKED = REJECT_CODES_START + 11;
    static final int RC_REJECT_LICENSE_MAX = REJECT_CODES_START + 12;
    static final int RC_REJECT_NO_MEMORY = REJECT_CODES_START + 13;
    static final int RC_REJECT_NO_DB_SPACE = REJECT_CODES_START + 14;
    static final int RC_REJECT_NO_LOG_SPACE = REJECT_CODES_START + 15;
    static final int RC_REJECT_INTERNAL_ERROR = REJECT_CODES_START + 16;
    static final int RC_REJECT_LICENSE_INV_CLI_TYPE = REJECT_CODES_START + 17;
    static final int RC_REJECT_INBOUND_NOT_ALLOWED = REJECT_CODES_START + 18;
    static final int RC_REJECT_LASTSESS_CANCELED = REJECT_CODES_START + 19;
    static final int RC_REJECT_UNICODE_NOT_ALLOWED = REJECT_CODES_START + 20;
    static final int RC_REJECT_NOT_AUTHORIZED = REJECT_CODES_START + 21;
    static final int RC_REJECT_TOKEN_TIMEOUT = REJECT_CODES_START + 22;
    static final int RC_REJECT_INVALID_NODE_TYPE = REJECT_CODES_START + 23;
    static final int RC_REJECT_INVALID_SESSIONINIT = REJECT_CODES_START + 24;
    static final int RC_REJECT_WRONG_PORT = REJECT_CODES_START + 25;
    static final int RC_REJECT_SSL_REQUIRED = 382;

    static final int RC_ABORT_PASSWORD_TOO_SHORT = 559;
    static final int RC_ABORT_PASSWORD_TOO_YOUNG = 560;
    static final int RC_ABORT_PASSWORD_IN_HISTORY = 561;
    static final int RC_ABORT_PASSWORD_NOT_COMPLEX = 562;

	// PSRRC_* are passed over from server
    static final int PSRRC_INVALID_DATA_TYPE = 100;
    static final int PSRRC_INVALID_SET_OPTION = 101;
    static final int PSRRC_NAN = 102;
    static final int PSRRC_NO_ELEMENT_ID = 103;
    static final int PSRRC_INVALID_VALUE = 104;
    static final int PSRRC_EMPTY_LIST = 105;
    static final int PSRRC_NOT_FOUND = 106;
    static final int PSRRC_INVALID_UPDATE = 107;
    static final int PSRRC_INVALID_MODE = 108;
    static final int PSRRC_INVALID_CLASSNAME = 109;
    static final int PSRRC_INVALID_OPNAME = 110;
    static final int PSRRC_INVALID_PARAMETER = 111;
    static final int PSRRC_INVALID_OBJECT_TYPE = 112;
    static final int PSRRC_NO_ATTRS = 113;
    static final int PSRRC_HAS_WHITESPACE = 114;
    static final int PSRRC_INVALID_CHARSET = 115;
    static final int PSRRC_OUT_OF_BOUNDS = 116;
    static final int PSRRC_TOO_LONG = 117;
}
