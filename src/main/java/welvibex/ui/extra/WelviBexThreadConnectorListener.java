package welvibex.ui.extra;

import java.util.HashMap;

/**
 * An object implementing this interface will receive
 * notifications of new Auththreads objects created.
 */
public interface WelviBexThreadConnectorListener {
	
	/**
	 * The connectThread method is invoked when a new AUTHTHREAD_XXX object 
	 * has been created.
	 * @param e A HashMap containing the list of attributes.
	 */
	public void connectThread(HashMap e);
}
