package welvibex.ui.extra;

import welvibex.ui.AuthInfo;

import javax.swing.table.DefaultTableCellRenderer;

public class WelviBexTableStatusLabelCellRenderer extends DefaultTableCellRenderer{

	private static final long serialVersionUID = 2695644005215672605L;
	
	public WelviBexTableStatusLabelCellRenderer(){
	}

	/**
	 * Render the selected network interface considering if it is set as
	 * Base IP or not
	 */
	@Override
	protected void setValue(Object value) {
		if (value instanceof AuthInfo){
			AuthInfo fw = (AuthInfo)value;
			if (fw.isBaseIP()){
				setText(""+fw.getIp()+"(Base IP)");
			} else {
				setText(fw.getIp());	
			} 		
		}
	}

}
