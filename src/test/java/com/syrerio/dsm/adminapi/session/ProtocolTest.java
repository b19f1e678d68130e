/*
 * Exercises the client side of the wire protocol over real loopback sockets. Verbs are built with
 * Verb and turned into bytes by getVerb(true); a peer socket sends those bytes, and Session or
 * AdmResponseStream reads them back. Further cases check that TcpComm and SSLComm receive keep
 * reading until a whole block has arrived, and that AuthenticationHandler and AesCipher agree on
 * each step of the AES challenge. The fields hold the sockets a case opens, and close shuts
 * whichever of them are set after every case.
 */
package com.syrerio.dsm.adminapi.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.security.tools.CertAndKeyGen;
import com.ibm.security.x509.X500Name;
import com.syrerio.dsm.adminapi.session.datatypes.DataType;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.TwoByteInt;
import com.syrerio.dsm.adminapi.session.datatypes.VChar;
import com.syrerio.dsm.adminapi.session.datatypes.VDate;
import com.syrerio.dsm.adminapi.session.encryption.AesCipher;
import com.syrerio.dsm.adminapi.session.encryption.CipherConsts;
import com.syrerio.dsm.adminapi.session.verbs.FunctionBitMap;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmdResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthenticateResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.session.verbs.VerbHeader;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentifyResp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.digest.DigestUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The wire protocol as the client reads it: verbs written by getVerb(true) and read by
 * Session over a loopback connection, the admin response stream, the AES challenge.
 */
class ProtocolTest implements VerbConst
{
	private ServerSocket _listener;
	private Socket _peer;
	private Session _session;

	@AfterEach
	void close() throws IOException
	{
		// Each resource is closed only if the case created it; for example, the TCP and SSL
		// receive cases never set _session.
		if (_session != null)
			_session.closeConnection();
		if (_peer != null)
			_peer.close();
		if (_listener != null)
			_listener.close();
	}

	/* A client Session connected to a loopback peer that has written the given bytes. */
	private Session feed(byte[]... wire) throws IOException
	{
		// Port 0 picks a free port. The backlog of 1 lets the Session connect inside its
		// constructor before accept is called, so the single test thread never blocks on accept.
		_listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		_session = new Session("127.0.0.1", _listener.getLocalPort(), BaseSessionHandler.PORT_TYPE.TCP, null, null);
		assertEquals(0, _session.getLastError());
		_peer = _listener.accept();
		for (byte[] bytes : wire)
			_peer.getOutputStream().write(bytes);
		_peer.getOutputStream().flush();
		return _session;
	}

	private static byte[] verb(boolean extended, int code, DataType... elements)
	{
		Verb v = new Verb(extended, code);
		for (DataType element : elements)
			v.addElement(element);
		v.setVerb();
		return v.getVerb(true);
	}

	@Test
	void verbsWrittenAreReadBackBySession() throws IOException
	{
		FunctionBitMap bits = new FunctionBitMap();
		bits.setMapWithTable(new short[] { 32, 49, 125 });
		// The element order matches the getters checked below: protocol version 3, character set
		// 21, then version, release, level and sub-level 8, 1, 20 and 300, then name, platform and
		// the function bitmap.
		byte[] identifyResp = verb(STANDARD_VERB, VB_IdentifyResp, new TwoByteInt(3), new OneByteInt(21),
				new TwoByteInt(8), new TwoByteInt(1), new TwoByteInt(20), new TwoByteInt(300),
				new VChar("STANDIN"), new VChar("Linux/x86_64"), new VChar(bits.getBytes()));

		// extended, and longer than 64 KB: the 4-byte length and the chunked read
		String totp = "otpauth://" + "t".repeat(40000);
		String handstamp = "h".repeat(30000);
		VDate lastAccess = new VDate(new Date(1700000000000L), TimeZone.getTimeZone("GMT"));
		byte[] authResp = verb(EXTENDED_VERB, VB_AuthenticateResp, new OneByteInt(1), new TwoByteInt(41),
				new TwoByteInt(9), lastAccess, new TwoByteInt(17), new VChar(totp), new VChar(handstamp));
		// The URI's 40,010 characters plus the handstamp's 30,000 exceed 65,535, the largest value
		// a two-byte length can hold, so the verb needs the 4-byte length.
		assertTrue(authResp.length > 65536);

		Session session = feed(identifyResp, authResp);
		session.setMfaCapable(true);

		ServerInfo info = SessionUtils.initServerInfo((VerbIdentifyResp) session.receiveVerb());
		assertEquals(0, session.getLastError());
		assertEquals(3, info.getProtocolVer());
		assertEquals(21, info.getCharSet());
		assertEquals(Arrays.asList(8, 1, 20, 300), Arrays.asList(info.getServVersion(), info.getServRelease(),
				info.getServLevel(), info.getServSubLevel()));
		assertEquals("STANDIN", info.getServName());
		assertEquals("Linux/x86_64", info.getServPlatform());
		assertTrue(info.testBit((short) 32) && info.testBit((short) 49) && info.testBit((short) 125));
		assertFalse(info.testBit((short) 33) || info.testBit((short) 72));

		VerbAuthenticateResp resp = (VerbAuthenticateResp) session.receiveVerb();
		assertEquals(0, session.getLastError());
		assertEquals(VB_AuthenticateResp, resp.getVerbCode());
		assertEquals(1, resp.getVersion());
		assertEquals(41, resp.getDataOffset());
		assertEquals(9, resp.getResultCode());
		assertArrayEquals(lastAccess.getBytes(), resp.getLastAccesstime());
		assertEquals(17, resp.getDaysTilExpire());
		assertEquals(totp, resp.getTotpUri().toString());
		assertEquals(handstamp, resp.getHandstamp().toString());
	}

	@Test
	void wrongMagicGivesNonZeroRc() throws IOException
	{
		byte[] ping = verb(STANDARD_VERB, VB_Ping);
		// Overwrites one header byte so that the verb's magic no longer matches.
		ping[3] = (byte) 0x5A;
		Session session = feed(ping);

		assertNull(session.receiveVerb());
		assertNotEquals(0, session.getLastError());
	}

	@Test
	void responseStreamSpanningVerbsIsReassembled() throws IOException
	{
		// The é takes two bytes in UTF-8, so first is 16 bytes long: ten for <response>, three for
		// caf, two for é and one for the blank.
		byte[] first = "<response>caf\u00e9 ".getBytes(StandardCharsets.UTF_8);
		byte[] second = "au lait</response>".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(0x01);
		stream.write(0);
		// Each segment is a type byte, a two-byte big-endian length and then the bytes themselves.
		// Writing 0 followed by the length works because both texts are shorter than 256 bytes.
		stream.write(first.length);
		stream.write(first);
		stream.write(0x04);
		stream.write(0);
		stream.write(second.length);
		stream.write(second);
		// The end segment carries a two-byte result code and a four-byte process id; 0x00012C3A is
		// 65,536 + 11,322 = 76,858.
		stream.write(new byte[] { (byte) 0xFF, 0, 11, 0, 1, 0x2C, 0x3A });   // result 11, process 76858
		byte[] all = stream.toByteArray();

		// cut so that a segment type, a length, the text and the end each span two verbs
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// With first at 16 bytes: cut 2 splits the first length, cut 9 falls inside the first
		// text, cut 20 separates the second segment's type byte (at 19) from its length, and
		// all.length - 3 splits the process id.
		int[] cuts = { 0, 2, 9, first.length + 4, all.length - 3, all.length };
		for (int i = 0; i + 1 < cuts.length; i++)
			wire.write(new VerbAdmCmdResp(new VerbHeader(STANDARD_VERB, VB_AdmCmdResp),
					Arrays.copyOfRange(all, cuts[i], cuts[i + 1])).getVerb(true));

		// Reading must give the same text and codes as if all the bytes had arrived in one verb.
		AdmResponseStream response = new AdmResponseStream(feed(wire.toByteArray()));

		assertEquals("<response>caf\u00e9 au lait</response>", response.getAsString());
		assertTrue(response.hasResults());
		assertEquals(11, response.getResultCode());
		assertEquals(76858, response.getProcId());
	}

	/* a segment of no bytes between two, read byte by byte as close() reads */
	@Test
	void emptySegmentIsSkippedBySingleByteReads() throws IOException
	{
		// The bytes are: ok in a two-byte segment, a segment of length 0, ? in a one-byte segment,
		// and then the end segment. The end carries result 0 and a process id of four 0xFF bytes,
		// which reads back as the int -1.
		byte[] all = { 0x01, 0, 2, 'o', 'k', 0x01, 0, 0, 0x04, 0, 1, '?', (byte) 0xFF, 0, 0, -1, -1, -1, -1 };
		AdmResponseStream response = new AdmResponseStream(
				feed(new VerbAdmCmdResp(new VerbHeader(STANDARD_VERB, VB_AdmCmdResp), all).getVerb(true)));

		int[] read = { response.read(), response.read(), response.read(), response.read() };
		assertArrayEquals(new int[] { 'o', 'k', '?', -1 }, read);
		assertEquals(-1, response.getProcId());
	}

	/* A peer on _listener that writes "ab" and, a moment later, "cd". */
	private void peerWritesInPieces()
	{
		// Runs on its own thread because accept has to wait while the test thread connects. The
		// 300 ms pause means the first two bytes can be available before the last two.
		new Thread(() -> {
			try {
				_peer = _listener.accept();
				_peer.getOutputStream().write("ab".getBytes(StandardCharsets.US_ASCII));
				_peer.getOutputStream().flush();
				Thread.sleep(300);
				_peer.getOutputStream().write("cd".getBytes(StandardCharsets.US_ASCII));
				_peer.getOutputStream().flush();
			}
			catch (Exception e) {
			}
		}).start();
	}

	@Test
	void tcpReceiveOfHostAndPortCommWaitsForTheWholeBlock() throws IOException
	{
		_listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		peerWritesInPieces();
		TcpComm comm = new TcpComm("127.0.0.1", _listener.getLocalPort());
		comm.extendCommTimeout();
		// extendCommTimeout raises the socket read timeout to 240000 ms (four minutes), far longer
		// than the 300 ms gap between the writes.
		assertEquals(240000, comm._socket.getSoTimeout());   // the default extended timeout
		assertArrayEquals("abcd".getBytes(StandardCharsets.US_ASCII), comm.receive(4));
		comm.closeConnection();
	}

	@Test
	void sslReceiveWaitsForTheWholeBlock() throws Exception
	{
		// A fresh self-signed RSA certificate, with a validity argument of 3600, is held in an
		// in-memory PKCS12 store with an empty password and serves the TLS listener.
		CertAndKeyGen gen = new CertAndKeyGen("RSA", "SHA256withRSA");
		gen.generate(2048);
		X509Certificate cert = gen.getSelfCertificate(new X500Name("peer", "test", "test", "US"), 3600);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("peer", gen.getPrivateKey(), new char[0], new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, new char[0]);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		_listener = ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		peerWritesInPieces();

		// The client is given the hex SHA-256 of the certificate's encoded form, and with it
		// openConnection returns 0 against this self-signed certificate.
		SSLComm comm = new SSLComm(null, null, DigestUtils.sha256Hex(cert.getEncoded()), -1, false, true);
		assertEquals(0, comm.openConnection("127.0.0.1", _listener.getLocalPort()));
		assertArrayEquals("abcd".getBytes(StandardCharsets.US_ASCII), comm.receive(4));
		comm.closeConnection();
	}

	/* the one-argument handler takes the server's character set (ASCII here) */
	@Test
	void handlerOfTheServerCharSetMakesTheRequestKeyOfItsCharSet()
	{
		// With only the character set given, the first message decrypts under a key derived from
		// the upper-cased password in ASCII and yields 32 bytes of tokens.
		byte[] authMsg = new AuthenticationHandler(21).encryptAuthMsg("admin123");
		AesCipher server = new AesCipher();
		byte[] pwd = "ADMIN123".getBytes(StandardCharsets.US_ASCII);
		byte[] tokens = server.cipherData(Cipher.DECRYPT_MODE, server.encryptKey(pwd, pwd.length), authMsg, authMsg.length);
		assertTrue(tokens != null && tokens.length == 32);
	}

	/*
	 * The client's first message opened with the key the server derives from its stored
	 * password, the server's answer, the client's yToken checked by the server
	 * (as the stand-in does it), and the client's check of the server's valToken.
	 */
	@ParameterizedTest
	@CsvSource({ "admin123, admin123, true", "admin123, ADMIN123, true", "admin123, admin124, false" })
	void aesChallengeSucceedsOnlyForTheRightPassword(String stored, String typed, boolean ok)
	{
		AuthenticationHandler client = new AuthenticationHandler(21, CipherConsts.CRYPTO_AES_128);
		byte[] authMsg = client.encryptAuthMsg(typed);
		int keySize = client.getKeySize();

		AesCipher server = new AesCipher();
		// The server side upper-cases the stored password. As the second row shows, a typed
		// password that differs only in case still succeeds.
		byte[] pwd = stored.toUpperCase(Locale.ENGLISH).getBytes(StandardCharsets.US_ASCII);
		byte[] requestKey = server.encryptKey(pwd, pwd.length);
		byte[] tokens = server.cipherData(Cipher.DECRYPT_MODE, requestKey, authMsg, authMsg.length);
		// A wrong password either fails to decrypt (null) or gives tokens of another length.
		// Success means exactly two keys, that is 2 * keySize bytes.
		boolean opened = tokens != null && tokens.length == 2 * keySize;
		assertEquals(ok, opened);
		if (!ok)
			return;

		// The first half of the tokens serves as the session key. The second half is echoed back
		// so that the client can compare it with its own token.
		byte[] sessionKey = Arrays.copyOf(tokens, keySize);
		byte[] yToken = server.generateRandKey();
		// reply starts as the second token in bytes 0 to keySize - 1, zero-padded to 2 * keySize,
		// and yToken then fills the upper half. With 16-byte AES-128 keys, that is bytes 0-15 and
		// 16-31.
		byte[] reply = Arrays.copyOf(Arrays.copyOfRange(tokens, keySize, 2 * keySize), 2 * keySize);
		System.arraycopy(yToken, 0, reply, keySize, keySize);
		byte[] answer = server.cipherData(Cipher.ENCRYPT_MODE, sessionKey, reply, reply.length);

		// processAuthMsg2 returns yToken encrypted under the session key, and the server decrypts
		// it to confirm that the client holds that key.
		byte[] yBack = client.processAuthMsg2(answer);
		assertArrayEquals(yToken, server.cipherData(Cipher.DECRYPT_MODE, sessionKey, yBack, yBack.length));
		assertTrue(SessionUtils.compareKeys(client.getValToken(), client.getValToken2(), keySize));

		// a command encrypted by the client opens with the session key the server took
		byte[] cmd = "query admin".getBytes(StandardCharsets.US_ASCII);
		byte[] sent = client.encryptData(cmd);
		assertArrayEquals(cmd, server.cipherData(Cipher.DECRYPT_MODE, sessionKey, sent, sent.length));
	}
}
