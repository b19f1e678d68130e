/*
 * Collects the numeric codes used by the session layer: session type codes, verb actions and
 * session states with a transition table that combines them, codes for session configuration and
 * status items, client and server capability mapping values, tables that group client values into
 * capability sets, login message types, and a TCP/IP timeout of 180000 ms (three minutes). The
 * interface holds no behaviour, and its fields are implicitly public static final, so other code
 * reads them by qualified name or by implementing it. Numbers are unique only within a group, so a
 * value means something only when read against its own group.
 */
package com.syrerio.dsm.adminapi.session;

//==========================================================================
/**
 * This class defines the constants needed by the session and related classes.  
 */
//==========================================================================
public interface SessConst
{
   //---------------------------------------------------------------------
   // Session types
   
   public static final short SESS_NODE_WDSF_R1       = 0x0001;
   /**
    * Session type codes run from 0x0001 to 0x000B without gaps, mixing SESS_NODE_ and SESS_ADM_
    * names in one numbering.
    */
   public static final short SESS_NODE_OPEN_REG      = 0x0002;
   public static final short SESS_NODE_UPD_VER       = 0x0003;
   public static final short SESS_NODE_GEN           = 0x0004;
   public static final short SESS_NODE_SCHED         = 0x0005;
   public static final short SESS_ADM_CONS           = 0x0006;
   public static final short SESS_ADM_GEN            = 0x0007;
   public static final short SESS_ADM_UPD_VER        = 0x0008;
   public static final short SESS_ADM_EXP_IMP        = 0x0009;
   public static final short SESS_ADM_MOUNT          = 0x000A;
   public static final short SESS_NODE_SERVER        = 0x000B;
   /**
    * Jumps from 0x000B to 0x0017, leaving 0x000C to 0x0016 unused in this group.
    */
   public static final short SESS_ADM_PUSH           = 0x0017;

   //---------------------------------------------------------------------
   // Default Match Method
   
   public static final short SESS_MATCHMETH_DEFAULT   = 0x0001;
   
   //---------------------------------------------------------------------
   // Session Verb State Transition States
   // Verb actions and Session States
   
   public static final short sessActInit              = 0;
   /**
    * Actions are the row indices 0 to 6 of sessTransition, so each action value must match its row
    * position. Row 1 accepts only sInit and gives sOpened.
    */
   public static final short sessActOpen              = 1;
   /**
    * Row 2 accepts only sOpened and moves it to sSignedOn; every other current state gives
    * sTRANSERR.
    */
   public static final short sessActAuthOK            = 2;
   /**
    * Row 3 keeps sInit, sOpened and sSignedOn unchanged and gives sTRANSERR from sUninit or
    * sTRANSERR.
    */
   public static final short sessActIO                = 3;
   /**
    * Row 4 returns sInit from sInit, sOpened or sSignedOn, keeps sUninit as sUninit, and gives
    * sTRANSERR from sTRANSERR.
    */
   public static final short sessActClose             = 4;
   /**
    * Row 5 gives sUninit from sUninit or sInit and sTRANSERR from every later state.
    */
   public static final short sessActTerm              = 5;
   /**
    * Row 6 accepts only sSignedOn and leaves it at sSignedOn.
    */
   public static final short sessActAuthApi           = 6;
   
   /**
    * States are the column indices 0 to 4, so each row of sessTransition has exactly five entries.
    * sTRANSERR is both a result and column 4, and only sessActInit (row 0) leaves it, returning to
    * sInit.
    */
   public static final short sUninit                  = 0;
   /**
    * A normal lifecycle traced through the table: sessActInit from sUninit gives sInit,
    * sessActOpen gives sOpened, sessActAuthOK gives sSignedOn, sessActIO keeps sSignedOn,
    * sessActClose gives sInit, and sessActTerm gives sUninit.
    */
   public static final short sInit                    = 1;
   public static final short sOpened                  = 2;
   public static final short sSignedOn                = 3;
   public static final short sTRANSERR                = 4;
   
   // Next session state, indexed by verb action and current session state
   public static final short sessTransition[][] =
   {  
      {   sInit, sTRANSERR, sTRANSERR, sTRANSERR, sInit              },
      {  sTRANSERR,   sOpened,   sTRANSERR,  sTRANSERR, sTRANSERR        },
      {  sTRANSERR,   sTRANSERR,   sSignedOn,  sTRANSERR, sTRANSERR        },
      {  sTRANSERR,   sInit,   sOpened,  sSignedOn, sTRANSERR           },
      {  sUninit,   sInit,   sInit,  sInit, sTRANSERR            },
      {  sUninit, sUninit, sTRANSERR, sTRANSERR, sTRANSERR },
      {  sTRANSERR, sTRANSERR, sTRANSERR, sSignedOn, sTRANSERR }
   };

   //---------------------------------------------------------------------
   // Session Constants
   // Session Status Request Enums
   
   
   public static final short SESS_MATCH_ANY_CHARACTER      = 0x0001;
   /**
    * These request codes 1 to 3 share numbers with the session types; SESS_DRVR_INFO and
    * SESS_NODE_UPD_VER are both 0x0003.
    */
   public static final short SESS_EXACT_MATCH_CHARACTER    = 0x0002;
   public static final short SESS_DRVR_INFO                = 0x0003;

   
   // Session configuration data status constants: please do not change.
      
   public static final short SESS_ID                       = 0x0005;
   /**
    * Codes are not contiguous: 0x0006 is skipped between SESS_ID and SESS_NODE_TYPE, and 0x0011
    * between SESS_AUTHENTICATION and SESS_VERSION.
    */
   public static final short SESS_NODE_TYPE                = 0x0007;
   public static final short SESS_OWNER                    = 0x0008;
   public static final short SESS_SERVER_HOSTNAME          = 0x0009;
   public static final short SESS_SERVER_CHAR_SET          = 0x000A;
   public static final short SESS_ENCRYPTION               = 0x000B;
   public static final short SESS_MATCH_METHOD             = 0x000C;
   public static final short SESS_ARCH_DELETE              = 0x000D;
   public static final short SESS_BACK_DELETE              = 0x000E;
   public static final short SESS_DISASTERBACKUP_DELETE    = 0x000F;
   public static final short SESS_AUTHENTICATION           = 0x0010;
   public static final short SESS_VERSION                  = 0x0012;
   public static final short SESS_SESSION_TYPE             = 0x0013;
   public static final short SESS_COMPRESSION              = 0x0014;
   public static final short SESS_REGISTRATION_METHOD      = 0x0015;
   public static final short SESS_ID_TYPE                  = 0x0016;
   /**
    * Has the same value 0x0017 as the session type SESS_ADM_PUSH.
    */
   public static final short SESS_KEY_STATUS               = 0x0017;
   /**
    * Skips 0x0018 and 0x0019.
    */
   public static final short SESS_COMMMETHOD               = 0x001A;
   public static final short SESS_SERVER_DATETIME          = 0x001B;
   /**
    * Skips 0x001C and 0x001D.
    */
   public static final short SESS_LAST_ACCESS_DATE         = 0x001E;
   public static final short SESS_COMMUNICATION_ERROR      = 0x001F;
   public static final short SESS_SESSION_STATE            = 0x0020;
   public static final short SESS_SERVER_TYPE              = 0x0021;
   public static final short SESS_SERVER_NAME              = 0x0022;
   public static final short SESS_PERM_PLATFORM            = 0x0023;
   public static final short SESS_EXECUTABLEDIRP           = 0x0024;
   public static final short SESS_PREVIOUS_LOGIN           = 0x0025;
   public static final short SESS_FROMNODE                 = 0x0026;
   public static final short SESS_FROMOWNER                = 0x0027;
   public static final short SESS_USEEXTENDEDDATAVERB      = 0x0028;
   /**
    * Last code of this block; 0x002A to 0x002F are not used before the 0x0030 block.
    */
   public static final short SESS_AGENT_FUNC_MAP           = 0x0029;

   // Session info 0x0030 to 0x003F
   public static final short SESS_BROWSER_FUNC_MAP         = 0x0030;
   public static final short SESS_SERVER_FUNC_MAP          = 0x0031;
   public static final short SESS_AGENT_PORT               = 0x0032;
   public static final short SESS_TCPD_PORT                = 0x0033;
   public static final short SESS_AGENT_CHAR_SET           = 0x0034;
   public static final short SESS_AGENT_PLATFORM_NAME      = 0x0035;
   public static final short SESS_AGENT_PATH_MAX           = 0x0036;
   public static final short SESS_AGENT_NAME_MAX           = 0x0037;
   public static final short SESS_AGENT_VOLNAME_MAX        = 0x0038;
   public static final short SESS_AGENT_FSNAME_MAX         = 0x0039;
   public static final short SESS_AGENT_DIR_DELIMITER      = 0x003A;
   public static final short SESS_AGENT_VOL_DELIMITER      = 0x003B;
   public static final short SESS_AGENT_NDS_DELIMITER      = 0x003C;
   public static final short SESS_AGENT_SRV_DELIMITER      = 0x003D;
   public static final short SESS_CASE_PRESERVING          = 0x003E;
   /**
    * Fills the 0x0030 to 0x003F block; later codes continue from 0x0040.
    */
   public static final short SESS_CASE_INSENSITIVE         = 0x003F;
   
   public static final short SESS_USE_DRIVE_LETTER         = 0x0040;
   public static final short SESS_MACHINE_NAME             = 0x0041;
   public static final short SESS_AUTHORITY_LEVEL          = 0x0042;
   public static final short SESS_USERID                   = 0x0043;
   /**
    * Jumps from 0x0043 to 0x004F, skipping 0x0044 to 0x004E.
    */
   public static final short SESS_IS_UNICODE               = 0x004F;
   public static final short SESS_USE_FSNAME               = 0x0050;
   public static final short SESS_IS_CLUSTER_ENABLED       = 0x0051;
   public static final short SESS_RUNNING_LOCAL_SYS_ACCT   = 0x0052;
   public static final short SESS_AUTHUSED                 = 0x0053;
   public static final short SESS_IS_WIN2000               = 0x0054;
   public static final short SESS_IS_NAS_ENABLED           = 0x0055;
   /**
    * Highest code of the configuration and status group.
    */
   public static final short SESS_AUTH_THRU_API            = 0x0056;

   // Auth Generated Session Visibility Attributes
   public static final byte AUTH_GENSESS_UNKNOWN      = 0;
   public static final byte AUTH_GENSESS_NODE         = 1;
   public static final byte AUTH_GENSESS_USERID       = 2;
   /**
    * Numerically 3 equals AUTH_GENSESS_NODE (1) OR AUTH_GENSESS_USERID (2).
    */
   public static final byte AUTH_GENSESS_BOTH         = 3;
   
   //---------------------------------------------------------------------
   // Client Mappings to DSM Bit Mask
   // Client version 2 capability 
   
   public static final short MAP_CLIENT_VERSION_2                 = 3;
   
   
   /**
    * Not part of any capability table below.
    */
   public static final short MAP_CLIENT_UNICODE_ENABLED           = 6;
   public static final short MAP_CLIENT_VERSION_35                = 10;
   public static final short MAP_CLIENT_VERSION_372               = 13;
   public static final short MAP_CLIENT_VERSION_510               = 17;
   public static final short MAP_CLIENT_VERSION_520               = 19;
   public static final short MAP_CLIENT_VERSION_522               = 20;
   public static final short MAP_CLIENT_XML_STREAM                = 23;
   /**
    * Appears only in expressCapabilityTable and expressTrustedCapabilityTable.
    */
   public static final short MAP_CLIENT_EXPRESS                   = 26;   
   /**
    * Appears only in expressTrustedCapabilityTable.
    */
   public static final short MAP_CLIENT_TRUSTEDADMIN              = 27;
   /**
    * Declared out of numeric order. Appears in the AES, cp, 7.1 and AuthProtocolV2 tables but not
    * in clientCapabilityTable or the express tables.
    */
   public static final short MAP_CLIENT_AES                       = 25;
   public static final short MAP_CLIENT_VERSION_630               = 38; 
   public static final short MAP_CLIENT_VERSION_640               = 39; 
   public static final short MAP_CLIENT_VERSION_710               = 40;
   /**
    * Shares the value 28 with MAP_CLIENT_ENHOBJSET, so every table entry for ENHOBJSET has the
    * same number as this one.
    */
   public static final short MAP_CLIENT_VERSION_540               = 28;
   public static final short MAP_CLIENT_ENHOBJSET                 = 28;
   /**
    * Largest client value, used only in clientCapabilityTableAuthProtocolV2.
    */
   public static final short MAP_CLIENT_SIMPLE_AUTH_LANFREE       = 48;  
   
   //---------------------------------------------------------------------
   // Server Mappings to DSM Bit Mask
  
   public static final short MAP_SERVER_DYNAMIC_NODE_TYPES        = 0;
   /**
    * Server values have their own numbering, which starts at 0.
    */
   public static final short MAP_SERVER_ENHANCED_REST_ORDER       = 1;
   public static final short MAP_SERVER_SPACE_MANAGEMENT          = 2;
   public static final short MAP_SERVER_PARTIAL_RETRIEVE          = 3;
   public static final short MAP_SERVER_UNICODE_ENABLED           = 4;
   public static final short MAP_SERVER_EXTENDED_DATA             = 5;
   public static final short MAP_SERVER_NOQUERYRESTORE            = 6;
   /**
    * Has the same value 6 as MAP_SERVER_NOQUERYRESTORE, as do the next two names, so all four
    * yield the same number.
    */
   public static final short MAP_SERVER_ENHANCED_SIGNON           = 6;
   public static final short MAP_SERVER_ENHANCED_BEGINTXN         = 6;
   public static final short MAP_SERVER_VERSION_3                 = 6;
   public static final short MAP_SERVER_VERSION_32                = 7;
   public static final short MAP_SERVER_VERSION_35                = 10;
   public static final short MAP_SERVER_DB_SERVER                 = 16;
   /**
    * Client and server numberings differ for the same feature: this is 32, while
    * MAP_CLIENT_XML_STREAM is 23.
    */
   public static final short MAP_SERVER_XML_STREAM                = 32;
   /**
    * Is 34 here, while MAP_CLIENT_AES is 25.
    */
   public static final short MAP_SERVER_AES                       = 34;

   /**
    * Is 49 here, while MAP_CLIENT_VERSION_630 is 38.
    */
   public static final short MAP_SERVER_V630                      = 49;


   public static final short MAP_SERVER_V710                      = 53;


   /**
    * Has the value 72, outside the 0 to 53 range used by the entries declared above.
    */
   public static final short MAP_SERVER_MFA_CAPABLE = 72;


   /**
    * Largest server value in this group.
    */
   public static final short MAP_SERVER_AUTH_PROTOCOL_V2 = 125;


   /**
    * Declared after larger values; declaration order of these constants does not follow their
    * numbers.
    */
   public static final short MAP_SERVER_EXPRESS = 36;
   
   /**
    * Has the value 51, between MAP_SERVER_V630 (49) and MAP_SERVER_V710 (53).
    */
   public static final short MAP_SERVER_V633                      = 51;

   /**
    * Shares 37 with MAP_SERVER_ENHOBJSET on the next line.
    */
   public static final short MAP_SERVER_V540                      = 37;
   public static final short MAP_SERVER_ENHOBJSET                 = 37;
   
   //---------------------------------------------------------------------
   // Client Mappings Table Section
   
   public static final short dsmMaskTable[] =
   { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
   
   /**
    * Eight client values. dsmMaskTable above gives one single-bit byte mask per index, from 0x80
    * at index 0 down to 0x01 at index 7. Entries here are not sorted: ENHOBJSET (28) comes before
    * XML_STREAM (23).
    */
   public static final short clientCapabilityTable[] =
   { 
     MAP_CLIENT_VERSION_2,
     MAP_CLIENT_VERSION_35,
     MAP_CLIENT_VERSION_372,
     MAP_CLIENT_VERSION_510,
     MAP_CLIENT_VERSION_520,
     MAP_CLIENT_VERSION_522,
     MAP_CLIENT_ENHOBJSET, 
     MAP_CLIENT_XML_STREAM
   };

   
   /**
    * The eight entries of clientCapabilityTable plus MAP_CLIENT_VERSION_630 (38) and
    * MAP_CLIENT_AES (25), ten entries in all.
    */
   public static final short aesCapabilityTable[] =
   { 
     MAP_CLIENT_VERSION_2,
     MAP_CLIENT_VERSION_35,
     MAP_CLIENT_VERSION_372,
     MAP_CLIENT_VERSION_510,
     MAP_CLIENT_VERSION_520,
     MAP_CLIENT_VERSION_522,
     MAP_CLIENT_ENHOBJSET, 
     MAP_CLIENT_VERSION_630,
     MAP_CLIENT_XML_STREAM,
     MAP_CLIENT_AES
   };
  
  
   
   /**
    * The AES set plus MAP_CLIENT_VERSION_640 (39), eleven entries.
    */
   public static final short cpCapabilityTable[] =
   { 
     MAP_CLIENT_VERSION_2,
     MAP_CLIENT_VERSION_35,
     MAP_CLIENT_VERSION_372,
     MAP_CLIENT_VERSION_510,
     MAP_CLIENT_VERSION_520,
     MAP_CLIENT_VERSION_522,
     MAP_CLIENT_ENHOBJSET, 
     MAP_CLIENT_VERSION_630,
     MAP_CLIENT_VERSION_640,
     MAP_CLIENT_XML_STREAM,
     MAP_CLIENT_AES
   };

   /**
    * The cp set plus MAP_CLIENT_VERSION_710 (40), twelve entries.
    */
   public static final short clientCapabilityTable71[] =
     {
       MAP_CLIENT_VERSION_2,
       MAP_CLIENT_VERSION_35,
       MAP_CLIENT_VERSION_372,
       MAP_CLIENT_VERSION_510,
       MAP_CLIENT_VERSION_520,
       MAP_CLIENT_VERSION_522,
       MAP_CLIENT_ENHOBJSET, 
       MAP_CLIENT_VERSION_630,
       MAP_CLIENT_VERSION_640,
       MAP_CLIENT_VERSION_710,
       MAP_CLIENT_XML_STREAM,
       MAP_CLIENT_AES
   };

   /**
    * The 7.1 set plus MAP_CLIENT_SIMPLE_AUTH_LANFREE (48), thirteen entries.
    */
   public static final short clientCapabilityTableAuthProtocolV2[] =
     {
       MAP_CLIENT_VERSION_2,
       MAP_CLIENT_VERSION_35,
       MAP_CLIENT_VERSION_372,
       MAP_CLIENT_VERSION_510,
       MAP_CLIENT_VERSION_520,
       MAP_CLIENT_VERSION_522,
       MAP_CLIENT_ENHOBJSET, 
       MAP_CLIENT_VERSION_630,
       MAP_CLIENT_VERSION_640,
       MAP_CLIENT_VERSION_710,
       MAP_CLIENT_SIMPLE_AUTH_LANFREE,
       MAP_CLIENT_XML_STREAM,
       MAP_CLIENT_AES
   };
   


   /**
    * The eight base entries plus MAP_CLIENT_EXPRESS (26), nine entries, without the AES or 6.x
    * values.
    */
   public static final short expressCapabilityTable[] =
   { 
     MAP_CLIENT_VERSION_2,
     MAP_CLIENT_VERSION_35,
     MAP_CLIENT_VERSION_372,
     MAP_CLIENT_VERSION_510,
     MAP_CLIENT_VERSION_520,
     MAP_CLIENT_VERSION_522,
     MAP_CLIENT_ENHOBJSET,
     MAP_CLIENT_XML_STREAM,
     MAP_CLIENT_EXPRESS
   };

   /**
    * The express set plus MAP_CLIENT_TRUSTEDADMIN (27), ten entries.
    */
   public static final short expressTrustedCapabilityTable[] =
   { 
     MAP_CLIENT_VERSION_2,
     MAP_CLIENT_VERSION_35,
     MAP_CLIENT_VERSION_372,
     MAP_CLIENT_VERSION_510,
     MAP_CLIENT_VERSION_520,
     MAP_CLIENT_VERSION_522,
     MAP_CLIENT_ENHOBJSET,
     MAP_CLIENT_XML_STREAM,
     MAP_CLIENT_EXPRESS,
     MAP_CLIENT_TRUSTEDADMIN
     
   };

   //---------------------------------------------------------------------
   // LLAPI Message Type Actions and Enumerated Values.
   
   public static final short 	LMsg_Login			                         = 1;
	/**
	 * Message type codes run from 1 to 8 without gaps.
	 */
	public static final short 	LMsg_PasswordExpired                    = 2;
	public static final short 	LMsg_Password		                        = 3;
	public static final short 	LMsg_NewPassword	                       = 4;
	public static final short 	LMsg_OpenRegistration               	 = 5;
	public static final short 	LMsg_Information			               = 6;
	public static final short   LMsg_Login_Successful                  = 7;
	public static final short   LMsg_Connection_Info                   = 8;
	
	// Login Msg Types
	public static final short   LMsg_LoginMsg_Connecting               = 1;
	public static final short   LMsg_LoginMsg_LoginFailed              = 2;
	
	//---------------------------------------------------------------------
	// Communication Constraints
	public static final int TCPIP_TIMEOUT                              = 180000;   // in milliseconds

}
