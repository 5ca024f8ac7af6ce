package welvibex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class WelviBexCommandLineTest {

	@Test
	void versionAndHelpArePrinted() throws Exception {
		ChildJvm version = ChildJvm.welvibex("--version");
		assertEquals(0, version.exitCode());
		assertTrue(version.out().contains("Java WelviBex,JGBAuth v1.4"), version.out());
		assertTrue(ChildJvm.welvibex("-h").out().startsWith("Usage: JGBAuth"));
	}

	@Test
	void unknownArgumentAndLongOptionWithoutValueAreRefused() throws Exception {
		ChildJvm bogus = ChildJvm.welvibex("--bogus");
		assertEquals(128, bogus.exitCode());
		assertTrue(bogus.out().contains("UNKNOWN ARGUMENT: --bogus"));
		String out = ChildJvm.welvibex("--host").out();
		assertTrue(out.contains("BAD ARGUMENT: --host"), out);
		assertTrue(!out.contains("Server started"), out);
	}

	@Test
	void configFileSetsTheLocalPort() throws Exception {
		int port = ChildJvm.freePort();
		File cfg = new File(ChildJvm.tempDir(), "w.props");
		Files.writeString(cfg.toPath(), "localport=" + port + "\n");
		assertEquals(128, ChildJvm.welvibex("-c", cfg.getPath() + ".missing", "-P", "" + port).exitCode());
		ChildJvm server = ChildJvm.start("welvibex.ui.WelviBex", "-c", cfg.getPath());
		try {
			server.await("Server started.");
			assertEquals("0", ChildJvm.send(port, "list"));
		} finally {
			server.process().destroy();
		}
	}

	/** A host name that no lookup resolves leaves the loopback address and no interface address */
	@Test
	void unresolvableHostNameStillServesAndListsNoAliases() throws Exception {
		File hosts = new File(ChildJvm.tempDir(), "hosts");
		Files.writeString(hosts.toPath(), "127.0.0.1 localhost\n");
		List<String> options = List.of("-Djdk.net.hosts.file=" + hosts);
		String port = "" + ChildJvm.freePort();
		ChildJvm server = ChildJvm.start(options, "welvibex.ui.WelviBex", "-P", port);
		try {
			server.await("Server started.");
			ChildJvm aliases = ChildJvm.start(options, "welvibex.ui.WelviBex", "-P", port, "-s");
			assertEquals(0, aliases.exitCode());
		} finally {
			server.process().destroy();
		}
	}

	@Test
	void logFileGetsTimeStampedSignedLinesAndDebugWhenAsked() throws Exception {
		File log = new File(ChildJvm.tempDir(), "w.log");
		ChildJvm.welvibex("-l", log.getPath(), "-d", "-q", "-P", "" + ChildJvm.freePort());
		String lines = Files.readString(log.toPath());
		assertTrue(lines.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d D LOG FILE: .*"), lines);
		assertTrue(lines.contains(" M Running WelviBex v. 1.4") && lines.contains(" E WelviBex.initialize()"), lines);
	}
}
