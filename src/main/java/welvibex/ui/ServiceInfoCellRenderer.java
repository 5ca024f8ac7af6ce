/*
 * Draws table cells as plain white Dialog-font labels holding each value's text.
 */
package welvibex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ServiceInfoCellRenderer extends JLabel implements TableCellRenderer, Serializable {

	private static final long serialVersionUID = 5656781170721572199L;

	public ServiceInfoCellRenderer() {
		super();
		setOpaque(true);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setBackground(Color.white);
	}	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
		
		// One label instance paints every cell, so the text is set on each call, and a null value
		// shows N/A instead of an empty cell.
		if (value != null)
			setText(value.toString());
		else
			setText("N/A");
		
		return this;
	}
}
