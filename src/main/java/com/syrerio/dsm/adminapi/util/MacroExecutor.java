/*
 * Runs a sequence of command strings one at a time through a session handler, with each result
 * stream returned as an iterator element. Each command is told whether more commands follow. close
 * sends ROLLBACK unless the last command has already run.
 */
package com.syrerio.dsm.adminapi.util;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.DsmSessionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Executes a macro.
 */
public class MacroExecutor implements Iterator<AdmResultStream>
{
	private static final APILogger logger = APILogger.getLogger( APILogGroups.API_UTIL );

	/**
	 * Set once the last command has run or close has finished; close sends ROLLBACK only while it
	 * is false.
	 */
	boolean _done = false;
	Iterator<String> _cmdIt;
	DsmSessionHandler _handler;
	boolean _confirm;

	public MacroExecutor( Iterator<String> cmdIt, DsmSessionHandler handler, boolean confirm )
	{
		_cmdIt = cmdIt;
		_handler = handler;
		_confirm = confirm;
	}

	@Override
	public AdmResultStream next()
	{
		if ( !hasNext() )
			throw new NoSuchElementException();

		// hasNext is checked after taking the command, so it reports whether further commands
		// follow: with two commands, the first runs with more=true and the second with more=false.
		AdmResultStream resp = execute( _cmdIt.next(), hasNext() );

		if ( !hasNext() )
			_done = true;

		return resp;
	}

	@Override
	public boolean hasNext()
	{
		return _cmdIt.hasNext();
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Rolls back the macro if it has not finished.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException
	{
		if ( !_done )
		{
			try
			{
				InputStream is = _handler.executeCommand( "ROLLBACK", true, false );
				is.close();
			}
			finally
			{
				// Set in finally so a failing rollback is not sent again on a second close.
				_done = true;
			}
		}
	}

	private AdmResultStream execute( String command, boolean more )
	{
		if ( logger.isLogging() )
			logger.text( this, "execute", "Executing command: " + ApiUtils.maskCmdPassword( command ) + " (more=" + more + ", confirm=" + _confirm + ")" );
		return _handler.executeCommand( command, !more, _confirm );
	}
}
