package com.syrerio.dsm.adminapi.util;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Option file reader class
 */
public class Options
{
	private static final APILogger logger = APILogger.getLogger( APILogGroups.API_UTIL );

	private static HashMap<String, String> _opts = null;

	private static final String OPTFILE_NAME = "dsmapi.properties";

	/**
	 * Creates an option reader
	 */
	public Options( String path )
	{
		if ( _opts == null )
		{
			_opts = new HashMap<String, String>();
			ReadOptionFile( path + File.separator + OPTFILE_NAME );
		}
	}

	/**
	 * Reads an individual option from the option file
	 * 
	 * @param optionName
	 *            Name of the option to read
	 * @return The value of the requested option, or null if the option was not found in the option file
	 */
	public static String getOption( String optionName )
	{
		String value = null;

		if ( _opts == null )
			return null;

		value = _opts.get( optionName );

		return value;
	}

	/**
	 * Reads the options from an option file and puts them into a HashMap of option/value pairs.
	 */
	private void ReadOptionFile( String optFile )
	{
		File opt = new File( optFile );
		if ( !opt.exists() )
			return;

		try ( BufferedReader in = new BufferedReader( new FileReader( opt ) ) )
		{
			String line = in.readLine();
			while ( line != null )
			{
				int idx = line.indexOf( "=" );
				if ( idx > -1 )
				{
					String name = line.substring( 0, idx );
					String value = line.substring( idx + 1 );

					_opts.put( name, value );
				}
				line = in.readLine();
			}
		}
		catch ( IOException e )
		{
			logger.logException( "Options", "ReadOptionFile", e );
		}
	}
}
