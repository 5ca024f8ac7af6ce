/*
 * Draws services-list entries, each a string array whose first two elements are shown joined by a
 * colon and whose third picks the on or off icon.
 */
package welvibex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ServicesListCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 6178156832149841017L;

	private Icon serviceOnIcon;
	private Icon serviceOffIcon;
	
	public ServicesListCellRenderer() {
		super();
		setOpaque(true);
		serviceOnIcon = new ImageIcon(getClass().getResource("/Resources/server_c_on.gif"));
		serviceOffIcon = new ImageIcon(getClass().getResource("/Resources/server_c_off.gif"));
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		// Values that are not string arrays return the label unchanged from its last use; arrays
		// need at least three elements.
		if (value instanceof String[]) {
			
			String[] serv = (String[]) value;
			setFont(new Font("Dialog", Font.PLAIN, 12));
			// For example {"gw", "443", "TRUE"} shows gw:443 with the on icon, since the status
			// match ignores case, while a null status shows the off icon.
			setText(serv[0] + ":" + serv[1]);
			setBackground(isSelected ? Color.lightGray : Color.white);
			setForeground(isSelected ? Color.black : Color.black);
			
			if (serv[2] == null) {
				setIcon(serviceOffIcon);
				return this;
			} else if (serv[2].equalsIgnoreCase("true")) {
				setIcon(serviceOnIcon);
				return this;
			}
			
			setIcon(serviceOffIcon);
			
		}
		
		return this;
	}
	
}
