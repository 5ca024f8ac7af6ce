/*
 * Draws a service status cell as an icon over a colored background chosen from the cell value,
 * which is null before any check and a true or false string afterward.
 */
package welvibex.ui;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ServiceStatusCellRenderer extends JLabel implements TableCellRenderer, Serializable {

	private static final long serialVersionUID = -324009131187485956L;

	private Icon serviceOnIcon;
	private Icon serviceOffIcon;
	private Icon serviceNotCheckedIcon;
	
	public ServiceStatusCellRenderer() {
		super();
		setOpaque(true);
		// The three icons load once from the classpath here and are shared by every cell the
		// renderer paints.
		serviceOnIcon = new ImageIcon(getClass().getResource("/Resources/server_c_on.gif"));
		serviceOffIcon = new ImageIcon(getClass().getResource("/Resources/server_c_off.gif"));
		serviceNotCheckedIcon = new ImageIcon(getClass().getResource("/Resources/server.gif"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
		
		// Null means not yet checked: yellow background with the plain server icon.
		if (value == null) {
			setIcon(serviceNotCheckedIcon);
			setBackground(Color.yellow);
			return this;
		} else if (value instanceof String) {
			String serv = (String) value;
			// Matching ignores case, so TRUE gives green; any other string, such as an empty one,
			// and any non-String value end up red with the off icon.
			if ("false".equalsIgnoreCase(serv)) {
				setIcon(serviceOffIcon);
				setBackground(Color.red);
				return this;
			} else if (serv.equalsIgnoreCase("true")) {
				setIcon(serviceOnIcon);
				setBackground(Color.green);
				return this;
			}
			setIcon(serviceOffIcon);
			setBackground(Color.red);
		} else {
			setIcon(serviceOffIcon);
			setBackground(Color.red);
		}
		
		return this;
	}
	
}
