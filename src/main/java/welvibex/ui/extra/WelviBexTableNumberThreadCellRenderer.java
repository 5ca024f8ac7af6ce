/*
 * Shows an AuthInfo cell value as its thread count, such as "3". For any other value, it sets no
 * text.
 */
package welvibex.ui.extra;

import welvibex.ui.AuthInfo;

import javax.swing.table.DefaultTableCellRenderer;

public class WelviBexTableNumberThreadCellRenderer extends DefaultTableCellRenderer{

	private static final long serialVersionUID = -978781807856296955L;

	public WelviBexTableNumberThreadCellRenderer(){
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof AuthInfo){
			AuthInfo fw = (AuthInfo)value;
			setText(""+fw.getThreadCount());
		}
	}
}
