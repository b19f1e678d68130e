package com.syrerio.dsm.adminapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The password masking of commands, command/sub-command, the return-code conversions
 * and the login-parameter checks of {@link ApiUtils}.
 */
class ApiUtilsTest
{
	/** Each form the masking knows: the password alone is masked, the rest of the command kept. */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		// register/update node or admin: the word after the name, abbreviated verbs, any case
		"register node n1 secret contact=x          | register node n1 ?***? contact=x",
		"UPD ADMIN a1 secret                        | UPD ADMIN a1 ?***?",
		// routed to other servers: (server) and server: prefixes
		"(srv1) register node n1 secret             | (srv1) register node n1 ?***?",
		"srv1: update admin a1 secret               | srv1: update admin a1 ?***?",
		"set ldappassword secret                    | set ldappassword ?***?",
		"set sslkeyringpw secret update=yes         | set sslkeyringpw ?***? update=yes",
		"define server s1 serverpassword=secret hla=h | define server s1 serverpassword=?***? hla=h",
		// password= and a keyword pa... followed by its value
		"update server s1 password=secret hla=h     | update server s1 password=?***? hla=h",
		"define server s1 pass secret               | define server s1 pass ?***?" })
	void masksThePassword(String command, String masked)
	{
		assertEquals(masked, ApiUtils.maskCmdPassword(command));
	}

	/** Selects (also routed ones) and commands without a password are left as they are. */
	@ParameterizedTest
	@ValueSource(strings = {
		"select password from admins",
		"(srv1) SELECT password from nodes",
		"srv1: select password from nodes",
		"register node n1",
		"register license file=x",
		"query admin pa" })
	void leavesOtherCommandsAlone(String command)
	{
		assertEquals(command, ApiUtils.maskCmdPassword(command));
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"query node n1 f=d    | query node",
		"halt                 | halt",
		"Select * from nodes  | Select * from nodes" })
	void reducesToCommandAndSubCommandUnlessSelect(String command, String expected)
	{
		assertEquals(expected, ApiUtils.toCommandSubCommand(command));
	}

	/**
	 * convertRC maps server codes (251-280 onto 1-30) and passes unknown ones through;
	 * convertSessionRC maps session codes and gives 205 for unknown ones.
	 */
	@ParameterizedTest
	@CsvSource({
		// code, convertRC, convertSessionRC
		"0,   0,   0",
		"208, 30,  30",
		"306, 35,  35",
		"362, 9,   33",
		"217, 217, 215",
		"222, 222, 222",
		"382, 382, 217",
		"250, 250, 205",
		"251, 1,   205",
		"280, 30,  205",
		"281, 281, 205",
		"376, 40,  205",
		"372, 9,   205",
		"562, 562, 47" })
	void convertsReturnCodes(int code, int rc, int sessionRc)
	{
		assertEquals(rc, ApiUtils.convertRC(code));
		assertEquals(sessionRc, ApiUtils.convertSessionRC(code));
	}

	/** Only the old-style timeout code 203 is translated. */
	@ParameterizedTest
	@CsvSource({ "203, 212", "0, 0", "212, 212", "251, 251" })
	void checkTimeoutTranslatesOnlyTheTimeout(int code, int expected)
	{
		assertEquals(expected, ApiUtils.checkTimeout(code));
	}

	/** The first missing value decides, in the order address, port, user, password/handstamp. */
	@ParameterizedTest
	@CsvSource({
		// address, port, user, password or handstamp, login rc, handstamp login rc
		",          1500, admin, pw, 200, 200",
		"'',        0,    '',    '', 200, 200",
		"127.0.0.1, 0,    ,      ,   201, 201",
		"127.0.0.1, 1500, '',    pw, 202, 202",
		"127.0.0.1, 1500, admin, ,   203, 218",
		"127.0.0.1, 1500, admin, '', 203, 218",
		"127.0.0.1, -1,   admin, pw, 0,   0",
		"127.0.0.1, 1500, admin, pw, 0,   0" })
	void checksTheLoginParameters(String address, int port, String user, String secret, int loginRc, int handstampRc)
	{
		assertEquals(loginRc, ApiUtils.validateLoginParms(address, port, user, secret));
		assertEquals(handstampRc, ApiUtils.validateHandstampLoginParms(address, port, user, secret));
	}
}
