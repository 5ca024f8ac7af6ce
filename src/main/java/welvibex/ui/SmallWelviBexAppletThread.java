/*
 * Daemon thread that calls the applet's connectToAll on its loaded list, checks each service from
 * its service list, then polls authentication every five seconds and rechecks services whenever
 * authentication switches on or off. Both checks report 0 when every entry passes, -1 when all
 * fail and 2 when results are mixed. Clearing running through shutdown ends the polling loop and
 * any check in progress.
 */
package welvibex.ui;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class SmallWelviBexAppletThread extends Thread {
	
	private SmallWelviBexApplet applet;
	private boolean running = true;
	
	/**
	 * The thread starts itself at construction, so the applet must already answer connectToAll and
	 * the list loaders.
	 */
	protected SmallWelviBexAppletThread( SmallWelviBexApplet applet ) {
		this.applet = applet;
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(true);
		start();
	}
	
	@Override
	public void run() {
		
		boolean authon = false;
		int auth = applet.connectToAll(applet.loadFwList());

		System.out.println("** Auth status: " + auth);
		
		if (auth >= 0) {
			applet.setAuthStatus(auth);
			authon = true;
		} else
			applet.setAuthStatus(auth);

		applet.setServiceStatus(1);

		System.out.println("Checking service list...");
		applet.setServiceStatus(checkServiceList(applet.loadServiceList()));

		while (running) {
			
			try {

				System.out.println("Checking auth list (main loop)...");
				auth = checkAuthList();
				
				// authon holds the previous poll's state, so services are rechecked only on a
				// transition, not on every poll.
				if (auth < 0) {
					applet.setAuthStatus(-1);
					if (authon)
						applet.setServiceStatus(checkServiceList(applet.loadServiceList()));
					authon = false;
					
				} else {
					applet.setAuthStatus(auth);
					if (!authon)
						applet.setServiceStatus(checkServiceList(applet.loadServiceList()));
					authon = true;
				}
				
				sleep(5000);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("SmallWelviBexAppletThread: stopped.");
	}

	
	protected boolean isRunning() {
		return running;
	}

	protected void setRunning(boolean running) {
		this.running = running;
	}
	
	protected void shutdown() {
		System.out.println("SmallWelviBexAppletThread: alive: " + this.isAlive());
		System.out.println("SmallWelviBexAppletThread: shutting down.");
		setRunning(false);
		// Interrupting cuts the five-second sleep short; the caught exception returns to the loop
		// test, which now sees running false.
		interrupt();
	}	
	
	protected int checkAuthList() {
		int ret = 0;
		boolean one = false;
		Enumeration list = applet.manager.list();
		
		if (! list.hasMoreElements() )
			return -1;

		// Trace: authenticated then not gives 0 then 2; two unauthenticated entries give -1; an
		// empty list already returned -1.
		while (list.hasMoreElements() && running) {
			AuthInfo info = (AuthInfo) list.nextElement();
			if (!info.isAuthenticated()) {
				ret = -1;
				if (one)
					ret = 2;
				continue;
			} 
			one = true;
			if (ret == -1)
				ret = 2;
		}
	
		return ret;
	}

	private int checkServiceList(Vector services) {
		int ret = 0;
		boolean one = false;
		
		try {
			Enumeration list = services.elements();
			while (list.hasMoreElements() && running) {
				String[] service = (String[]) list.nextElement();
				boolean vrfy;
				
				// Each array holds status, host, port and a second address; the host is tried
				// first and the second address only if it fails or the host is null, and the
				// result is written back into element 0.
				if (service[1] != null) {
					vrfy = verifyService(service[1], Integer.parseInt(service[2]), "tcp");
					if (!vrfy && service[3] != null) {
						vrfy = verifyService(service[3], Integer.parseInt(service[2]), "tcp");
					}
				} else {
					vrfy = verifyService(service[3], Integer.parseInt(service[2]), "tcp");
				}
	
				if (!vrfy) {
					ret = -1;
					if (one)
						ret = 2;
					service[0] = "false";
				} else {
					one = true;
					if (ret == -1)
						ret = 2;
					service[0] = "true";
				}
			}
 
			return ret;		
		} catch (NumberFormatException e) {
			if ( one )
				return 2;
			return 0;			
		}
	}
	
	private boolean verifyService(String host, int port, String protocol) {
		// Ports below 1 fail without connecting; TCP connects wait at most 15 seconds, while a UDP
		// connect only records the address without sending anything.
		if (port < 1)
			return false;
		
		try {
			if (protocol.equalsIgnoreCase("udp")) {
				DatagramSocket socket = new DatagramSocket();
				socket.connect(InetAddress.getByName(host), port);
				socket.disconnect();
			} else {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), 15000);
				socket.close();
			}
			
			return true;
		} catch (IOException e) {
			return false;
		}
	}

}
