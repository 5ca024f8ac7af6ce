package welvibex.ui;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class WelviBexTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -7541135141238351030L;

	private AuthInfoComparator comparator = new AuthInfoComparator();
	private Vector orderedFirewalls = new Vector();
	private Vector<AuthInfo> tableData = new Vector<AuthInfo>();
	
	public WelviBexTableModel() {
		super();
	}

	public int getRowCount() {
		return orderedFirewalls.size();
	}

	public int getColumnCount() {
		return 5;
	}

	public Object getValueAt(int row, int column)
	{
		return orderedFirewalls.elementAt(row);
	}
	

	public synchronized void sortRefresh() {
		Vector<AuthInfo> sortedFirewalls = new Vector<AuthInfo>();
		Enumeration<AuthInfo> randomFirewalls = tableData.elements();
		AuthInfo[] o = new AuthInfo[tableData.size()];
		AuthInfo fw;
		int i = 0;
		while (randomFirewalls.hasMoreElements()) {
			fw = randomFirewalls.nextElement();
			o[i] = fw;
			i++;
		}

		Arrays.sort(o, comparator);
		sortedFirewalls = new Vector();

		for (int i1 = 0; i1 < o.length; i1++) {
			sortedFirewalls.add(o[i1]);
		}

		orderedFirewalls = sortedFirewalls;
		fireTableDataChanged();
	}

	public void setListData(Vector<AuthInfo> data)
	{
		tableData = data;
		sortRefresh();
	}
	
	public Vector<AuthInfo> getListData()
	{
		return tableData;
	}
}
