package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for the host on the AuthJTable
 */
public class WelviBexTableHostCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 8708393850083644760L;

	public WelviBexTableHostCellRenderer() {
		super();
	}

	protected void setValue(Object value) {
		if (value instanceof AuthInfo) {
			AuthInfo fw = (AuthInfo) value;
			setText(fw.getHost());
			setToolTipText(fw.getHost());
		}
	}

}
