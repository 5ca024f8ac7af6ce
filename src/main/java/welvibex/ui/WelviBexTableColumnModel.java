package welvibex.ui;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class WelviBexTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = -1479817442685148528L;

	public WelviBexTableColumnModel() {
		super();
		init();
	}
	
	private void init()
	{		
		int statusWidth = 23;
		int hostWidth = 60;
		int portWidth = 50;
		int threadsWidth = 20;
		int userWidth = 65;

		TableColumn status = new TableColumn();
		status.setHeaderValue("");
		status.setModelIndex(0);
		status.setPreferredWidth(statusWidth);
		status.setMaxWidth(statusWidth);
		status.setMinWidth(statusWidth);
		status.setCellRenderer(new WelviBexTableStatusCellRenderer());

		TableColumn host = new TableColumn();
		host.setHeaderValue("Host");
		host.setModelIndex(0);
		host.setPreferredWidth(hostWidth);
		host.setMinWidth(hostWidth);
		host.setCellRenderer(new WelviBexTableHostCellRenderer());

		TableColumn threads = new TableColumn();
		threads.setHeaderValue("T#");
		threads.setModelIndex(0);
		threads.setPreferredWidth(threadsWidth);
		threads.setMaxWidth(threadsWidth);
		threads.setMinWidth(threadsWidth);
		threads.setCellRenderer(new WelviBexTableThreadsCellRenderer());

		TableColumn port = new TableColumn();
		port.setHeaderValue("Port");
		port.setModelIndex(0);
		port.setPreferredWidth(portWidth);
		port.setMaxWidth(portWidth);
		port.setMinWidth(portWidth);
		port.setCellRenderer(new WelviBexTablePortCellRenderer());

		TableColumn user = new TableColumn();
		user.setHeaderValue("Login");
		user.setModelIndex(0);
		user.setPreferredWidth(userWidth);
		user.setMaxWidth(userWidth);
		user.setMinWidth(userWidth);
		user.setCellRenderer(new WelviBexTableUserCellRenderer());

		this.addColumn(status);
		this.addColumn(host);
		this.addColumn(threads);
		this.addColumn(port);
		this.addColumn(user);

		
	}

}
