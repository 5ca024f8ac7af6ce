package welvibex.ui;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class WelviBexListDataModel extends AbstractListModel {

	private static final long serialVersionUID = -6190003315281775284L;

	private AuthInfoComparator comparator = new AuthInfoComparator();
	private Vector orderedFirewalls = new Vector();
	private Vector listData = new Vector();

	public int getSize() {
	return orderedFirewalls.size();
}

	public synchronized Object getElementAt(int i) {
	return orderedFirewalls.elementAt(i);
}

	public synchronized void sortRefresh() {
	Vector sortedFirewalls = new Vector();
	Enumeration randomFirewalls = listData.elements();
	AuthInfo[] o = new AuthInfo[listData.size()];

	AuthInfo fw;
	int i = 0;
	while (randomFirewalls.hasMoreElements()) {
		fw = (AuthInfo) randomFirewalls.nextElement();
		o[i] = fw;
		i++;
	}
	Arrays.sort(o, comparator);
	sortedFirewalls = new Vector();

	for (int i1 = 0; i1 < o.length; i1++) {
		sortedFirewalls.add(o[i1]);
	}

	orderedFirewalls = sortedFirewalls;
	fireContentsChanged(this, 0, sortedFirewalls.size() - 1);
}

	public void setListData(Vector data) {
	listData = data;
	sortRefresh();
}
}
