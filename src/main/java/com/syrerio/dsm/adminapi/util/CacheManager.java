package com.syrerio.dsm.adminapi.util;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.DsmSessionHandler;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.session.ServerInfo;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.InputSource;

/**
 * This class takes care of getting the command file from the server and
 * maintaining the cache.
 * 
 */

public class CacheManager implements RC
{
  private static final APILogger logger = APILogger
      .getLogger(APILogGroups.API_CACHE);

  private static final String GET_CMD_FILE = "getfile dsmcmd.xml";
  private static final String CSH_MGT_FILENAME = "cache_mgt";
  private static final String CACHE_DIRECTORY_NAME = "CmdFileCache";
  private static final int CACHE_NEVER_CLEARED = -5;
  private static final int EXPIRE_DAYS_DEFAULT = 120;
  private static final String USE_CACHE = "use.cache";
  private String _path = ".";
  private int _expireDays = -1;
  private boolean _useCache;

  private static final String _platforms[][] = { { "AIX", "aix" },
      { "HP", "hp" }, { "LINUX", "linux" }, { "WINDOWS", "windows" },
      { "WIN", "windows" }, { "PASE", "pase" }, { "SOLARIS", "sun" },
      { "SUN", "sun" }, { "MVS", "mvs" }, { "VM", "mvs" } };

  /**
   * The constructor for our CacheManager
   * 
   * @param path
   *          The path where we keep our cache
   */
  public CacheManager(String path)
  {
    final String method = "CacheManager";

    _path = path + File.separator + CACHE_DIRECTORY_NAME;
    _expireDays = EXPIRE_DAYS_DEFAULT;

    logger.text(this, method, "cache _path: " + _path);
    if (path != null)
    {
      File cPath = new File(_path);
      if (cPath.exists() == false)
      {
        logger.text(this, method, "The cache path is " + path
            + "does not exist, attempting to create.");
        if (cPath.mkdirs() == false)
        {
          logger.text(this, method, "The cache path is " + path
              + "does not exist, attempting to create.");
        }
      }
      new Options(path);
      String opt = Options.getOption(USE_CACHE);
      if (opt != null
          && (opt.equalsIgnoreCase("no") || opt.equalsIgnoreCase("false")))
      {
        logger.text(this, method, "Cache manager is disabled by option.");
        _useCache = false;
      }
      else
      {
        _useCache = true;
      }
      ExpireCache();
    }
  }

  /**
   * @return the path the cache directory lives in
   */
  public String getPath()
  {
    return _path.substring(0, _path.indexOf(CACHE_DIRECTORY_NAME) - 1);
  }

  /**
   * This method besides defining our caching policy also determines the
   * interaction between cache and client
   * 
   * @param sess
   *          this session was the one that was passed to the API that points to
   *          the server we are connected to
   * @return the command file as an InputSource, which is how the parser wants
   *         it
   */
  public synchronized InputSource getCommandDocument(DsmSessionHandler sess)
  {
    InputSource retSource = null;
    String doc = getCommandDocumentStr(sess);
    if (doc != null)
    {
      retSource = new InputSource(new CharArrayReader(doc.toCharArray()));
    }
    return retSource;
  }

  /**
   * This method retrives the command information from the server but returns
   * the doc as a string. This makes it easier for us to pass this around and
   * avoids stream reset issues.
   * 
   */
  public synchronized String getCommandDocumentStr(DsmSessionHandler sess)
  {
    final String method = "getCommandDocumentStr";
    String cmdDoc = null;
    int rc;

    StringBuffer filename = new StringBuffer(_path);
    ServerInfo info = sess.getServerInfo();
    filename.append(File.separator);
    String platformTemp = GetPlatformString(info.getServPlatform().trim());

    // If it returns the empty string (because it isn't found in the
    // array above) then use a common name.
    if (platformTemp.equals(""))
    {
      platformTemp = "unknown";
    }

    // Build a file name based on server info.
    filename.append(platformTemp);
    filename.append('_');
    filename.append(info.getServVersion());
    filename.append('_');
    filename.append(info.getServRelease());
    filename.append('_');
    filename.append(info.getServLevel());
    filename.append('_');
    filename.append(info.getServSubLevel());
    filename.append(".xml");

    File cacheFile = new File(filename.toString());
    logger.text(this, method,
        "Command file name is " + filename.toString());

    // If we have the file already we are done
    if (cacheFile.exists() && _useCache)
    {
      logger.text(this, method,
          "Cache file does exist.  Attempting to read the file.");
      try
      {
        try (BufferedReader cmdDocReader = new BufferedReader(new FileReader(
            cacheFile)))
        {
          StringBuffer docBuffer = new StringBuffer();
          int docBuff = cmdDocReader.read();
          while (docBuff != -1)
          {
            docBuffer.append((char) docBuff);
            docBuff = cmdDocReader.read();
          }
          logger.text(this, method, "Finished reading the file.");
          cmdDoc = docBuffer.toString();
        }
      }
      catch (Exception ex)
      {
        logger.logException(this, method, ex);
        // fall back to getting it from the server
        cmdDoc = null;
      }
    }

    // If we do not have it, get the file from the server.
    if (cmdDoc == null)
    {
      logger.text(this, method, "Attempting to obtain file from server");

      try (AdmResultStream result = sess.executeCommand(GET_CMD_FILE, true,
          false))
      {
        cmdDoc = result.getAsString();

        rc = result.getResultCode();
        logger.text(this, method, "Command rc: " + rc);

        String msg = (cmdDoc != null ? "Got good " : "Got no ")
            + "results from the server";
        logger.text(this, method, msg);
        if (cmdDoc != null && _useCache)
        {
          try (FileWriter fStream = new FileWriter(cacheFile);)
          {
            logger.text(this, method, "Saving file to the cache.");
            fStream.write(cmdDoc.toCharArray());
            fStream.flush();
          }
          catch (Throwable t)
          {
            // Don't really want the cache to effect anything else.
            logger.logException(this, method, (Exception) t);
          }
        }
      }
      catch (RcException rcEx)
      {
        rc = rcEx.rc();
        logger.text(this, method, "Response code from the server was rc = " + rc);
      }
      catch (IOException ioEx)
      {
        logger.text(this, method, "IOException reading XML from server "
            + ioEx);
      }
    }

    String msg = "Command document string is "
        + ((cmdDoc == null) ? "*NULL*" : "not null");
    logger.exit(this, method, msg);

    return cmdDoc;
  }

  /**
   * This is the public access point to let us "clear" out the cache manager.
   * We use a file to store the information as to when the cache was cleared. If
   * we haven't hit the expire date, then we'll not bother doing anything.
   * Otherwise we will erase the cache manager file as well as the cache itself.
   */
  public void clearCmdFileCache()
  {

    final String method = "clearCmdFileCache";
    Calendar now = Calendar.getInstance();
    CacheManager.CMProps cmp = new CacheManager.CMProps();
    ReadMgtFile(cmp);

    // if we have already cleared, then we need to see if it has been long
    // enough
    if (cmp.clearDay != CACHE_NEVER_CLEARED && cmp.clearDay != -1)
    {

      logger.text(this, method,
          "Last cache flush was " + cmp.clearDay);

      // see if it has been long enough
      now.add(Calendar.DAY_OF_MONTH, -_expireDays);

      if (dayNumber(now) < cmp.clearDay)
      {

        logger.exit(this, method,
            "Cache was not cleared. It has not been long enough since the last flush.");
        return;
      }
    }

    // we are ready to clear the cache
    File path = new File(_path);

    // make sure it is a directory
    if (!path.isDirectory())
    {

      logger.exit(this, method,
          "Cache path was not a directory; path is " + path);
      return;
    }

    // clear the directory of files
    logger.text(this, method, "Starting to clear the cache. ");

    File[] flist = path.listFiles();
    for (int i = 0; i < flist.length; i++)
    {

      flist[i].delete();
    }

    logger.text(this, method,
        "Done. Updating the cache management file with today's date.");

    // update the clear information
    now = Calendar.getInstance();
    cmp.clearDay = dayNumber(now);
    WriteMgtFile(cmp);
  }

  /**
   * @return the day of the given calendar counted from 1970-01-01, which,
   *         unlike the day of the year, keeps its order across the year's end
   */
  private static int dayNumber(Calendar cal)
  {
    return (int) cal.toInstant().atZone(cal.getTimeZone().toZoneId())
        .toLocalDate().toEpochDay();
  }

  /* inner class to hold cache management file data (days as dayNumber gives them) */
  private class CMProps
  {
    private int expDay;
    private int clearDay;
  }

  /**
   * This is the private method that clears the cache manager of old data
   */
  private void ExpireCache()
  {
    final String method = "ExpireCache";
    Calendar now = Calendar.getInstance();
    CacheManager.CMProps cmp = new CacheManager.CMProps();

    // we have no options for expiration, so we won't even get started
    if (_expireDays == -1)
    {
      logger.exit(
          this,
          method,
          "We have no expiration timeframe.  We will not flush the cache.");
      return;
    }

    // check if there is a file specifying the last time for expiration
    String expFileName = _path + File.separator
        + CSH_MGT_FILENAME;

    File expFile = new File(expFileName);
    if (!expFile.exists())
    {
      // we will need to create that file after deciding whether we should
      logger.text(this, method,
          "Cache Management file does not exist. Looking at options.");

      // look at what the cache directory holds
      File path = new File(_path);
      File[] flist = path.listFiles();
      logger.text(this, method, "_path : " + _path);
      if (flist != null)
      {
        logger.text(this, method, "flist : " + flist.length);
      }
      else
      {
        logger.text(this, method,
            "flist is null, which indicates path is not a dir ");
      }

      // an empty cache gets a fresh management file
      if (flist == null || flist.length == 0)
      {
        logger.text(this, method,
            "Cache path is empty, creating management file.");

        // create the file
        cmp.expDay = dayNumber(now);
        cmp.clearDay = CACHE_NEVER_CLEARED;
        WriteMgtFile(cmp);
      }

      logger.exit(this, method,
          "Expiration is running or not necessary at this time.");
      return;
    }

    // otherwise get the day we last expired
    cmp.expDay = -1;
    cmp.clearDay = -1;
    ReadMgtFile(cmp);

    // if we expired today then we need to return
    if (cmp.expDay >= dayNumber(now))
    {
      logger.exit(this, method, "Expiration has already ran today.");
      return;
    }

    // our last expiration was not today. get rid of the old mgt file
    logger.text(this, method, "Removing cache management file.");

    expFile.delete();

    // we are ready to do the expiration, get the files
    File path = new File(_path);

    // make sure it is a directory
    if (!path.isDirectory())
    {
      logger.exit(this, method,
          "Cache path was not a directory; path is " + path);
      return;
    }
    File[] flist = path.listFiles();

    // let us do some expiration
    logger.text(this, method, "Starting Expiration of files in the cache.");
    Calendar fCal = Calendar.getInstance();
    for (int i = 0; i < flist.length; i++)
    {
      // if it is time to expire, then lets do so.
      fCal.setTime(new Date(flist[i].lastModified()));
      fCal.add(Calendar.DAY_OF_MONTH, _expireDays);

      // if fCal has a time earlier than now, then we expire
      if (fCal.before(now))
      {
        logger.text(this, method,
            "Removing " + flist[i].toString() + " from the cache");
        flist[i].delete();
      }
    }

    // ok we are done with the expiration
    logger.text(this, method, "Done.  Writing cache management file.");

    // update the expire day and write
    cmp.expDay = dayNumber(now);
    WriteMgtFile(cmp);
  }

  /**
   * This method reads the last expiration date and clear dates from file into
   * the given cache manager properties.
   **/
  private void ReadMgtFile(CacheManager.CMProps props)
  {
    final String method = "ReadMgtFile";
    String expFileName = _path + File.separator
        + CSH_MGT_FILENAME;

    props.expDay = -1;
    props.clearDay = -1;

    logger.text(this, method,
        "Attempting to extract information from the cache management file "
            + expFileName);

    // create an input stream to get the info
    try (FileInputStream iStream = new FileInputStream(expFileName);
        ObjectInputStream objIStream = new ObjectInputStream(iStream);)
    {
      props.expDay = objIStream.readInt();
      props.clearDay = objIStream.readInt();
    }
    catch (Exception ex)
    {
      logger.logException(this, method, ex);
      logger.exit(this, method, "Unable to read cache management file.");
      return;
    }

    logger.exit(this, method,
        "Done. expDay is " + props.expDay + " clearDay is " + props.clearDay);
  }

  /**
   * This method writes the output of the cache manager properties to a file.
   * 
   * @param props
   *          the last expiration day and the day the cache was last cleared
   */
  private void WriteMgtFile(CacheManager.CMProps props)
  {
    final String method = "WriteMgtFile";
    String expFileName = _path + File.separator
        + CSH_MGT_FILENAME;
    logger.text(this, method,
        "Attempting to write information from the cache management file "
            + expFileName);

    try (FileOutputStream oStream = new FileOutputStream(expFileName);
        ObjectOutputStream objOStream = new ObjectOutputStream(oStream);)
    {
      objOStream.writeInt(props.expDay);
      objOStream.writeInt(props.clearDay);
      objOStream.flush();
    }
    catch (Exception ex)
    {
      logger.logException(this, method, ex);
    }
  }

  /**
   * This method takes the platform string returned by the server and makes it
   * match a string that we use on our end. This allows us to build a name to
   * append to the file.
   * 
   * @param serverPlatform
   *          The platform name to be translated
   * @return The translated string.
   */
  private String GetPlatformString(String serverPlatform)
  {
    String platform = null;
    final String method = "GetPlatformString";
    String actualPlatform = serverPlatform.trim().toUpperCase(Locale.ENGLISH);

    logger.entry(this, method,
        "Platform: <" + actualPlatform + ">");

    for (int i = 0; i < _platforms.length && platform == null; i++)
    {
      String abbrev = _platforms[i][0];
      if (actualPlatform.indexOf(abbrev) != -1)
      {
        platform = _platforms[i][1];
      }
    }
    return platform == null ? "" : platform;
  }
}
