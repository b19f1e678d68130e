package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.encryption.CipherConsts;
import com.syrerio.dsm.adminapi.session.verbs.FunctionBitMap;

import java.util.Date;

/**
 * This class contains all of the elements returned by the server as part of a successful identify sequence
 * 
 */
public class ServerInfo 
{
	private int    _protocolVer;         // Protocol Version
	private int     _charSet;            // Character Set
	private Date	_servDateTime;        // Server Date and Time
    private Date	_servGmtDateTime;	  // Server GMT Date and Time
	private String _servName;	          // Server Name
	private String _servPlatform;		  // Server Platform
	private int    _servVersion;  		  // Server Version
	private int    _servRelease;  		  // Server Release
	private int    _servLevel;	          // Server Level
	private int    _servSubLevel;		      // Server Sub-Level
	private int    _servAuthType;		  // Server authentication encryption type
	private int    _daysTillPassExp;	  // Days until password expires
    private String _totpUri;               // TOTP Setup Uri
    private String _handstamp;			  // Server handstamp
	private FunctionBitMap _funcMap;	  // Server function bit map

	public int getProtocolVer()
	{
		return _protocolVer;
	}
	
	public void setProtocolVer(int version)
	{
		this._protocolVer = version;
	}
	
	public int getCharSet()
	{
		return _charSet;
	}
	
	public void setCharSet(int charSet)
	{
		this._charSet = charSet;
	}
	
	public Date getServDateTime()
	{
		return _servDateTime;
	}
	
	public void setServDateTime(Date servDateTime)
	{
		this._servDateTime = servDateTime;
	}
	
    public Date getServGmtDateTime()
    {
        return _servGmtDateTime;
    }
    
    public void setServGmtDateTime(Date servGmtDateTime)
    {
        this._servGmtDateTime = servGmtDateTime;
    }

	public String getServName()
	{
		return _servName;
	}
	
	public void setServName(String servName)
	{
		this._servName = servName;
	}
	
	public String getServPlatform()
	{
		return _servPlatform;
	}
	
	public void setServPlatform(String platform)
	{
		this._servPlatform = platform;
	}
	
	public int getServVersion()
	{
		return _servVersion;
	}
	
	public void setServVersion(int version)
	{
		this._servVersion = version;
	}
	
	public int getServRelease()
	{
		return _servRelease;
	}
	
	public void setServRelease(int release)
	{
		this._servRelease = release;
	}
	
	public int getServLevel()
	{
		return _servLevel;
	}
	
	public void setServLevel(int level)
	{
		this._servLevel = level;
	}
	
	public int getServSubLevel()
	{
		return _servSubLevel;
	}
	
	public void setServSubLevel(int subLevel)
	{
		this._servSubLevel = subLevel;
	}
	
	public int getServAuthType()
	{
		return _servAuthType;
	}
	
	public void setServAuthType(int authType)
	{
		this._servAuthType = authType;
	}
	
	
	public int getDaysTillPassExp()
	{
		return _daysTillPassExp;
	}
	
	public void setDaysTillPassExp(int days)
	{
		this._daysTillPassExp = days;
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

    public boolean useAES()
    {
        boolean useAES;

        if (_servAuthType == CipherConsts.CRYPTO_AES_128)
        { 
            useAES = true;
        }
        else
        {
            useAES = false;
        }

        return useAES;
    }

	public FunctionBitMap getFuncMap()
	{
		return _funcMap;
	}
	
	public void setFuncMap(FunctionBitMap funcMap)
	{
		this._funcMap = funcMap;
	}
	
	/**
	 * A convenience method to easily test the server capabilities bitmap for a particular function
	 * 
	 * @param bit The bit position to test
	 * @return true if the bit is set, false otherwise
	 */
	public boolean testBit(short bit)
	{
		boolean isSet = false;
		
		// do we have a function map?
		if (_funcMap != null)
		{
			isSet = _funcMap.testBit(bit);
		}
		
		return isSet;
	}

	/**
	 * Return a string representation of this object.
	 * @return String 
	 */
	@Override
	public String toString()
	{
		byte[] funcMap = (_funcMap == null) ? new byte[0] : _funcMap.getBytes();

		StringBuffer sb = new StringBuffer("ServerInfo [");

		sb.append("_protocolVer=");
		sb.append(_protocolVer);
		sb.append(", ");

		sb.append("_charSet=");
		sb.append(_charSet);
		sb.append(", ");

		sb.append("_servDateTime=");
		sb.append(_servDateTime);
		sb.append(", ");

		sb.append("_servName=");
		sb.append(_servName);
		sb.append(", ");

		sb.append("_servPlatform=");
		sb.append(_servPlatform);
		sb.append(", ");

		sb.append("_servVersion=");
		sb.append(_servVersion);
		sb.append(", ");

		sb.append("_servRelease=");
		sb.append(_servRelease);
		sb.append(", ");

		sb.append("_servLevel=");
		sb.append(_servLevel);
		sb.append(", ");

		sb.append("_servSubLevel=");
		sb.append(_servSubLevel);
		sb.append(", ");
		
		sb.append("_servAuthType=");
		sb.append(_servAuthType);
		sb.append(", ");
		
		sb.append("_daysTillPassExp=");
		sb.append(_daysTillPassExp);
		sb.append(", ");
	
		// fix up the server function data so it displays nicely
		sb.append("\n            _funcMap= [");
		for (int i=0; i<funcMap.length; i++)
		{
			sb.append("["+i+"]='");
			if (funcMap[i] < 0)
				sb.append(256 + funcMap[i]);
			else
				sb.append(funcMap[i]);
			sb.append("', ");
		}
		sb.append("]");

		return sb.toString();
	}
}
