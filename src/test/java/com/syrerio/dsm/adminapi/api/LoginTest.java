package com.syrerio.dsm.adminapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.StubServerFixture;
import com.syrerio.dsm.stub.StubServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Signing on over TCP (protocol v1, the AES challenge) through DsmAdminAPI against the
 * server stand-in: sign-on and off, rejected sign-ons, password change, identify,
 * server info and ping, clone. The empty-argument codes are ApiUtilsTest's.
 */
class LoginTest
extends StubServerFixture
{

	@Test
	void loginTrustedReloginAndLogoff()
	{
		DsmAdminAPI api = new DsmAdminAPI();
		assertEquals(0, api.login(HOST, _server.getTcpPort(), "admin", "admin123"));
		assertEquals(1, api.getAuthorityLevel().getAuthLevel());
		api.logoff();
		// Once logged off there is no session left, and ping returns 211.
		assertEquals(211, api.pingServer());

		assertEquals(0, api.loginTrusted(HOST, _server.getTcpPort(), "poladmin", "policy123"));
		api.logoff();
		// Relogin reuses the credentials of the last trusted sign-on, poladmin, as the authority
		// level 2 below shows.
		assertEquals(0, api.reloginTrusted());
		assertEquals(0, api.pingServer());
		assertEquals(2, api.getAuthorityLevel().getAuthLevel());
		api.logoff();
	}

	@ParameterizedTest(name = "{0}/{1} -> {2}")
	@CsvSource({ "admin, wrong, 35", "nobody, admin123, 35", "lockadmin, locked123, 33", "expadmin, expired123, 36" })
	void rejectedSignOn(String admin, String password, int rc)
	{
		// An unknown admin ("nobody") gets 35, the same code as a wrong password.
		assertEquals(rc, new DsmAdminAPI().login(HOST, _server.getTcpPort(), admin, password));
	}

	@Test
	void protocolV2OnPlainTcpPort() throws Exception
	{
		StubServer v2 = StubServerFixture.start("tcp.protocol.v2", "yes");
		try {
			assertEquals(217, new DsmAdminAPI().login(HOST, v2.getTcpPort(), "admin", "admin123"));
		}
		finally {
			v2.stop();
		}
	}

	@Test
	void logonAndUpdatePassword() throws Exception
	{
		StubServer server = StubServerFixture.start();
		try {
			int port = server.getTcpPort();
			DsmAdminAPI api = new DsmAdminAPI();
			assertEquals(0, api.logonAndUpdatePassword(HOST, port, "poladmin", "policy123", "newpol456"));
			// The session stays open after the change, so ping succeeds.
			assertEquals(0, api.pingServer());
			assertEquals(35, new DsmAdminAPI().login(HOST, port, "poladmin", "policy123"));
			assertEquals(0, new DsmAdminAPI().login(HOST, port, "poladmin", "newpol456"));

			// an expired password is changed by the password update session
			assertEquals(0, new DsmAdminAPI().logonAndUpdatePasswordTrusted(HOST, port, "expadmin", "expired123", "newexp456"));
			assertEquals(35, new DsmAdminAPI().login(HOST, port, "expadmin", "expired123"));
			assertEquals(0, new DsmAdminAPI().login(HOST, port, "expadmin", "newexp456"));
			// An empty new password is refused with 204.
			assertEquals(204, new DsmAdminAPI().logonAndUpdatePassword(HOST, port, "admin", "admin123", ""));
		}
		finally {
			server.stop();
		}
	}

	@Test
	void identifyWithoutSignOn()
	{
		DsmAdminAPI api = new DsmAdminAPI();
		assertEquals(0, api.startIdentify(HOST, _server.getTcpPort()));
		DsmServerInfoBean info = api.getIdentifyInfo();
		assertEquals("STUBSERVER", info.getServerName());
		assertEquals(8, info.getVersion());
		assertEquals(20, info.getLevel());
		api.endIdentify();
		assertNull(api.getIdentifyInfo());
	}

	@Test
	void serverInfoAndPing()
	{
		DsmAdminAPI api = new DsmAdminAPI();
		// Before any sign-on there is no server info.
		assertNull(api.getServerInfo());
		assertEquals(0, api.login(HOST, _server.getTcpPort(), "admin", "admin123"));
		DsmServerInfoBean info = api.getServerInfo();
		assertEquals("STUBSERVER", info.getServerName());
		assertFalse(info.isStorageAgent());
		// The server's GMT time has to be within one minute of the local clock.
		assertTrue(Math.abs(info.getServGmtDateTime().getTime() - System.currentTimeMillis()) < 60000);
		assertEquals(0, api.pingServer());
		api.logoff();
	}

	@Test
	void cloneSignsOnWithSavedCredentials() throws Exception
	{
		DsmAdminAPI api = new DsmAdminAPI();
		// An instance that has not signed on cannot be cloned.
		assertThrows(CloneNotSupportedException.class, api::clone);
		assertEquals(0, api.login(HOST, _server.getTcpPort(), "poladmin", "policy123"));
		DsmAdminAPI copy = (DsmAdminAPI) api.clone();
		assertNotSame(api, copy);
		api.logoff();
		// The copy keeps working after the original logs off, so it holds a session of its own.
		assertEquals(0, copy.pingServer());
		assertEquals(2, copy.getAuthorityLevel().getAuthLevel());
		assertNotNull(copy.getServerInfo());
		copy.logoff();
	}
}
