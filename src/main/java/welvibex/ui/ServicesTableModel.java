/*
 * Exposes a vector of string arrays as rows of a six-column Swing table with fixed headers, the
 * first header being blank.
 */
package welvibex.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ServicesTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = -6209691321582855679L;
	private static final int COLUMN_COUNT = 6;
	
	private String[] columns = { "", "Host", "Port", "Expected IP", "Lookup IP", "Description" };

	public Vector data;

	/**
	 * Swapping in a new vector fires a full data change so any attached table repaints every row.
	 */
	public void setDataVector(Vector data) {
		this.data = data;
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int index) {
		if (index < 0 || index >= COLUMN_COUNT)
			return null;
		return columns[index];
	}

	@Override
	public int getRowCount() {
		if (data == null) return 0;
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// A null vector, a row past the end or a null row gives null instead of throwing.
		if (data == null) 
			return null;
		if (data.size() == 0)
			return null;
		if (row >= data.size())
			return null;
		if (data.elementAt(row) == null)
			return null;
		return ((String[]) data.elementAt(row))[column];
	}

}
