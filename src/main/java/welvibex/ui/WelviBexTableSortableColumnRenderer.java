package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

public class WelviBexTableSortableColumnRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -7464128381867141188L;

	public WelviBexTableSortableColumnRenderer() {
		super();
	}

}
