package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for the port on the AuthJTable
 */
public class WelviBexTablePortCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 6914489444223542804L;

	public WelviBexTablePortCellRenderer() {
		super();
	}

	protected void setValue(Object value) {
		if (value instanceof AuthInfo) {
			AuthInfo fw = (AuthInfo) value;
			setText(fw.getPort() + "");
		}
	}

}
