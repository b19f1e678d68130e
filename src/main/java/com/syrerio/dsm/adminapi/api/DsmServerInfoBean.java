package com.syrerio.dsm.adminapi.api;

import com.syrerio.dsm.adminapi.logging.AJLogger;
import com.syrerio.dsm.adminapi.session.ServerInfo;
import com.syrerio.dsm.adminapi.session.SessConst;

import java.io.Serializable;
import java.util.Date;

public class DsmServerInfoBean implements Serializable
{
	static final long serialVersionUID = 11000L;
	public static final int VERSION = 1;
	private int _rc; //	sts/rcs specific for this "command".  Server info not assumed here.
	private String _serverName; // server name
	private String _platform; // platform.
	private Date _servDateTime; // server date and time
	private Date _servGmtDateTime; // server GMT date and time
	private int _version; // server version
	private int _release; // server release
	private int _level; // server level
	private int _sublevel; // server sublevel
	
	private boolean _stgAgent; // Storage Agent IFF true.else the server is an Enterprise server
	private boolean _express; // Express TSM Server IFF true.else the server is an Enterprise server
	private int _daysTillPassExp; // number of days till the password expires.
	private String _totpUri; // the totp uri.
	private String _handstamp; // the handstamp.
	
	
	public DsmServerInfoBean()
	{
		_rc = 0;
		_serverName = null;
		_platform = null;
		_version = 0;
		_release = 0;
		_level = 0;
		_sublevel = 0;
		_express = false;
		_daysTillPassExp = 0;
		_totpUri = "";
		_handstamp = "";
	}
public DsmServerInfoBean(ServerInfo servinfo)
{
	_rc = 0;
	_serverName = servinfo.getServName();
	_platform = servinfo.getServPlatform();
	_version = servinfo.getServVersion();
	_release = servinfo.getServRelease();
	_level = servinfo.getServLevel();
	_sublevel = servinfo.getServSubLevel();
	_express = servinfo.testBit(SessConst.MAP_SERVER_EXPRESS);
	_stgAgent = !servinfo.testBit(SessConst.MAP_SERVER_DB_SERVER);
	_servDateTime = servinfo.getServDateTime();
	_servGmtDateTime = servinfo.getServGmtDateTime();
	_daysTillPassExp = servinfo.getDaysTillPassExp();
	_totpUri = servinfo.getTotpUri();
	_handstamp = servinfo.getHandstamp();
}

	public DsmServerInfoBean(int rc, String servName, String servPlatform, Date servDateTime,Date servGmtDateTime,
							 int version, int release, int level, int sublevel, boolean express,
							 boolean stgAgent, int daysTillPassWordExpire , String totpUri , String handstamp)
	{
		_rc = rc;
		_serverName = servName;
		_platform = servPlatform;
		_servDateTime = servDateTime;
		_servGmtDateTime = servGmtDateTime;
		_version = version;
		_release = release;
		_level = level;
		_sublevel = sublevel;
		_express = express;
		_stgAgent = stgAgent;
		
		_daysTillPassExp = daysTillPassWordExpire;
		_totpUri = totpUri;
		_handstamp = handstamp;
	}

	public int getErrorCode() { return _rc; }
	public void setErrorCode(int rc) { _rc = rc; }
	
	public String getServerName() { return _serverName; }
	public void setServerName(String servname) { _serverName = servname; }
	
	public String getPlatform() { return _platform; }
	public void setPlatform(String platform) { _platform = platform; }
	
	/**
	 * return server's date & time
	 */
	public Date getServDateTime() { return _servDateTime; }
	/** see gets */
	public void setServDateTime(Date servDateTime) { _servDateTime = servDateTime; }
	 
	/** return server's GMT date & time
	 */
	public Date getServGmtDateTime() { return _servGmtDateTime; }
	/** see gets */
	public void setServGmtDateTime(Date servGmtDateTime) { _servGmtDateTime = servGmtDateTime; }

	
	/** server version */
	public int getVersion() { return _version; }
	/** see gets */
	public void setVersion(int version) { _version = version; }
	
	/** server release */
	public int getRelease() { return _release; }
	/** see gets */
	public void setRelease(int release) { _release = release; }
	
	/** server level */
	public int getLevel() { return _level; }
	/** see gets */
	public void setLevel(int level) { _level = level; }
	
	/** server sub-level */
	public int getSublevel() { return _sublevel; }
	/** see gets */
	public void setSublevel(int sublevel) { _sublevel = sublevel; }
    
    /**
     * Indicates if the server is a Storage Agent
     * @return true indicates a Storage Agent, false indicates an Enterprise server.
     */
	@AJLogger.AJWriteXML
    public boolean isStorageAgent()
    {
        return _stgAgent;
    }

    public void setStorageAgent(boolean stgAgent)
    {
        _stgAgent = stgAgent;
    }
    
    /**
     * Indicates if the server is an 'express server'
     * @return true indicates the server is an express server, false indicates an Enterprise server.
     */
	@AJLogger.AJWriteXML
    public boolean isExpress()
    {
        return _express;
    }    

    public void setExpress(boolean isExpress)
    {
        _express = isExpress;
    }

	

	public  int getDaysTillPassExp()
	{
		return _daysTillPassExp;
	}

	public  void setDaysTillPassExp(int daysTillPasswordExpired)
	{
		_daysTillPassExp = daysTillPasswordExpired;
	}



	public String getTotpUri()
	{
		return _totpUri;
	}
	
	public void setTotpUri(String totpUri)
	{
		this._totpUri = totpUri;
	}


	public String getHandstamp()
	{
		return _handstamp;
	}

	public void setHandstamp(String handstamp) 
	{
		this._handstamp = handstamp;
	}


	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer("DsmServerInfoBean[");
		sb.append("rc=");
		sb.append(_rc);
		sb.append(",serverName=");
		sb.append(_serverName);
		sb.append(",platform=");
		sb.append(_platform);
		if(_servGmtDateTime != null)
		{
			sb.append(",servDateTime=");
			sb.append(_servDateTime);
			sb.append(",servGmtDateTime=");
			sb.append(_servGmtDateTime.toString());
		}
		sb.append(",version=");
		sb.append(_version);
		sb.append(",release=");
		sb.append(_release);
		sb.append(",level=");
		sb.append(_level);
		sb.append(",subLevel=");
		sb.append(_sublevel);

		

		sb.append(",daysTillPasswordExpire=");
		sb.append(_daysTillPassExp);

		
		if(_express)
			sb.append(",Express server");
		else
			sb.append(",Enterprise server");
		if(_stgAgent)
			sb.append(",Storage Agent");
		else
			sb.append(",Enterprise server");	
		
		

		sb.append("]");
		return sb.toString();
	}


	
}
