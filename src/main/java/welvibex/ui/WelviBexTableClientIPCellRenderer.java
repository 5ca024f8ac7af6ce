package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for the client ip on the AuthJTable
 */
public class WelviBexTableClientIPCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 4979058439168127773L;

	public WelviBexTableClientIPCellRenderer() {
		super();
	}

	protected void setValue(Object value) {
		if (value instanceof AuthInfo) {
			AuthInfo fw = (AuthInfo) value;
			setText(fw.getIp());
		}
	}

}
