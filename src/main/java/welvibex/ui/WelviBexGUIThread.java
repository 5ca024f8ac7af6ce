/*
 * Reloads the GUI's connection list every ten seconds on a low-priority daemon thread that the
 * constructor starts. On IOException it clears the list, reports the error and waits thirty
 * seconds.
 */
package welvibex.ui;

import java.io.IOException;

/**
 * Background GUI thread will just continuously refresh the GNATbox list.
 * 
 *
 */
public class WelviBexGUIThread extends Thread {

	private WelviBexGUI gui;
	private boolean running = true;
	
	public WelviBexGUIThread(WelviBexGUI gui) {
		this.gui = gui;
		setPriority(Thread.MIN_PRIORITY);   
		setDaemon(true);
		start();       
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		while(running) {
			try {
				gui.loadConnectionsList();
				
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ex) {
					
				}
			} catch (IOException ex) {
				gui.clearConnectionsList();
				gui.handleException(ex);
				try {
					Thread.sleep(30000);
				} catch (InterruptedException ex2) {
					ex2.printStackTrace();
				}
				
			}
			
		}
		
	}

	/**
	 * Shutdown thread.
	 */
	public void shutdown() {
		// Clearing the flag and then interrupting wakes any sleep, so the loop ends at its next
		// check.
		running = false;
		interrupt();
	}
}
