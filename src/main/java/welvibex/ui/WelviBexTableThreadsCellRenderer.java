package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for the thread count on the AuthJTable
 */
public class WelviBexTableThreadsCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 6914489444233542804L;

	public WelviBexTableThreadsCellRenderer() {
		super();
	}

	protected void setValue(Object value) {
		if (value instanceof AuthInfo) {
			AuthInfo fw = (AuthInfo) value;
			setText(fw.getThreadCount() + "");
		}
	}

}
