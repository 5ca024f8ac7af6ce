package welvibex.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A main class run in a child JVM on the test class path, its output kept in a file. */
record ChildJvm(Process process, Path log) {

	static ChildJvm start(String mainClass, String... args) throws Exception {
		return start(List.of(), mainClass, args);
	}

	static ChildJvm start(List<String> options, String mainClass, String... args) throws Exception {
		return start(null, options, mainClass, args);
	}

	/** Started in the folder dir, or in this one when dir is null */
	static ChildJvm start(File dir, List<String> options, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(options);
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		Path log = Files.createTempFile("child", ".log");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		return new ChildJvm(p, log);
	}

	/** WelviBex's own main, run to its end */
	static ChildJvm welvibex(String... args) throws Exception {
		ChildJvm run = start("welvibex.ui.WelviBex", args);
		run.exitCode();
		return run;
	}

	String out() throws Exception {
		return Files.readString(log);
	}

	int exitCode() throws Exception {
		assertTrue(process.waitFor(90, TimeUnit.SECONDS), "still running");
		return process.exitValue();
	}

	/** Waits until the output holds the text, at most 45 s */
	String await(String text) throws Exception {
		for (int i = 0; i < 450 && !out().contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(out().contains(text), "no '" + text + "' in:\n" + out());
		return out();
	}

	/** The firewall stand-in on that port, knowing the identity=response lines given */
	static ChildJvm firewall(int port, String users, String... mode) throws Exception {
		File file = new File(tempDir(), "users");
		Files.writeString(file.toPath(), users);
		List<String> args = new ArrayList<>(List.of("" + port, file.getPath()));
		args.addAll(Arrays.asList(mode));
		ChildJvm fw = start("gnatbox.FirewallStandIn", args.toArray(new String[0]));
		fw.await("on port");
		return fw;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Sockets of this machine to that port in that state (/proc/net/tcp: 01 established, 08 close wait) */
	static long sockets(int port, String state) throws Exception {
		long n = 0;
		for (String file : List.of("/proc/net/tcp", "/proc/net/tcp6"))
			for (String line : Files.readAllLines(Path.of(file))) {
				String[] f = line.trim().split("\\s+");
				if (f[2].endsWith(String.format(":%04X", port)) && f[3].equals(state))
					n++;
			}
		return n;
	}

	static File tempDir() throws Exception {
		return Files.createTempDirectory("welvibex").toFile();
	}

	/** Sends one line to the control server on this machine and answers its first line */
	static String send(int port, String line) throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			new PrintStream(s.getOutputStream()).print(line + "\n");
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}
}
