package welvibex.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Finds the components of the windows on screen, as a user would see them. */
class SwingFinder {

	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				found.addAll(all(c, type));
		return found;
	}

	/** The button or label of the window with that text */
	static <T extends Component> T find(Component root, Class<T> type, String text) {
		for (T c : all(root, type)) {
			String t = c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JLabel) c).getText();
			if (text.equals(t))
				return c;
		}
		throw new AssertionError("no " + text);
	}

	/** Clicks the button with that text, as the event thread does */
	static void click(Component root, String text) {
		AbstractButton button = find(root, AbstractButton.class, text);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits until a label of the window shows the text, at most 30 s */
	static void awaitLabel(Component root, String text) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (JLabel l : all(root, JLabel.class))
				if (text.equals(l.getText()))
					return;
			Thread.sleep(100);
		}
		fail("no label " + text);
	}

	/** Clicks the button or menu item with that text in whichever window shows it */
	static void clickShown(String text) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				for (AbstractButton b : w.isShowing() ? all(w, AbstractButton.class) : new ArrayList<AbstractButton>())
					if (text.equals(b.getText()) && b.isShowing()) {
						SwingUtilities.invokeLater(b::doClick);
						return;
					}
			Thread.sleep(100);
		}
		fail("nothing shows " + text);
	}

	/** Waits for a window of that class on screen, at most 30 s */
	static <T extends Window> T awaitWindow(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + type.getSimpleName());
	}

	/** Waits for a dialog on screen holding the component type, at most 30 s */
	static <T extends Component> T awaitDialog(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !all(w, type).isEmpty())
					return all(w, type).get(0);
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	/** Waits for a message or question, answers it and tells its message */
	static String answer(int option) throws Exception {
		JOptionPane pane = awaitDialog(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		pane.setValue(option);
		while (pane.isShowing())
			Thread.sleep(50);
		return message;
	}
}
