package welvibex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WelviBexListCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 3155929645868787822L;

	private Icon authOnIcon;
	private Icon authOffIcon;

	public WelviBexListCellRenderer() {
		setOpaque(true);
		authOnIcon = new ImageIcon(getClass().getResource("/Resources/padlock_c_on.gif"));
		authOffIcon = new ImageIcon(getClass().getResource("/Resources/padlock_c_off.gif"));
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (value instanceof AuthInfo) {
			setFont(new Font("Dialog", Font.PLAIN, 12));
			if (((AuthInfo) value).getUserName() != null)
			{
				setText(((AuthInfo) value).getUserName() + "@" + ((AuthInfo) value).getHost() + ":"
						+ ((AuthInfo) value).getPort());
			}
			else
			{
				setText(((AuthInfo) value).getHost() + ":"
						+ ((AuthInfo) value).getPort());
			}
			setBackground(isSelected ? Color.lightGray : Color.white);
			setForeground(isSelected ? Color.black : Color.black);
			if (((AuthInfo) value).isAuthenticated()) {
				setIcon(authOnIcon);
			} else {
				setIcon(authOffIcon);
			}
		}

		return this;
	}
}
