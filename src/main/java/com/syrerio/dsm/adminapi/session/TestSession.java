package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.session.encryption.CipherConsts;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class TestSession implements RC, VerbConst, SessConst, GlobalConst,
										CipherConsts
{
	private int _port;
	private String _server;
	private String _node;
	private String _pwd;
	private String _cmd;
	
	public TestSession()
	{
		_port = 0;
		_server = "";
		_cmd = "";
		_node = "";
		_pwd = "";
	}
	
	public void init(String[] args)
	{
		// if there is no properties file, exit
		File propsFile = new File("test.properties");
		// check if the file exists
		if (!propsFile.exists())
		{
			System.out.println("error : could not open '"+propsFile.getName()+"'" +
							   " properties file for reading.");
			System.exit(0);
		}
		
		// put file entries into properties
		Properties props = new Properties();
        try(InputStream propsStream = new FileInputStream(propsFile)) 
        {
        	props.load(propsStream);
        }
        catch(FileNotFoundException fnfe) 
        {
        	System.out.println(fnfe.toString());
        	System.exit(0);
        }
        catch(IOException ioe)
        {
        	System.out.println(ioe.toString());
        	System.exit(0);
        }
        
		// check input params
        
        // if the input arguments are not given
        // or if one of the arguments are missing
		if (args == null || args.length < 3)
		{
			System.out.println("Usage:    java TestSession node_name password \"admin_command\"");
			System.exit(0);
		}
		
		_server = props.getProperty("server");
		_port = new Integer(props.getProperty("port")).intValue();
			
		_node = args[0];
		_pwd = args[1];
		_cmd = args[2];
	}
	
	public String getNode()
	{
		return _node;
	}
	
	public String getPwd()
	{
		return _pwd;
	}
	
	public String getServer()
	{
		return _server;
	}
	
	public String getCmd()
	{
		return _cmd;
	}
	
	public int getPort()
	{
		return _port;
	}	
	
	public static void main(String[] args)
	{
		// init test session object
		TestSession ts = new TestSession();
		ts.init(args);
		
		int rc = 0;	
	
		// init a new client session
		DsmSessionHandler sessHandler = new DsmSessionHandler(false);
		
		// try to open a connection
		System.out.println("TestSession : trying to open connection...");
		rc = sessHandler.openConnection(ts.getNode(), ts.getPwd(), ts.getServer(), ts.getPort(), 
									false/*sp auth*/);
		
		// check if the error was 353, if so, assume that the reason is a
		// failed authentication due to a expired password
		if (rc == 353)
		{
			System.out.println("error : authentication failed : password expired.");
			
			// ask user for new password
			System.out.print("please enter new password : ");
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String newPwd = null;
			try
			{
				newPwd = in.readLine();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			// try to update password
			System.out.println("TestSession : trying to update password...");
			rc = sessHandler.updatePassword(ts.getNode(), ts.getPwd(), newPwd, 
									ts.getServer(), ts.getPort());			
			if (rc != 0)
			{
				System.out.println("TestSession : failed to update pwd, rc = "+rc);
				sessHandler.closeConnection();
				return;
			}

			System.out.println("TestSession : password was updated successfully, rc = "+rc);
			ts._pwd = newPwd;
			
			// try to reopen connection
			System.out.println("TestSession : trying to reopen connection...");
			rc = sessHandler.openConnection(ts.getNode(), newPwd, ts.getServer(), ts.getPort(), 
					false/*sp auth*/);
		}		
		
		if (rc != 0)
		{
			System.out.println("TestSession : failed to (re)open connection, rc = "+rc);
			sessHandler.closeConnection();
			return;
		}

		System.out.println("TestSession : connection was (re)opened successfully, rc = "+rc);

		if (!sessHandler.isConnected())
		{
			System.out.println("TestSession : connection was lost, trying to reopen it...");
			
			// reopen connection
			rc = sessHandler.openConnection(ts.getNode(),
									ts.getPwd(), ts.getServer(), ts.getPort(), false);
			System.out.println("TestSession : connection reopened, rc = "+rc);
		}
		
		// success
		// execute command and get the object 
		// create string from result object
		
		if (rc == 0)
		{
			System.out.println("TestSession : trying to execute command..., rc = "+rc);
					
			try (final AdmResultStream rawResult = sessHandler.executeCommand(ts.getCmd(), true, true)) 
			{ 
				System.out.println("TestSession : command was executed successfully");

				System.out.println("TestSession : trying to create XML string..., rc = "+rc);		

				// create string from input stream 
				rawResult.getAsString();
				System.out.println("TestSession : XML string was created successfully, rc = "+rc);
			}
			catch (RcException rce)
			{
				System.out.println("TestSession : command failed, rc = "+rce.rc());
			}
			catch (java.io.IOException ioe)
			{
				System.out.println("TestSession : command failed: " + ioe);
			}
		}
		
		// close the session
		System.out.println("TestSession : closing connection, rc = "+rc);		
		sessHandler.closeConnection();
	}
}
