package welvibex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welvibex.ui.SwingFinder.all;
import static welvibex.ui.SwingFinder.answer;
import static welvibex.ui.SwingFinder.awaitLabel;
import static welvibex.ui.SwingFinder.awaitWindow;
import static welvibex.ui.SwingFinder.click;
import static welvibex.ui.SwingFinder.clickShown;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import applethost.AppletHost;

/** The applets in the applet host stand-in under Xvfb, against the firewall stand-in. */
class AppletTest {

	static int fwPort;
	static int closedPort;
	static ChildJvm firewall;

	Applet applet;

	@BeforeAll
	static void firewall() throws Exception {
		fwPort = ChildJvm.freePort();
		closedPort = ChildJvm.freePort();
		firewall = ChildJvm.firewall(fwPort, "user01=secret\nuser02=secret\n");
	}

	@AfterAll
	static void stopFirewall() {
		firewall.process().destroy();
	}

	@AfterEach
	void close() {
		if (applet != null)
			SwingUtilities.getWindowAncestor(applet).dispatchEvent(
					new WindowEvent(SwingUtilities.getWindowAncestor(applet), WindowEvent.WINDOW_CLOSING));
	}

	/** restUrl of a configuration with firewalls on 127.0.0.1 and localhost and services on these ports */
	static String config(String response127, String responseLocal, int... servicePorts) throws Exception {
		StringBuilder xml = new StringBuilder("<root><username>jdoe</username><gbauthappletconfig><firewalls>");
		xml.append("<firewall><host>127.0.0.1</host><port>" + fwPort + "</port><id>user01</id><password>"
				+ response127 + "</password></firewall>");
		xml.append("<firewall><host>localhost</host><port>" + fwPort + "</port><id>user02</id><password>"
				+ responseLocal + "</password></firewall></firewalls><services>");
		for (int port : servicePorts)
			xml.append("<service><host>localhost</host><ip>127.0.0.1</ip><port>" + port
					+ "</port><description>Service " + port + "</description></service>");
		File file = File.createTempFile("config", ".xml");
		Files.writeString(file.toPath(), xml.append("</services></gbauthappletconfig></root>").toString());
		return "restUrl=" + file.toURI();
	}

	SmallWelviBexApplet small(String... params) throws Exception {
		String[] args = new String[params.length + 1];
		args[0] = "welvibex.ui.SmallWelviBexApplet";
		System.arraycopy(params, 0, args, 1, params.length);
		applet = AppletHost.open(args);
		return (SmallWelviBexApplet) applet;
	}

	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	static String icon(JLabel label) {
		return ((ImageIcon) label.getIcon()).getDescription().replaceAll(".*/", "");
	}

	void connect(String host, String response) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JComboBox> boxes = all(applet, JComboBox.class);
			boxes.get(0).setSelectedItem(host);
			boxes.get(1).setSelectedItem("user01");
			all(applet, JPasswordField.class).get(0).setText(response);
		});
		click(applet, "Connect");
	}

	@Test
	void welviBexAppletConnectsAndCancels() throws Exception {
		WelviBexApplet own = (WelviBexApplet) (applet = AppletHost.open(new String[] { "welvibex.ui.WelviBexApplet" }));
		click(applet, "Cancel");
		awaitLabel(applet, "Disconnected");
		connect("127.0.0.1:" + fwPort, "wrong");
		awaitLabel(applet, "Auth failed");
		connect("gnatbox://127.0.0.1:" + closedPort, "secret");
		awaitLabel(applet, "Connection failed");
		connect("127.0.0.1:" + fwPort, "secret");
		awaitLabel(applet, "Auth OK");
		assertEquals(1, AuthManager.manager.size());
		assertTrue(own.jsIsFirewallAuthenticated("127.0.0.1") && !own.jsIsFirewallAuthenticated("localhost"));
		assertTrue(own.jsCheckService("127.0.0.1", "" + fwPort) && !own.jsCheckService("127.0.0.1", "" + closedPort));
		click(applet, "Cancel");
		awaitLabel(applet, "Disconnected");
		assertEquals(0, AuthManager.manager.size());
		ChildJvm gnatBoxPort = ChildJvm.firewall(76, "user02=secret\n");
		try {
			assertTrue(own.jsAuthFirewall("127.0.0.1", "user02", "secret"));
			assertFalse(own.jsAuthFirewall("127.0.0.1", "user02", "wrong"));
			AuthManager.manager.unAuth(new AuthInfo("user02", "secret", "127.0.0.1", 76));
		} finally {
			gnatBoxPort.process().destroy();
		}
	}

	@Test
	void smallAppletAuthenticatesEachFirewallAndChecksEachService() throws Exception {
		SmallWelviBexApplet small = small(config("secret", "wrong", fwPort, closedPort), "ltpaToken=abc");
		await(() -> small.jsGetAuthStatus() == 2 && small.jsGetServiceStatus() == 2);
		List<JLabel> icons = all(small, JLabel.class);
		assertEquals(Color.yellow, icons.get(0).getBackground());
		assertEquals(Color.yellow, icons.get(1).getBackground());
		assertTrue(small.jsIsFirewallAuthenticated("127.0.0.1"));
		assertFalse(small.jsIsFirewallAuthenticated("localhost"));
		assertEquals(Constants.LOGIN_FAILED, small.jsAuthFirewall("127.0.0.1", fwPort, "user01", "wrong"));
		assertTrue(small.jsCheckService("127.0.0.1", fwPort, "tcp"));
		assertFalse(small.jsCheckService("127.0.0.1", closedPort, "tcp"));
		small.jsRestart();
		await(() -> small.jsGetAuthStatus() == 2);
	}

	@Test
	void statusIsUpWhenAllAnswerAndDownWhenNone() throws Exception {
		SmallWelviBexApplet all = small(config("secret", "secret", fwPort));
		await(() -> all.jsGetAuthStatus() == 0 && all.jsGetServiceStatus() == 0);
		close();
		SmallWelviBexApplet none = small(config("wrong", "wrong", closedPort));
		await(() -> none.jsGetAuthStatus() == -1 && none.jsGetServiceStatus() == -1);
	}

	@Test
	void smallAppletMenu() throws Exception {
		SmallWelviBexApplet small = small(config("secret", "secret", fwPort, closedPort));
		await(() -> small.jsGetAuthStatus() == 0);
		JLabel menu = all(small, JLabel.class).get(2);
		Runnable openMenu = () -> menu.dispatchEvent(new MouseEvent(menu, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));

		SwingUtilities.invokeLater(openMenu);
		clickShown("Verify Service ..");
		VerifyServiceFrame verify = awaitWindow(VerifyServiceFrame.class);
		JLabel verified = all(verify, JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().get();
		for (int port : new int[] { fwPort, closedPort }) {
			all(verify, JTextField.class).get(0).setText("127.0.0.1");
			all(verify, JTextField.class).get(1).setText("" + port);
			click(verify, "Verify");
			String expected = port == fwPort ? "server_c_on.gif" : "server_c_off.gif";
			await(() -> icon(verified).equals(expected));
		}
		verify.dispose();

		SwingUtilities.invokeLater(openMenu);
		clickShown("Authenticated fw list..");
		await(() -> authList() != null && authList().getModel().getSize() == 2);
		JList firewalls = authList();
		SwingUtilities.invokeAndWait(() -> {
			firewalls.setSelectedIndex(0);
			firewalls.dispatchEvent(new MouseEvent(firewalls, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
		clickShown("Disconnect");
		await(() -> firewalls.getModel().getSize() == 1);

		SwingUtilities.invokeLater(openMenu);
		clickShown("Auth to another fw..");
		WelviBexFrame manual = awaitWindow(WelviBexFrame.class);
		for (String response : new String[] { "wrong", "secret" }) {
			SwingUtilities.invokeAndWait(() -> {
				List<JTextField> fields = all(manual, JTextField.class);
				fields.get(0).setText("127.0.0.1:" + fwPort);
				fields.get(1).setText("user01");
				all(manual, JPasswordField.class).get(0).setText(response);
			});
			click(manual, "Auth");
			awaitLabel(manual, response.equals("secret") ? "Auth OK" : "Login failed");
		}
		manual.dispose();

		SwingUtilities.invokeLater(openMenu);
		clickShown("Services list..");
		await(() -> servicesTable() != null && servicesTable().getRowCount() == 2);
		clickShown("Copy To Clipboard");
		await(() -> clipboard().startsWith("STATE\tHOST\tPORT") && clipboard().contains("Service " + closedPort));

		SwingUtilities.invokeLater(openMenu);
		clickShown("About");
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Java WelviBex v"));

		SwingUtilities.invokeLater(openMenu);
		clickShown("Stop");
		await(() -> small.jsGetAuthStatus() == -1);
		SwingUtilities.invokeLater(openMenu);
		clickShown("Reload");
		await(() -> small.jsGetAuthStatus() == 0);
	}

	static JList authList() {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && !all(w, JList.class).isEmpty())
				return all(w, JList.class).get(0);
		return null;
	}

	static JTable servicesTable() {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && w instanceof java.awt.Frame && "Services".equals(((java.awt.Frame) w).getTitle()))
				return all(w, JTable.class).get(0);
		return null;
	}

	static String clipboard() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	void declinedTermsStopTheApplet() throws Exception {
		AtomicReference<SmallWelviBexApplet> started = new AtomicReference<>();
		Thread host = new Thread(() -> {
			try {
				started.set(small("license=Terms of use", config("secret", "secret", fwPort)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		host.start();
		TermsDialog terms = awaitWindow(TermsDialog.class);
		click(terms, "Decline");
		host.join(30000);
		assertTrue(all(started.get(), JLabel.class).isEmpty());
		assertEquals(0, started.get().manager.size());
	}

	@Test
	void unreadableRestUrlIsReported() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		System.setErr(new PrintStream(reported, true));
		try {
			small("restUrl=file:/nonexistent/config.xml");
		} finally {
			System.setErr(err);
		}
		assertTrue(reported.toString().contains("FileNotFoundException"), reported.toString());
		assertTrue(all(applet, JLabel.class).isEmpty());
	}

	@Test
	void detectPluginAppletTellsTheJavaVersion() throws Exception {
		applet = AppletHost.open(new String[] { "welvibex.ui.DetectPluginApplet" });
		assertEquals(System.getProperty("java.version"), ((DetectPluginApplet) applet).getJavaVersion());
	}
}
