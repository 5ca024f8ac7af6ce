package welvibex.ui;

import com.Prominic.util.log;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class WelviBexServer extends Thread {
	private int port;

	private InetAddress bindAddr;

	private boolean running = true;

	private ServerSocket server;

	public WelviBexServer(int port, InetAddress bindAddr) {
		this.port = port;
		this.bindAddr = bindAddr;
		this.setPriority(Thread.MIN_PRIORITY);
		this.setDaemon(false);
	}

	public void run() {

		try {
			log.msg("WelviBexServer: binding to " + bindAddr);
			if (bindAddr == null)
				server = new ServerSocket(port);
			else
				server = new ServerSocket(port, 0, bindAddr);
			server.setSoTimeout(15000);

			while (running) {
				try {
					Socket client = server.accept();
					new WelviBexServerThread(this, client);

				} catch (SocketTimeoutException e) {
					// timeout reached, so the while loop can check if needs to
					// exit (running == false);
				}
			}
		} catch (BindException e) {
			System.out.println("Server already running");
			// Server on port already running..
		} catch (IOException e) {
			e.printStackTrace();
		} finally { // do a clean up
			if (server != null) {
				try {
					server.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		running = false;
	}

	public boolean isRunning() {
		return this.running;
	}
	
	public boolean isBound(){
		if (server != null && server.isBound())
			return true;
		return false;
	}

	public void shutdown() {
		this.running = false;
		this.interrupt();
	}

}
