package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for the user name on the AuthJTable
 */
public class WelviBexTableUserCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 761983377803151951L;

	public WelviBexTableUserCellRenderer() {
		super();
	}

	protected void setValue(Object value) {
		if (value instanceof AuthInfo) {
			AuthInfo fw = (AuthInfo) value;
			setText(fw.getUserName());
			setToolTipText(fw.getUserName());
		}
	}

}
