/*
 * Stand-in for the browser's Java plug-in, the applet host these machines lack. It does the plug-in's part
 * and no more: creates the applet, gives it an AppletStub with the parameters, code base and document base,
 * calls init() and start(), shows it in a window of its size, and calls stop() and destroy() when the
 * window closes. The applets call nothing of an AppletContext, so none is given.
 *
 * Start: java -cp target/welvibex.jar applethost.AppletHost APPLET_CLASS [name=value ...]
 * A codebase=URL pair sets the code base (this folder by default); width= and height= set the window size.
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub {

	private final Map<String, String> parameters = new HashMap<String, String>();
	private final URL codeBase;
	private JFrame frame;
	private boolean active;

	AppletHost(String[] pairs) throws Exception {
		for (String pair : pairs) {
			int sep = pair.indexOf('=');
			parameters.put(pair.substring(0, sep).toLowerCase(), pair.substring(sep + 1));
		}
		String base = parameters.get("codebase");
		codeBase = base != null ? new URL(base) : new File(".").getCanonicalFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		open(args);
	}

	/**
	 * Starts the applet args[0] with the name=value parameters that follow, as the plug-in does
	 * 
	 * @return the running applet
	 */
	public static Applet open(String[] args) throws Exception {
		String[] pairs = new String[args.length - 1];
		System.arraycopy(args, 1, pairs, 0, pairs.length);
		final AppletHost host = new AppletHost(pairs);
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		host.frame = new JFrame(args[0]);
		host.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		host.frame.add(applet);
		applet.init();
		host.active = true;
		applet.start();
		host.appletResize(host.size("width", applet.getWidth()), host.size("height", applet.getHeight()));
		host.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.active = false;
				applet.stop();
				applet.destroy();
			}
		});
		host.frame.setVisible(true);
		return applet;
	}

	private int size(String name, int applet) {
		String value = parameters.get(name);
		return value != null ? Integer.parseInt(value) : Math.max(applet, 1);
	}

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
		frame.getContentPane().setPreferredSize(new Dimension(width, height));
		frame.pack();
	}
}
