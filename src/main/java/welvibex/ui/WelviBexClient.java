package welvibex.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Client for GNATbox
 */
public class WelviBexClient {

	private String host;
	private int port;
	private Socket client;
	
	/**
	 * Create new client
	 * @param host IP or hostname, "localhost" if null
	 * @param port port
	 */
	public WelviBexClient(String host, int port) {
		this.host = host;
		this.port = port;
		
		if (host == null)
			this.host = "localhost";
	}
	
	/**
	 * Connect to host with established host and port
	 * @throws IOException
	 */
	public synchronized void connect() throws IOException {
			
		client = new Socket(host, port);
		client.setSoTimeout(300000); // five minutes
		
	}
	
	/**
	 * Disconnect from the server
	 * @throws IOException
	 */
	public synchronized void disconnect() throws IOException {
		client.close();
		
	}
	
	/**
	 * Authenticate
	 * @param info authentication info
	 * @return status code
	 * @throws IOException
	 */
	public synchronized int auth(AuthInfo info) throws IOException {
    	client.getOutputStream().write(("auth|"+info.getUserName()+"|"+info.getPassword()+"|"+info.getHost()+"|"+info.getPort()+"|"+info.getIp()+"|"+info.isBaseIP()+"\n").getBytes());
    	client.getOutputStream().flush();
    	
        BufferedReader reader = new BufferedReader (new InputStreamReader(client.getInputStream()));
    	return Integer.parseInt(reader.readLine());    	
    }
	
	/**
	 * Unauthenticate
	 * @param info authentication info
	 * @return status code
	 * @throws IOException
	 */
	public synchronized int unAuth(AuthInfo info) throws IOException {
    	client.getOutputStream().write(("unauth|"+info.getUserName()+"|"+info.getPassword()+"|"+info.getHost()+"|"+info.getPort()+"|"+info.getIp()+"|"+info.isBaseIP()+"\n").getBytes());
    	client.getOutputStream().flush();
    	
        BufferedReader reader = new BufferedReader (new InputStreamReader(client.getInputStream()));
    	return Integer.parseInt(reader.readLine());

    }

	/**
	 * Unauthenticate each IP within a group
	 * @param info authentication info
	 * @return status code
	 * @throws IOException
	 */
	public synchronized int unAuthGroup(AuthInfo info) throws IOException {
    	client.getOutputStream().write(("unauthgroup|"+info.getUserName()+"|"+info.getPassword()+"|"+info.getHost()+"|"+info.getPort()+"|"+info.getIp()+"|"+info.isBaseIP()+"\n").getBytes());
    	client.getOutputStream().flush();
    	
        BufferedReader reader = new BufferedReader (new InputStreamReader(client.getInputStream()));
    	return Integer.parseInt(reader.readLine());

    }

	
	/**
	 * Get the list of authentications known by the server, read until a "0" line.
	 * @return sorted list of authentications present on the GNATbox
	 * @throws IOException
	 */
	public synchronized Vector<AuthInfo> list() throws IOException {
		
    	Vector<AuthInfo> list = new Vector<AuthInfo>();
    	client.getOutputStream().write("list\n".getBytes());
    	client.getOutputStream().flush();
    	
    	BufferedReader reader = new BufferedReader (new InputStreamReader(client.getInputStream()));
    	
    	String line = reader.readLine();
    	while (!line.equals("0")) {
    		StringTokenizer st = new StringTokenizer(line,"|");
    		if (st.countTokens() >= 3) {
    			AuthInfo info = new AuthInfo(null,null,st.nextToken(),Integer.parseInt(st.nextToken()));
    			info.setAuthenticated(Boolean.valueOf(st.nextToken()));
    			
    			if (st.hasMoreTokens())
    				info.setUserName(st.nextToken());
    			
    			if (st.hasMoreTokens())
    				info.setIp(st.nextToken());
    			
    			if (st.hasMoreTokens())
    				info.setBaseIP(Boolean.parseBoolean(st.nextToken()));
    			
    			if (st.hasMoreTokens())
					info.setPassword(st.nextToken());
    			
    			list.add(info);
    		}    		
    		line = reader.readLine();
    	}
    	
    	Collections.sort(list);
		return list;
	}
	
	
	/**
	 * save auth database.
	 * @param filename filename on the server
	 * @return status code
	 * @throws IOException if there is a communications error with gnatbox
	 */
	public synchronized int saveFile(String filename) throws IOException {
		
		client.getOutputStream().write(("save|"+filename+"\n\r").getBytes());
		client.getOutputStream().flush();
				
		BufferedReader reader = new BufferedReader (new InputStreamReader(client.getInputStream()));
    	return Integer.parseInt(reader.readLine());
	}
	
	/**
	 * load auth database.
	 * @param filename filename on the server to load from
	 * @param ipOverride this will override the ip in the auth list, may be null
	 * @return status code
	 * @throws IOException
	 */
	public synchronized int loadFile(String filename, String ipOverride) throws IOException {
		
		if (ipOverride != null) {
			client.getOutputStream().write(("load|"+filename+"|"+ipOverride+"\n\r").getBytes());
		} else {
			client.getOutputStream().write(("load|"+filename+"\n\r").getBytes());
		}
		
		client.getOutputStream().flush();
				
		BufferedReader reader = new BufferedReader (new InputStreamReader(client.getInputStream()));
    	return Integer.parseInt(reader.readLine());
	}
}
