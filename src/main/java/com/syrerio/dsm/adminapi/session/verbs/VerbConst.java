/*
 * Gathers the numeric codes shared by message building and parsing: read states, size limits, verb
 * header layout, verb type codes, alert and client types, SSL modes, authentication method flags,
 * protocol levels and the fields and codes of the language structure. As an interface, each field
 * is implicitly public, static and final, so classes use them by name or by implementing it. Most
 * groups are plain enumerations whose members must stay distinct within the group, while a few
 * define ranges, bit flags or aliases noted beside them.
 */
package com.syrerio.dsm.adminapi.session.verbs;

/**
 * Description: Contains miscellaneous constants used to build and process messages.
 * 
 */
public interface VerbConst

{
	/*
	 * States used for reading messages on the pipeline
	 */
	static final int    VERBSTATE          = 0;
	static final int    VOTE_COMMIT        = 1;
	static final int    VOTE_ABORT         = 2;
	/**
	 * The extended limit is 32 times the standard one: 1048576 / 32768 = 32.
	 */
	static final int    MAX_VERB_LENGTH    = 32768;                               // 32K
	static final int    MAX_EXT_VERB_LENGTH    = 1048576;                            // 1Mb
	/**
	 * These booleans pick between the standard and the extended verb form, whose header and
	 * length-field sizes are defined below.
	 */
	static final boolean EXTENDED_VERB     = true;
	static final boolean STANDARD_VERB     = false;

	/**
	 * Remote operation status codes run from 1 to 8 with no gaps, and zero is not assigned.
	 */
	static final short  REMOTE_OP_RUNNING             = 1;
	static final short  REMOTE_OP_COMPLETED           = 2;
	static final short  REMOTE_OP_CANCELED            = 3;
	static final short  REMOTE_OP_CANCEL_PENDING      = 4;
	static final short  REMOTE_OP_MEDIA_WAIT          = 5;
	static final short  REMOTE_OP_FAILED              = 6;
	static final short  REMOTE_OP_PROC_NOT_FOUND      = 7;
	static final short  REMOTE_OP_INT_SERVER_ERROR    = 8;

	/*
	 * Constants used to build a verb header
	 */
	static final short  VB_Version                     = 1;
	/**
	 * An extended header is the standard header plus the additional part: 4 + 8 = 12 bytes.
	 */
	static final short  STANDARD_VERB_HEADER_LENGTH    = 4;
	static final short  EXTENDED_VERB_HEADER_LENGTH    = 12;
	static final short  EXTENDED_VERB_HEADER_ADDITIONAL_LENGTH    = 8;
	/**
	 * The length field is 2 bytes in a standard header and 4 in an extended one; a 2-byte unsigned
	 * field tops out at 65535, which covers MAX_VERB_LENGTH but not MAX_EXT_VERB_LENGTH.
	 */
	static final short  STANDARD_VERB_LENGTH_SIZE      = 2;
	static final short  EXTENDED_VERB_LENGTH_SIZE      = 4;
	/*
	 * Verb types
	 */
	static final byte   VB_MAGIC                    = (byte) 0xA5;
	static final byte   VB_Extended                = (byte) 0x08;
	/**
	 * Codes up to 0xF1 fit in one unsigned byte, but the negotiate, certificate and push codes are
	 * larger, for example 0x3E0030 = 4063280, so the group is typed int.
	 */
	static final int   VB_VerUpd                   = 0xDA;
	static final int   VB_BeginTxn                 = 0x12;
	static final int   VB_EndTxn                   = 0x13;
	static final int   VB_Identify                 = 0x1D;
	static final int   VB_IdentifyResp             = 0x1E;
	static final int   VB_SignOn                   = 0x1a;
	static final int   VB_SignOnResp               = 0x1C;
	static final int   VB_SignOnEnhanced               = 0x1B;
	static final int   VB_SignOnEnhanced2          = 0x2A;
	static final int   VB_SignOnAuth               = 0x16;
	static final int   VB_SignOff                  = 0x14;
	static final int   VB_AuthResult               = 0x11;
	static final int   VB_Ping                     = 0x18;
	static final int   VB_SignOnAuthEx             = 0x3a;
	static final int   VB_AuthResultEx             = 0x3b;
	static final int   VB_EndTxnEnhanced              = 0x3c;
	static final int   VB_SignOnSimpleAuth         = 0x3d;
	static final int   VB_AdmCmd                   = 0xf0;
	static final int   VB_AdmCmdResp               = 0xf1;
	static final int   VB_TimeQry                  = 0xB6;
	static final int   VB_TimeQryResp              = 0xB7;
	/**
	 * The negotiate codes step by 0x10 from 0x3E0000 to 0x3E0030, and the push codes below step by
	 * 0x100 from 0x66000 to 0x66200.
	 */
	static final int   VB_Negotiate                = 0x3E0000;
	static final int   VB_NegotiateResp            = 0x3E0010;
	static final int   VB_Authenticate             = 0x3E0020;
	static final int   VB_AuthenticateResp         = 0x3E0030;
	static final int   VB_CertQry                  = 0x31800;
	static final int   VB_CertQryResp              = 0x31900;
	static final int   VB_BeginPush                = 0x66000;
	static final int   VB_EndPush                  = 0x66100;
	static final int   VB_DataPush                 = 0x66200;

	/*
	 * Possible values for alert type
	 */
	static final int   ALERT_SUMMARY               = 0x0;
	static final int   ALERT_NEW                   = 0x1;
	static final int   ALERT_UPDATE                = 0x2;
	static final int   STATUS_SUMMARY              = 0x3;
	static final int   STATUS_UPDATE               = 0x4;

	/*
	 * Client type
	 */
	static final int   ID_ADMIN                    = 0x1;
	static final int   ID_NODE                     = 0x2;
	static final int   ID_FOREIGN_SERVER           = 0x3;
	static final int   ID_SERVER2SERVER            = 0x4;

	/*
	 * SSL mode
	 */
	static final int   SSL_MODE_ALL                = 1;
	static final int   SSL_MODE_NOT_DATA           = 2;

	/*
	 * Authentication Method
	 */
	static final int   NEGOTIATE_METHOD_SIMPLE       = 0x40000000;
	static final int   NEGOTIATE_METHOD_TOTP         = 0x00800000;
	static final int   NEGOTIATE_METHOD_CERT         = 0x00000002;
	static final int   NEGOTIATE_METHOD_HANDSTAMP    = 0x00400000;
	/*
	 * Communication Protocol supported by this Client.
	 */
	static final int    COMM_PROTOCOL_VERSION        = 102;
	static final int    COMM_PROTOCOL_VERSION_ADM    = 103;
	static final int    COMM_PROTOCOL_VERSION_EVENT  = 104;
	static final int    COMM_PROTOCOL_VERSION_CONFIG = 105;
	static final int    COMM_PROTOCOL_VERSION_VVRPF  = 106;
	static final int    COMM_PROTOCOL_VERSION_LIB    = 110;

	/*
	 * This is the size by which the protocol bit map is initialized. Currently the
	 * biggest function code is 110
	 */
	static final int    FUNC_MAP_SIZE                = 16;

	/**
	 * Both constants equal 1 but are kept under separate names for their separate uses.
	 */
	static final int    COMM_SIGN_SIMPLE_AUTH_VER    = 1;
	static final int    COMM_PROTOCOL_VERSION_V2     = 1;

	/*
	 * Below are the values corresponding to lang structure
	 */
	static final short LANG_FIELD_SIZE					= 16;
	static final short DSM_LANG_MAGIC_OFFSET			= 0;
	static final short DSM_LANG_VERSION_OFFSET     		= 1;
	static final short DSM_LANG_COUNTRY_OFFSET		   	= 2;
	static final short DSM_LANG_NAME_OFFSET				= 3;
	static final short DSM_LANG_SRC_CODEPAGE_OFFSET		= 4;
	static final short DSM_LANG_SND_CODEPAGE_OFFSET		= 5;
	static final short DSM_LANG_TSEP_OFFSET				= 6;
	static final short DSM_LANG_DEC_OFFSET				= 7;
	static final short DSM_LANG_DFMT_OFFSET				= 8;
	static final short DSM_LANG_TFMT_OFFSET				= 9;
	static final short DSM_LANG_STREAM_OFFSET			= 10;

	static final short DSM_LANG_MAGIC                   = 24;
	static final short DSM_LANG_VERSION                 = 3;

	/**
	 * Country codes run from 1 to 12 without gaps.
	 */
	static final short DSM_LANG_COUNTRY_USA             = 1;
	static final short DSM_LANG_COUNTRY_FRANCE          = 2;
	static final short DSM_LANG_COUNTRY_GERMANY         = 3;
	static final short DSM_LANG_COUNTRY_ITALY			= 4;
	static final short DSM_LANG_COUNTRY_BRAZIL    	  	= 5;
	static final short DSM_LANG_COUNTRY_SPAIN           = 6;
	static final short DSM_LANG_COUNTRY_CHINA           = 7;
	static final short DSM_LANG_COUNTRY_TAIWAN          = 8;
	static final short DSM_LANG_COUNTRY_KOREA           = 9;
	static final short DSM_LANG_COUNTRY_JAPAN           = 10;
	static final short DSM_LANG_COUNTRY_SWEDEN          = 11;
	static final short DSM_LANG_COUNTRY_SWITZERLAND     = 12;

	/**
	 * 255 marks an unknown country outside the assigned range, and DSM_LANG_COUNTRY_USED equals
	 * the highest assigned code, 12.
	 */
	static final short DSM_LANG_COUNTRY_UNKNOWN         = 255;
	static final short DSM_LANG_COUNTRY_USED	 	   	= 12;

	static final short DSM_LANG_ENGLISH     			= 1;
	static final short DSM_LANG_FRENCH                  = 2;
	static final short DSM_LANG_GERMAN                  = 3;
	static final short DSM_LANG_ITALIAN                 = 4;
	static final short DSM_LANG_PORTUGUESE              = 5;
	static final short DSM_LANG_SPANISH                 = 6;
	static final short DSM_LANG_CHINESE_SIMPLIFIED  	= 7;
	static final short DSM_LANG_CHINESE_TRADITIONAL 	= 8;
	static final short DSM_LANG_KOREAN                  = 9;
	static final short DSM_LANG_JAPANESE                = 10;
	static final short DSM_LANG_SWEDISH                 = 11;

	/**
	 * Likewise 255 marks an unknown language, and DSM_LANG_NAME_USED equals the highest language
	 * code, 11 for Swedish.
	 */
	static final short DSM_LANG_UNKNOWN					= 255;
	static final short DSM_LANG_NAME_USED               = 11;


	/*
	 * Codepage values
	 */
	static final short DSM_LANG_CODEPAGE_DEFAULT        = 0;
	static final short DSM_LANG_CODEPAGE_IBM932         = 1;
	static final short DSM_LANG_CODEPAGE_IBMEUCJP       = 2;
	static final short DSM_LANG_CODEPAGE_UTF8           = 3;
	static final short DSM_LANG_CODEPAGE_UCS2           = 4;
	static final short DSM_LANG_CODEPAGE_IBM437         = 5;
	static final short DSM_LANG_CODEPAGE_IBM850         = 6;
	static final short DSM_LANG_CODEPAGE_IBM950         = 7;
	static final short DSM_LANG_CODEPAGE_ANSI1252       = 8;
	static final short DSM_LANG_CODEPAGE_IBMEUCCN       = 9;
	static final short DSM_LANG_CODEPAGE_IBMEUCKR      = 11;
	static final short DSM_LANG_CODEPAGE_IBMEUCTW       = 12;
	static final short DSM_LANG_CODEPAGE_ISO8859_1      = 13;
	static final short DSM_LANG_CODEPAGE_CP932          = 15;
	static final short DSM_LANG_CODEPAGE_CP936          = 16;
	static final short DSM_LANG_CODEPAGE_CP949          = 17;
	static final short DSM_LANG_CODEPAGE_UNKNOWN        = 255;
	static final short DSM_LANG_CODEPAGE_10380CN        = 18;
	static final short DSM_LANG_CODEPAGE_USED       	= 19; 


	/**
	 * These names are aliases carrying the same values, 5 to 8, as IBM437, IBM850, IBM950 and
	 * ANSI1252, so either name yields the same code.
	 */
	static final short DSM_LANG_CODEPAGE_CP437          = 5;
	static final short DSM_LANG_CODEPAGE_CP850          = 6;
	static final short DSM_LANG_CODEPAGE_CP950          = 7;
	static final short DSM_LANG_CODEPAGE_CP1252         = 8;

	/**
	 * The ASCII and EBCDIC pairs differ because each holds the code of the same character in its
	 * own encoding.
	 */
	static final short DSM_LANG_TSEP_ASCII_DEFAULT     = 44;		// Comma
	static final short DSM_LANG_DEC_ASCII_DEFAULT      = 46;        // Period
	static final short DSM_LANG_TSEP_EBCDIC_DEFAULT    = 107;		// Comma
	static final short DSM_LANG_DECIMAL_EBCDIC_DEFAULT = 75;        // Period

	/**
	 * Date formats are numbered 1 to 5 and time formats 1 to 4, neither using zero.
	 */
	static final short DSM_LANG_DATE_FORMAT_1			= 1;
	static final short DSM_LANG_DATE_FORMAT_2			= 2;
	static final short DSM_LANG_DATE_FORMAT_3			= 3;
	static final short DSM_LANG_DATE_FORMAT_4			= 4;
	static final short DSM_LANG_DATE_FORMAT_5			= 5;

	static final short DSM_LANG_TIME_FORMAT_1			= 1;
	static final short DSM_LANG_TIME_FORMAT_2			= 2;
	static final short DSM_LANG_TIME_FORMAT_3			= 3;
	static final short DSM_LANG_TIME_FORMAT_4			= 4;
	
	/**
	 * Unlike most groups here, stream modes start at 0, which is the normal mode.
	 */
	static final short DSM_LANG_STREAM_NORMAL         = 0;
	static final short DSM_LANG_STREAM_XML       	  = 1;
	static final short DSM_LANG_STREAM_JSON      	  = 2;
	

}
