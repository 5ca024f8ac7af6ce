package welvibex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quarito.config.UserAuth;
import quarito.rmc.RMC_Command;
import quarito.rmc.auth.RMC_UserAuthChallengeGet;
import quarito.rmc.auth.RMC_UserAuthChallengeGet35;

/** Authentication through WelviBex's main and its server, against the firewall stand-in. */
class FirewallAuthTest {

	static final String USERS = "user01=secret\nuser02=secret\nuser03=secret\nuser04=secret\n"
			+ "user05=secret\nuser06=secret\n";
	static int fwPort;
	static int fw35Port;
	static ChildJvm firewall;
	static ChildJvm firewall35;

	int port;
	List<String> serverArgs;
	ChildJvm server;

	@BeforeAll
	static void firewalls() throws Exception {
		fwPort = ChildJvm.freePort();
		firewall = firewall(fwPort);
		fw35Port = ChildJvm.freePort();
		firewall35 = ChildJvm.firewall(fw35Port, USERS, "-35");
	}

	static ChildJvm firewall(int port) throws Exception {
		return ChildJvm.firewall(port, USERS);
	}

	@AfterAll
	static void stopFirewalls() {
		firewall.process().destroy();
		firewall35.process().destroy();
	}

	ChildJvm server(String... args) throws Exception {
		port = ChildJvm.freePort();
		serverArgs = new ArrayList<>(List.of("-P", "" + port));
		serverArgs.addAll(Arrays.asList(args));
		server = ChildJvm.start("welvibex.ui.WelviBex", serverArgs.toArray(new String[0]));
		server.await("Server started.");
		return server;
	}

	@AfterEach
	void stopServer() {
		if (server != null)
			server.process().destroy();
	}

	ChildJvm welvibex(String... args) throws Exception {
		List<String> all = new ArrayList<>(serverArgs);
		all.addAll(Arrays.asList(args));
		return ChildJvm.welvibex(all.toArray(new String[0]));
	}

	String run(String... args) throws Exception {
		return welvibex(args).out();
	}

	static String[] login(String user, String response, int fw, String... more) {
		List<String> all = new ArrayList<>(List.of("-u", user, "-w", response, "-f", "127.0.0.1", "-p", "" + fw));
		all.addAll(Arrays.asList(more));
		return all.toArray(new String[0]);
	}

	static String[] with(String command, String[] login) {
		List<String> all = new ArrayList<>(List.of(command));
		all.addAll(Arrays.asList(login));
		return all.toArray(new String[0]);
	}

	@Test
	void authenticatesThenKeepsAlive() throws Exception {
		server();
		assertTrue(run(with("-a", login("user01", "secret", fwPort))).contains("Auth: OK"));
		firewall.await("identity user01: keep-alive");
	}

	@Test
	void wrongResponseAndMissingFirewallAreTold() throws Exception {
		server();
		assertTrue(run(with("-a", login("user01", "wrong", fwPort))).contains("Auth: LOGIN FAILED"));
		assertTrue(run(with("-a", login("user01", "secret", ChildJvm.freePort()))).contains("Auth: CONNECTION FAILED"));
	}

	@Test
	void missingArgumentIsNamedWithTheUsage() throws Exception {
		server();
		ChildJvm missing = welvibex("-a", "-u", "user01", "-f", "127.0.0.1", "-p", "" + fwPort);
		assertEquals(128, missing.exitCode());
		String out = missing.out();
		assertTrue(out.contains("Missing argument: firewall auth password") && out.contains("Usage: JGBAuth"), out);
	}

	@Test
	void speaks35ToA35Firewall() throws Exception {
		server();
		assertTrue(run(with("-a", login("user02", "secret", fw35Port))).contains("Auth: OK"));
		firewall35.await("identity user02: OK (392 bytes)");
	}

	/** A reply that arrives in pieces, as a network may hand it over, is read field by field all the same */
	@Test
	void challengeRepliesReadInPiecesKeepTheirFields() throws Exception {
		for (RMC_Command cmd : new RMC_Command[] { new RMC_UserAuthChallengeGet(), new RMC_UserAuthChallengeGet35() }) {
			boolean is35 = cmd instanceof RMC_UserAuthChallengeGet35;
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(reply);
			out.writeInt(1380795185);
			out.writeShort(400);
			out.writeShort(1);
			out.writeInt(is35 ? 392 : 396);
			out.writeInt(0);
			out.writeInt(0);
			out.write(Arrays.copyOf("no error".getBytes(), 80));
			out.writeInt(0);
			for (String field : new String[] { "user01", "default", "secret" })
				out.write(Arrays.copyOf(field.getBytes(), 128));
			out.writeInt(7);
			out.writeInt(9);
			out.write(new byte[4]);
			InputStream pieces = new FilterInputStream(new ByteArrayInputStream(reply.toByteArray())) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 50));
				}
			};
			cmd.sendCmd(new DataOutputStream(OutputStream.nullOutputStream()), new DataInputStream(pieces));
			UserAuth user = is35 ? ((RMC_UserAuthChallengeGet35) cmd).getUser() : ((RMC_UserAuthChallengeGet) cmd).getUser();
			assertTrue(cmd.getErrorMsg().startsWith("no error"));
			assertEquals("user01 secret 9", new String(user.szIdentity).trim() + " " + new String(user.szResponse).trim()
					+ " " + user.lFlags);
		}
	}

	/** Authenticating again to a known firewall and client IP leaves one connection: the new one or the old one */
	@Test
	void authenticatingAgainLeavesOneConnectionToTheFirewall() throws Exception {
		int own = ChildJvm.freePort();
		ChildJvm fw = firewall(own);
		AuthInfo first = new AuthInfo("user06", "secret", "127.0.0.1", own);
		try {
			assertEquals(Constants.AUTH_OK, AuthManager.manager.auth(first));
			fw.await("identity user06: keep-alive");
			assertEquals(Constants.AUTH_OK, AuthManager.manager.auth(new AuthInfo("user06", "secret", "127.0.0.1", own)));
			assertEquals(1, ChildJvm.sockets(own, "01"));
			first.setAuthenticated(false);
			assertEquals(Constants.AUTH_OK, AuthManager.manager.auth(new AuthInfo("user06", "secret", "127.0.0.1", own)));
			assertEquals(1, ChildJvm.sockets(own, "01"));
		} finally {
			AuthManager.manager.unAuth(first);
			fw.process().destroy();
		}
	}

	@Test
	void unauthStopsTheAuthenticationOnce() throws Exception {
		server();
		run(with("-a", login("user01", "secret", fwPort)));
		assertTrue(run(with("-x", login("user01", "secret", fwPort))).contains("UnAuth: OK"));
		assertTrue(run(with("-x", login("user01", "secret", fwPort))).contains("UnAuth: OBJECT NOT FOUND"));
	}

	@Test
	void queryCountsFirewallsAndFailsWhenNoneIsOk() throws Exception {
		server();
		ChildJvm none = welvibex("-q");
		assertEquals(128, none.exitCode());
		assertTrue(none.out().contains("0 firewalls OK, 0 firewalls disconnected."), none.out());
		run(with("-a", login("user03", "secret", fwPort)));
		ChildJvm one = welvibex("-q");
		assertEquals(0, one.exitCode());
		assertTrue(one.out().contains("user03@127.0.0.1:" + fwPort) && one.out().contains("1 firewalls OK, 0 firewalls"));
	}

	@Test
	void keepAliveThreadsAreAddedShownAndRemoved() throws Exception {
		server();
		assertTrue(run(with("--add-keepalive-thread", login("user04", "secret", fwPort, "-ip", "127.0.0.2")))
				.contains("Auth: OK"));
		assertTrue(run("--display-all-keepalives")
				.contains("Running thread [127.0.0.1|" + fwPort + "|user04|127.0.0.2|Is authenticated]"));
		assertTrue(run(with("--remove-keepalive-thread", login("user04", "secret", fwPort, "-ip", "127.0.0.2")))
				.contains("UnAuth: OK"));
		assertTrue(run("-s").contains("is not sending keep-alives"));
	}

	@Test
	void unauthgroupEndsEveryThreadOfTheUserAndShutdownStopsTheServer() throws Exception {
		server();
		run(with("-a", login("user05", "secret", fwPort, "-ip", "127.0.0.3")));
		run(with("-a", login("user05", "secret", fwPort, "-ip", "127.0.0.4")));
		run(with("-a", login("user06", "secret", fwPort, "-ip", "127.0.0.5")));
		assertEquals("0", ChildJvm.send(port, "unauthgroup|user05|x|127.0.0.1|" + fwPort + "|127.0.0.9|false"));
		String threads = run("--display-all-keepalives");
		assertTrue(threads.contains("Current threads [1]") && threads.contains("|user06|"), threads);
		ChildJvm.send(port, "shutdown");
		assertEquals(0, server.exitCode());
	}

	@Test
	void serverModeHoldsAfterAnAuthentication() throws Exception {
		server("-S", "-lh", "127.0.0.1");
		assertTrue(run(with("-a", login("user01", "secret", fwPort, "-ip", "127.0.0.1"))).contains("Auth: OK"));
		server.await("Binding to 127.0.0.1 " + fwPort);
	}

	@Test
	void authManagerMainAuthenticatesToTheFirewallSetting() throws Exception {
		ChildJvm fw = ChildJvm.firewall(40076, "user01=PASSWORD\n");
		try {
			server = ChildJvm.start(List.of("-Dwelvibex.firewall=127.0.0.1"), "welvibex.ui.AuthManager");
			server.await("done");
			fw.await("identity user01: OK");
			server.process().getOutputStream().close();
			assertEquals(0, server.exitCode());
		} finally {
			fw.process().destroy();
		}
	}

	@Test
	void stoppedThreadDoesNotAuthenticateAgain() throws Exception {
		server();
		int lostPort = ChildJvm.freePort();
		ChildJvm lost = firewall(lostPort);
		run(with("-a", login("user01", "secret", lostPort)));
		lost.process().destroy();
		server.await("IOException");
		ChildJvm back = firewall(lostPort);
		try {
			assertTrue(run(with("-x", login("user01", "secret", lostPort))).contains("UnAuth: OK"));
			Thread.sleep(2000);
			assertFalse(back.out().contains("cmd 40"), back.out());
		} finally {
			back.process().destroy();
		}
	}
}
