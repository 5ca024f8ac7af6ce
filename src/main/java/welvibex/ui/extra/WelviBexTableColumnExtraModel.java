/*
 * Builds a two-column table layout: a status column fixed at 23 pixels, and a label column at
 * least 150 pixels wide. Both columns read model index 0, so they show the same cell value through
 * different renderers.
 */
package welvibex.ui.extra;

import welvibex.ui.WelviBexTableStatusCellRenderer;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class WelviBexTableColumnExtraModel extends DefaultTableColumnModel{
	private static final long serialVersionUID = 8326465724514177478L;

	public WelviBexTableColumnExtraModel()
	{
		init();
	}
	
	public void init(){
		int STATUS_WIDTH = 23;
		int LOCAL_IP_WIDTH = 150;
		TableColumn col1 = new TableColumn();
		col1.setHeaderValue("");
		col1.setModelIndex(0);
		col1.setPreferredWidth(STATUS_WIDTH);
		// Setting the minimum, maximum and preferred widths to one value stops the status column
		// from being resized.
		col1.setMaxWidth(STATUS_WIDTH);
    	col1.setMinWidth(STATUS_WIDTH);
		col1.setCellRenderer(new WelviBexTableStatusCellRenderer());

		TableColumn col2 = new TableColumn();
		col2.setHeaderValue("Source IP authed. To FW selected above");
		col2.setModelIndex(0);
		col2.setPreferredWidth(LOCAL_IP_WIDTH);
    	col2.setMinWidth(LOCAL_IP_WIDTH);
		col2.setCellRenderer(new WelviBexTableStatusLabelCellRenderer());
    	
		this.addColumn(col1);
		this.addColumn(col2);
	}
}
