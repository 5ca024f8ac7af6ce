/*
 * Runs one check of a VerifyServiceFrame on a separate thread, re-enabling the frame's Verify
 * button in finally even if the check throws.
 */
package welvibex.ui;

public class VerifyServiceThread extends Thread {
	private VerifyServiceFrame frame;
	
	protected VerifyServiceThread( VerifyServiceFrame frame ) {
		this.frame = frame;
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(false);
		start();
	}
	
	
	public void run() {
		try {
			frame.verifyService();
		} finally {
			frame.release();
		}
	}

}
