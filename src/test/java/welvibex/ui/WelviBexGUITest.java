package welvibex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welvibex.ui.SwingFinder.all;
import static welvibex.ui.SwingFinder.answer;
import static welvibex.ui.SwingFinder.awaitDialog;
import static welvibex.ui.SwingFinder.awaitLabel;
import static welvibex.ui.SwingFinder.click;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.Prominic.util.Props;

import welvibex.ui.extra.WelviBexThreadsTableModel;

/** The main window under Xvfb, used through its own components, against the firewall stand-in. */
class WelviBexGUITest {

	static int fwPort;
	static ChildJvm firewall;

	File home;
	int port;
	ChildJvm server;
	WelviBexGUI gui;

	@BeforeAll
	static void firewall() throws Exception {
		fwPort = ChildJvm.freePort();
		firewall = ChildJvm.firewall(fwPort, "user01=secret\n");
	}

	@AfterAll
	static void stopFirewall() {
		firewall.process().destroy();
	}

	@BeforeEach
	void server() throws Exception {
		home = ChildJvm.tempDir();
		port = ChildJvm.freePort();
		server = ChildJvm.start("welvibex.ui.WelviBex", "-P", "" + port);
		server.await("Server started.");
	}

	@AfterEach
	void stop() {
		if (gui != null)
			gui.dispose();
		server.process().destroy();
	}

	/** The window as WelviBex opens it, with its settings under home */
	void open() {
		Properties settings = new Properties();
		settings.setProperty("localport", "" + port);
		for (String name : List.of("cfg.ui.hosts", "cfg.ui.users", "autoload.filename", "license"))
			settings.setProperty(name, new File(home, new DefaultProperties().getProperty(name)).getPath());
		Props.setPropertiesGroup(new Properties[] { settings, new DefaultProperties() });
		gui = new WelviBexGUI();
		gui.setVisible(true);
	}

	String auth(String... more) throws Exception {
		List<String> args = new java.util.ArrayList<>(List.of("-P", "" + port, "-a", "-u", "user01", "-w", "secret",
				"-f", "127.0.0.1", "-p", "" + fwPort));
		args.addAll(List.of(more));
		return ChildJvm.welvibex(args.toArray(new String[0])).out();
	}

	Vector<AuthInfo> serverList() throws Exception {
		WelviBexClient client = new WelviBexClient("localhost", port);
		client.connect();
		Vector<AuthInfo> list = client.list();
		client.disconnect();
		return list;
	}

	/** The file of home, empty while it is not written */
	String read(String name) {
		try {
			return Files.readString(new File(home, name).toPath());
		} catch (java.io.IOException e) {
			return "";
		}
	}

	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	JTable table(boolean threads) {
		for (JTable t : all(gui, JTable.class))
			if ((t.getModel() instanceof WelviBexThreadsTableModel) == threads)
				return t;
		throw new AssertionError();
	}

	void connect(String host, String identity, String response) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JComboBox> boxes = all(gui, JComboBox.class);
			boxes.get(0).setSelectedItem(host);
			boxes.get(1).setSelectedItem(identity);
			all(gui, JPasswordField.class).get(0).setText(response);
			click(gui, "Connect");
		});
	}

	@Test
	void connectTellsOkFailureAndMissingInformation() throws Exception {
		open();
		SwingUtilities.invokeAndWait(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
		assertTrue(gui.isVisible(), "closed with no tray to bring it back");
		connect("127.0.0.1:" + fwPort, "user01", "");
		assertEquals("Missing information", answer(JOptionPane.OK_OPTION));
		connect("gnatbox://127.0.0.1:" + fwPort, "user01", "wrong");
		awaitLabel(gui, "Auth failed");
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Authentication failed"));
		connect("127.0.0.1:" + ChildJvm.freePort(), "user01", "secret");
		awaitLabel(gui, "Connection failed");
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Connection failed"));
		answer(JOptionPane.NO_OPTION);
		connect("127.0.0.1:" + fwPort, "user01", "secret");
		awaitLabel(gui, "Auth OK");
		await(() -> read("gbhosts.props").contains("127.0.0.1\\:" + fwPort) && read("gbusers.props").contains("user01"));
		connect("localhost", "user01", "secret");
		awaitLabel(gui, "Connection failed");
		assertTrue(answer(JOptionPane.OK_OPTION).endsWith(":76]"));
		answer(JOptionPane.NO_OPTION);
	}

	@Test
	void firewallTableFillsFromTheServerAndDisconnects() throws Exception {
		auth();
		open();
		JTable firewalls = table(false);
		await(() -> firewalls.getRowCount() == 1);
		AuthInfo row = (AuthInfo) firewalls.getValueAt(0, 1);
		assertEquals("127.0.0.1 " + fwPort + " user01 1", row.getHost() + " " + row.getPort() + " "
				+ row.getUserName() + " " + row.getThreadCount());
		click(gui, "Disconnect");
		assertEquals("Choose a GNAT Box server first", answer(JOptionPane.OK_OPTION));
		click(gui, "Select All");
		await(() -> firewalls.getSelectedRowCount() == 1);
		click(gui, "Disconnect");
		await(() -> { try { return serverList().isEmpty(); } catch (Exception e) { return false; } });
	}

	@Test
	void threadsAreAddedAndRemoved() throws Exception {
		auth("-ip", "127.0.0.2");
		open();
		JTable firewalls = table(false);
		JTable threads = table(true);
		await(() -> firewalls.getRowCount() == 1);
		click(gui, "Add..");
		assertEquals("Choose a GNAT Box server first", answer(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> firewalls.setRowSelectionInterval(0, 0));
		await(() -> threads.getRowCount() == 1);
		click(gui, "Add..");
		JCheckBox address = awaitDialog(JCheckBox.class);
		SwingUtilities.invokeAndWait(() -> {
			address.setSelected(true);
			click(address.getRootPane(), "Update connections");
		});
		await(() -> { try { return serverList().size() == 2; } catch (Exception e) { return false; } });
		assertEquals(0, ChildJvm.sockets(port, "08"), "connections to the server left open");
		click(gui, "Refresh");
		await(() -> threads.getRowCount() == 2);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 2; i++)
				if (((AuthInfo) threads.getValueAt(i, 1)).getIp().equals("127.0.0.2"))
					threads.setRowSelectionInterval(i, i);
			click(gui, "Remove");
		});
		await(() -> { try { return serverList().size() == 1; } catch (Exception e) { return false; } });
		assertFalse(serverList().get(0).getIp().equals("127.0.0.2"));
		auth("-ip", "127.0.0.2");
		SwingUtilities.invokeAndWait(() -> gui.connectThread(new HashMap<>(Map.of("127.0.0.2", false))));
		assertEquals(1, serverList().size());
	}

	@Test
	void listsAreSavedAskingBeforeOverwritingAndLoaded() throws Exception {
		auth();
		open();
		File list = new File(home, "mine.ath");
		for (int i = 0; i < 2; i++) {
			click(gui, "Save list..");
			JFileChooser chooser = awaitDialog(JFileChooser.class);
			assertTrue(chooser.getFileFilter().accept(list) && !chooser.getFileFilter().accept(new File("x.txt")));
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(new File(home, "mine"));
				chooser.approveSelection();
			});
			if (i == 1)
				assertEquals("Overwrite file mine.ath", answer(JOptionPane.YES_OPTION));
			assertEquals("File saved", answer(JOptionPane.OK_OPTION));
		}
		click(gui, "Save Auto");
		assertEquals("File saved", answer(JOptionPane.OK_OPTION));
		assertTrue(new File(home, "autoload.ath").exists());
		ChildJvm.welvibex("-P", "" + port, "-x", "-u", "user01", "-w", "secret", "-f", "127.0.0.1", "-p", "" + fwPort);
		assertTrue(serverList().isEmpty());
		click(gui, "Load list..");
		JFileChooser chooser = awaitDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(list);
			chooser.approveSelection();
		});
		awaitLabel(gui, "List loaded OK.");
		assertEquals("user01", serverList().get(0).getUserName());
	}

	@Test
	void gbauthwOpensTheWindowWithTheServerAndGuiMainAlone() throws Exception {
		int own = ChildJvm.freePort();
		ChildJvm window = ChildJvm.start("welvibex.ui.WindowWatcher", "welvibex.ui.GBAuthw", "-P", "" + own,
				"-H", home.getPath());
		ChildJvm alone = ChildJvm.start(home, List.of(), "welvibex.ui.WindowWatcher", "welvibex.ui.WelviBexGUI");
		try {
			assertFalse(window.await("Window shown: Java WelviBex").contains("Terms shown"));
			assertEquals("0", ChildJvm.send(own, "list"));
			alone.await("Window shown: Java WelviBex");
		} finally {
			window.process().destroy();
			alone.process().destroy();
		}
	}

	@Test
	void declinedTermsEndTheProgram() throws Exception {
		Files.writeString(new File(home, "license.txt").toPath(), "Terms of use");
		ChildJvm window = ChildJvm.start("welvibex.ui.WindowWatcher", "welvibex.ui.GBAuthw", "-P",
				"" + ChildJvm.freePort(), "-H", home.getPath());
		assertEquals(0, window.exitCode());
		assertTrue(window.out().contains("Terms shown") && !window.out().contains("Window shown"));
	}
}
