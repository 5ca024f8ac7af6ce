package welvibex.ui;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableCellRenderer;

public class WelviBexTableStatusCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 7079404019772351332L;

	private Icon authOnIcon = new ImageIcon(getClass().getResource("/Resources/padlock_c_on.gif"));
	private Icon authOffIcon = new ImageIcon(getClass().getResource("/Resources/padlock_c_off.gif"));
	private Icon authOnOffIcon = new ImageIcon(getClass().getResource("/Resources/padlock_c_onoff.gif"));

	public WelviBexTableStatusCellRenderer() {
		super();
	}

	protected void setValue(Object value) {

		if (value instanceof AuthInfo) {
			AuthInfo fw = (AuthInfo) value;

			// Set the status so the icons can be updated
			if (fw.getFailedThreadCount() == 0 && fw.isAuthenticated()) {
				setIcon(authOnIcon);
			} else if (fw.getFailedThreadCount() == fw.getThreadCount()) {
				setIcon(authOffIcon);
			} else {
				setIcon(authOnOffIcon);
			}
		}
	}

}
