package welvibex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Connections lists (.ath) through WelviBex's main and its server, against the firewall stand-in. */
class ConnectionsListTest {

	static int fwPort;
	static ChildJvm firewall;

	File home;
	int port;
	ChildJvm server;

	@BeforeAll
	static void firewall() throws Exception {
		fwPort = ChildJvm.freePort();
		firewall = ChildJvm.firewall(fwPort, "user01=secret\n");
	}

	@AfterAll
	static void stopFirewall() {
		firewall.process().destroy();
	}

	@AfterEach
	void stopServer() {
		if (server != null)
			server.process().destroy();
	}

	/** A list of one good and one wrong response, each with its own client IP */
	File list() throws Exception {
		home = ChildJvm.tempDir();
		File file = new File(home, "two.ath");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new AuthInfo("user01", "secret", "127.0.0.1", fwPort, "127.0.0.1"));
			out.writeObject(new AuthInfo("user01", "wrong", "127.0.0.1", fwPort, "127.0.0.2"));
		}
		return file;
	}

	String server(String... args) throws Exception {
		port = ChildJvm.freePort();
		server = ChildJvm.start("welvibex.ui.WelviBex", onPort(args));
		return server.await("loaded.");
	}

	String run(String... args) throws Exception {
		return ChildJvm.welvibex(onPort(args)).out();
	}

	/** The arguments behind -P and this test's server port */
	String[] onPort(String... args) {
		String[] all = new String[args.length + 2];
		all[0] = "-P";
		all[1] = "" + port;
		System.arraycopy(args, 0, all, 2, args.length);
		return all;
	}

	@Test
	void saveWritesTheServersAuthentications() throws Exception {
		File file = list();
		server("-L", file.getPath());
		File saved = new File(home, "saved.ath");
		assertEquals("0", ChildJvm.send(port, "save|" + saved));
		assertTrue(ChildJvm.welvibex("-L", saved.getPath(), "--dump").out().contains("U:user01\tPW:wrong"));
		assertEquals("-20", ChildJvm.send(port, "save|" + new File(home, "missing/x.ath")));
	}

	@Test
	void loadAuthenticatesEachEntryOnItsOwn() throws Exception {
		server("-L", list().getPath());
		String query = "";
		for (int i = 0; i < 50 && !query.contains("1 firewalls OK, 1 firewalls disconnected."); i++) {
			Thread.sleep(200);
			query = run("-q");
		}
		assertTrue(query.contains("1 firewalls OK, 1 firewalls disconnected."), query);
	}

	@Test
	void loadWithAnIpOverridesTheSavedOne() throws Exception {
		server("-L", list().getPath(), "-ip", "127.0.0.7");
		assertTrue(run("--display-all-keepalives").contains("|user01|127.0.0.7|"));
	}

	@Test
	void autoloadReadsTheListInHome() throws Exception {
		File file = list();
		server = ChildJvm.start("welvibex.ui.WelviBex", "-P", "" + ChildJvm.freePort(), "-A", "-H", home.getPath());
		server.await("Auto connections file doesn't exist: " + new File(home, "autoload.ath"));
		server.process().destroy();
		file.renameTo(new File(home, "autoload.ath"));
		server("-A", "-H", home.getPath());
		assertTrue(run("--display-all-keepalives").contains("Current threads [2]"));
	}

	@Test
	void allInterfacesGetAThreadEachWithTheMainAsBase() throws Exception {
		assertTrue(server("--xauthallifs", "-L", list().getPath()).contains("Loading list (multiple ifs): base=true"));
	}

	@Test
	void dumpPrintsEachEntry() throws Exception {
		String out = ChildJvm.welvibex("-L", list().getPath(), "--dump").out();
		assertTrue(out.contains("FW:127.0.0.1:" + fwPort + "\tAUTH_IP:127.0.0.2\tBASE_IP:false\tU:user01\tPW:wrong"), out);
	}

	@Test
	void listOfOtherClassesIsRefusedByBothReaders() throws Exception {
		File bad = new File(ChildJvm.tempDir(), "bad.ath");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bad))) {
			out.writeObject(new X500Principal("CN=other"));
		}
		assertTrue(ChildJvm.welvibex("-L", bad.getPath(), "--dump").out().contains("class not accepted"));
		assertTrue(server("-L", bad.getPath()).contains("unexpected class in connections list"));
	}
}
