package com.syrerio.dsm.example;

import com.syrerio.dsm.adminapi.api.DsmAdminAPI;
import com.syrerio.dsm.adminapi.api.DsmExecuteBean;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.stub.SslTlsV2Provider;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A short example of the administrative API: signs on, runs one command
 * through execute(), prints the result bean and the authority level of
 * the administrator, and signs off.<br>
 * Usage: AdminApiExample [-ssl [-truststore file password | -fingerprint sha256]]
 *        host port admin password "command"<br>
 * </font>
 */
public class AdminApiExample
{
	public static void main(String[] args)
	{
		// The stand-in for IBM's JSSE protocol name SSL_TLSv2 (see stubs/)
		SslTlsV2Provider.install();

		DsmAdminAPI api = new DsmAdminAPI();
		boolean ssl = false;
		int i = 0;
		for (; i < args.length && args[i].startsWith("-"); i++) {
			if (args[i].equals("-ssl")) {
				ssl = true;
			}
			else if (args[i].equals("-truststore")) {
				api.setTrustStoreCreds(args[++i], args[++i]);
			}
			else if (args[i].equals("-fingerprint")) {
				api.setFingerprint(args[++i]);
			}
		}
		if (args.length - i < 5) {
			System.out.println("Usage: AdminApiExample [-ssl [-truststore file password | -fingerprint sha256]]"
					+ " host port admin password \"command\"");
			System.exit(1);
		}
		String host = args[i];
		int port = Integer.parseInt(args[i + 1]);

		int rc = ssl ? api.loginSSL(host, port, false, args[i + 2], args[i + 3])
				: api.login(host, port, args[i + 2], args[i + 3]);
		System.out.println("login rc = " + rc);
		if (rc != 0) {
			System.exit(rc);
		}
		System.out.println("server: " + api.getServerInfo());

		DsmExecuteBean exe = new DsmExecuteBean();
		exe.setCommands(new String[] { args[i + 4] });
		exe.setResultType(1);
		DsmResultBean result = api.execute(exe);
		System.out.println("result: " + result);
		System.out.println("authority: " + api.getAuthorityLevel());

		api.logoff();
		System.exit(result.getErrorCode());
	}
}
