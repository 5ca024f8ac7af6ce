/*
 * Runs a single frame connect attempt on a low-priority, non-daemon thread that the constructor
 * starts, and calls release afterwards even when connect throws.
 */
package welvibex.ui;

/**
 * Thread to do an actual connect
 *
 */
public class WelviBexFrameThread extends Thread {

	private WelviBexFrame frame;
	
	protected WelviBexFrameThread(WelviBexFrame frame) {
		this.frame = frame;
	    setPriority(Thread.MIN_PRIORITY);   
	    setDaemon(false);
	    start();       
	}
	
	public void run() {
		try {
			frame.connect();
		} finally {
			frame.release();
		}
	}
	
}
