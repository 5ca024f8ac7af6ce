package welvibex.ui;

import java.awt.Window;

import javax.swing.AbstractButton;

/**
 * Runs a program's main in this JVM and tells which of its windows show: the Terms dialog,
 * declined at once, and the main window.
 */
public class WindowWatcher {

	public static void main(String[] args) throws Exception {
		Thread watcher = new Thread(() -> {
			boolean shown = false;
			while (!shown) {
				for (Window w : Window.getWindows()) {
					if (w instanceof TermsDialog && w.isShowing()) {
						System.out.println("Terms shown");
						SwingFinder.find(w, AbstractButton.class, "Decline").doClick();
					} else if (w instanceof WelviBexGUI && w.isShowing()) {
						synchronized (w) { // Frame.setTitle writes the title under this lock, in another thread
							System.out.println("Window shown: " + ((WelviBexGUI) w).getTitle());
						}
						shown = true;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
	}
}
