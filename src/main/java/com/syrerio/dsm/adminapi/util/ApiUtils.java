package com.syrerio.dsm.adminapi.util;

import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUtils
{
  private static final APILogger logger = APILogger
      .getLogger(APILogGroups.API_UTIL);

  private ApiUtils()
  {

  }

  /**
   * validates the login parms
   * 
   * @return the RC
   */
  public static final int validateLoginParms(String tcpAddress, int tcpPort,
      String userId, String password)
  {
    int rc = 0;

    // server address is blank?
    if ((tcpAddress == null) || (tcpAddress.length() <= 0))
    {
      rc = DsmRC.DSM_RC_EMPTY_HOST;
    }
    // server port is zero?
    else if (tcpPort == 0)
    {
      rc = DsmRC.DSM_RC_EMPTY_PORT;
    }
    // user id is null?
    else if ((userId == null) || (userId.length() <= 0))
    {
      rc = DsmRC.DSM_RC_EMPTY_ID;
    }
    // password is null?
    else if ((password == null) || (password.length() <= 0))
    {
      rc = DsmRC.DSM_RC_EMPTY_PASSWORD;
    }

    return rc;
  }

  public static final int validateHandstampLoginParms(String tcpAddress,
      int tcpPort, String userId, String handstamp)
  {
    int rc = 0;

    if ((tcpAddress == null) || (tcpAddress.length() <= 0))
    {
      rc = DsmRC.DSM_RC_EMPTY_HOST;
    }
    else if (tcpPort == 0)
    {
      rc = DsmRC.DSM_RC_EMPTY_PORT;
    }
    else if ((userId == null) || (userId.length() <= 0))
    {
      rc = DsmRC.DSM_RC_EMPTY_ID;
    }
    else if ((handstamp == null) || (handstamp.length() <= 0))
    {
      rc = DsmRC.DSM_RC_EMPTY_HANDSTAMP;
    }

    return rc;
  }

  /**
   * returns the verb type from a verb object
   * 
   * @param verb
   *          the verb to be processed
   * @return the verb name
   */
  public static final String getVerbType(Verb verb)
  {
    return getVerbType(verb.getVerbCode());
  }

  /**
   * returns the verb type from a verb code
   * 
   * @param code
   *          the verb code
   * @return the verb name
   */
  public static final String getVerbType(int code)
  {
    final String method = "getVerbType";
    String type = "UNKNOWN VERB";
    final Class<ApiUtils> klass = ApiUtils.class;

    logger.entry(klass, method, "code: " + code);
    switch (code)
    {
      case VerbConst.VB_AuthResult:
        type = "VB_AuthResult";
        break;
      case VerbConst.VB_BeginTxn:
        type = "VB_BeginTxn";
        break;
      case VerbConst.VB_EndTxn:
        type = "VB_EndTxn";
        break;
      case VerbConst.VB_TimeQryResp:
        type = "VB_TimeQryResp";
        break;
      case VerbConst.VB_SignOnResp:
        type = "VB_SignOnResp";
        break;
      case VerbConst.VB_AdmCmdResp:
        type = "VB_AdmCmdResp";
        break;
      case VerbConst.VB_SignOnAuth:
        type = "VB_SignOnAuth";
        break;
      case VerbConst.VB_IdentifyResp:
        type = "VB_IdentifyResp";
        break;
      case VerbConst.VB_VerUpd:
        type = "VB_VerUpd";
        break;
      case VerbConst.VB_Ping:
        type = "VB_Ping";
        break;
    }
    logger.exit(klass, method, "type: " + type);

    return type;
  }

  /**
   * converts a byte array into a string of one byte unsigned integers, i.e.
   * <01.00.127> the number of bytes will be inserted at the beginning of the
   * string
   * 
   * @param buf
   *          the byte array that is in SAA format, i.e. (char buf[] = { (byte)
   *          0x00, (byte) 0xFF } );
   * @return the formatted data
   */
  public static String formatData(byte buf[])
  {
    StringBuffer buffer = new StringBuffer(Integer.toString(buf.length)
        + " bytes: ");

    for (int i = 0; i < buf.length; i++)
    {
      buffer.append(OneByteInt.getInt(buf[i]));
      buffer.append('.');
    }

    // return the string buffer
    return buffer.toString();
  }

  /**
   * converts native API RC to the DSMADMIN_* value
   * 
   * @param sessRC
   *          the native error code
   * @return DSMADMIN_* value
   */
  public static int convertSessionRC(int sessRC)
  {
    // convert these we know
    switch (sessRC)
    {
      case 0:
        return 0;
      case 202:
      case 208:
        return 30;
      case 203:
        return 212;
      case 209:
        return 40;
      case 210:
        return 39;
      case 211:
        return 34;
      case 214:
      case 354:
        return 35;
      case 216:
        return 38;
      case 217:
        return 215;
      case 218:
        return 41;
      case 219:
        return 43;
      case 220:
        return 42;
      case 221:
        return 216;
      case 222:
        return 222;
      case 223:
        return 225;
      case 224:
        return 226;
      case 306:
        return 35;
      case 353:
        return 36;
      case 356:
        return 37;
      case 362:
        return 33;
      case 382:
        return 217;
      case 559:
        return 44;
      case 560:
        return 45;
      case 561:
        return 46;
      case 562:
        return 47;
      default:
        // otherwise return unknown
        return 205;
    }
  }

  /**
   * converts old style RCs into new style RCs
   * 
   * @param srvRC
   *          the value returned by the server
   * @return the new api error
   */
  public static int convertRC(int srvRC)
  {
    final String method = "ConvertRc";
    int rc;

    logger.entry("DsmAdminAPI", method,
        new Object[] { "RC: " + srvRC });

    switch (srvRC)
    {
      case 0:
        rc = 0;
        break;

      case 201:
      case 215:
      case 367:
        rc = 4;
        break;

      case 202:
      case 208:
        rc = 30;
        break;

      case 203:
        rc = 212;
        break;

      case 209:
      case 376:
        rc = 40;
        break;

      case 210:
        rc = 39;
        break;

      case 211:
        rc = 34;
        break;

      case 214:
      case 306:
      case 354:
        rc = 35;
        break;

      case 216:
        rc = 38;
        break;

      case 223:
        rc = 225;
        break;

      case 224:
        rc = 226;
        break;

      // these map onto 1 through 30
      case 251:
      case 252:
      case 253:
      case 254:
      case 255:
      case 256:
      case 257:
      case 258:
      case 259:
      case 260:
      case 261:
      case 262:
      case 263:
      case 264:
      case 265:
      case 266:
      case 267:
      case 268:
      case 269:
      case 270:
      case 271:
      case 272:
      case 273:
      case 274:
      case 275:
      case 276:
      case 277:
      case 278:
      case 279:
      case 280:
        rc = srvRC - 250;
        break;

      case 316:
      case 366:
        rc = 6;
        break;

      case 317:
      case 365:
        rc = 7;
        break;

      case 318:
      case 352:
      case 364:
        rc = 5;
        break;

      case 329:
        rc = 8;
        break;

      case 330:
      case 363:
        rc = 20;
        break;

      case 353:
        rc = 36;
        break;

      case 356:
        rc = 37;
        break;

      case 362:
      case 372:
        rc = 9;
        break;

      default:
        rc = srvRC;
        break;
    }

    return rc;
  }

  /**
   * checks to see if the rc is for a timeout error, this has to check for the
   * old style rc not the new style
   * 
   * @param rc
   *          return code to test
   * @return rc converted if so, converted
   */
  public static final int checkTimeout(int rc)
  {
    int returnRC;

    // check for a timeout
    if (rc == RC.RC_CONN_TIMEDOUT)
    {
      logger.text("DsmAdminAPI", "checkTimeout", "translated rc "
          + rc + " to returned RC " + DsmRC.DSM_RC_CONNECTION_TIMEOUT);

      returnRC = DsmRC.DSM_RC_CONNECTION_TIMEOUT;
    }
    else
    {
      returnRC = rc;
    }

    return returnRC;
  }

  /**
   * If the command is not a select, then it is reduced to its first two
   * words.
   * 
   * @param command
   *          the cmd string to act on
   * @return The string to match against, based on the command.
   */
  public static String toCommandSubCommand(String command)
  {
    if (command.toLowerCase().startsWith("select"))
    {
      return command;
    }
    else
    {
      String parts[] = command.split("\\s+");
      return (parts.length > 1) ? parts[0] + " " + parts[1] : command;
    }
  }

  /**
   * @param commands
   *          the command strings to act on
   * @return An array of command strings
   * @see #toCommandSubCommand(String)
   */
  public static String[] toCommandSubCommand(String commands[])
  {
    String commandSubCommandOut[] = new String[commands.length];
    for (int i = 0; i < commands.length; i++)
    {
      commandSubCommandOut[i] = toCommandSubCommand(commands[i]);
    }
    return commandSubCommandOut;
  }

  /** SELECT_PATTERN is used for matching select statements */
  private static final Pattern SELECT_PATTERN = Pattern.compile(
      "(^\\([^)]+\\)\\s|^[^:]+:\\s+|^)(select)?", Pattern.CASE_INSENSITIVE);

  /**
   * It finds the Password keyword and mask the text String.
   * 
   * @param command
   *          text has the command string to apply the password mask function
   * @return String , the string replaced by the mask string.
   */
  public static String maskCmdPassword(String command)
  {
    String password = null;
    if (command != null)
    {
      Matcher selectMatch = SELECT_PATTERN.matcher(command);
      // only try this if it's not a select statement
      if (selectMatch.find() && selectMatch.group(2) == null)
      {
        Matcher maskMatch = Pattern.compile(
            "(^" + Pattern.quote(selectMatch.group(1))
                + "(?:upd|reg)\\w*\\s+[a|n]\\w*\\s+[^\\s]+\\s+)"
                + "[^=\\s]+([^$]*$)|(^"
                + Pattern.quote(selectMatch.group(1))
                + "\\w+\\s+ldapp\\w*\\s+)[^\\s]+([^$]*$)|(^"
                + Pattern.quote(selectMatch.group(1))
                + "\\w+\\s+sslkeyringpw\\w*\\s+)[^\\s]+([^$]*$)|(^.*\\sserverpa\\w*(?:=|\\s+))[^\\s]+([^$]*$)|(^.*\\spa\\w*(?:=|\\s+))[^\\s]+([^$]*$)",
            Pattern.CASE_INSENSITIVE).matcher(command);
        password = maskMatch.replaceFirst("$1$3$5$7$9" + PASSWORD_MASK_STRING + "$2$4$6$8$10");
      }
    }
    return (password != null ? password : command);
  }

  /**
   * Masks passwords in the command strings. <br>
   * See {@link #maskCmdPassword(String)}
   * 
   * 
   * @param commands
   *          is an array of text string
   * @return String[], The String is the command string replaced by mask String,
   *         and others.
   */
  public static String[] maskCmdPassword(String commands[])
  {
    String maskCmdPasswordOut[] = new String[commands.length];
    for (int i = 0; i < commands.length; i++)
    {
      maskCmdPasswordOut[i] = maskCmdPassword(commands[i]);
    }
    return maskCmdPasswordOut;
  }

  @Deprecated
  public static String dsmMaskCmdPassword(String command)
  {
    return maskCmdPassword(command);
  }

  public static final String PASSWORD_MASK_STRING = "?***?";
}
