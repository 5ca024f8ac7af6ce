package welvibex.ui.extra;

import welvibex.ui.WelviBexTableModel;

/**
 * Model of the threads table: the client IPs of the firewall selected above.
 */
public class WelviBexThreadsTableModel extends WelviBexTableModel {

	private static final long serialVersionUID = 4719386059813236262L;
}
