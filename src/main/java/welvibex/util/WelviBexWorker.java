package welvibex.util;

import com.Prominic.util.log;

import quarito.config.UserAuth;
import quarito.config.UserAuthStatus;
import quarito.rmc.auth.IncorrectVersionException;
import quarito.rmc.auth.RMC_UserAuthChallengeGet;
import quarito.rmc.auth.RMC_UserAuthChallengeGet35;
import quarito.rmc.auth.RMC_UserAuthValidateResponse;
import quarito.rmc.auth.RMC_UserAuthValidateResponse35;
import quarito.rmc.gbc.RMC_Alive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class WelviBexWorker {

	private boolean is36 = true;
	private SSLSocket socket = null;
	private SSLSocketFactory sf;
	
	private String host;
	private int port;
	
	public WelviBexWorker() {
		createSocketFactory();
	}
	
	
	private void createSocketFactory() {
		
		if (this.sf == null) {
			// Create SSL socket factory
			try {
				WelviBexTrustMgr trustManager = new WelviBexTrustMgr();

				TrustManager[] allCerts = new TrustManager[] { trustManager };

				// Install the all-trusting trust manager of OUR OWN
				SSLContext sc = SSLContext.getInstance("SSL");

				sc.init(null, allCerts, null);

				// Create a socket factory
				this.sf = sc.getSocketFactory();
			} catch (NoSuchAlgorithmException e) {
			} catch (KeyManagementException e) {
			}
		}
	}
	
	
	/**
	 * Creates the socket
	 * @param host
	 * @param port
	 * @throws IOException 
	 */
	public void createSocket(String host, int port) throws IOException{
		this.host = host;
		this.port = port;
		if (this.socket==null){
			this.socket = (SSLSocket) this.sf.createSocket(host, port);
			this.socket.setSoTimeout(60000);
			this.socket.startHandshake();
		}
	}
	
	
	public void createSocket(String host, int port, String ipPeer) throws IOException{
		//just remember de ip and port from the FW
		this.host = host;
		this.port = port;
		InetAddress local = null;
		
		if (ipPeer!=null){
			local = InetAddress.getByName(ipPeer);
			log.msg("Binding to ["+ipPeer+"] ["+this.socket+"] ["+local.getAddress().toString()+" - "+local.getHostAddress()+"]");
		}
		
		if (this.socket==null){
			try { 			
				//bind ip
				log.msg("Binding to "+host+" "+port+" "+local);
				this.socket = (SSLSocket) this.sf.createSocket(host, port,local,0);
				this.socket.setSoTimeout(60000);
				this.socket.startHandshake();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		InetSocketAddress address = (InetSocketAddress)this.socket.getLocalSocketAddress();
		log.msg("Binding to address ["+address.getAddress().getHostAddress()+"], port ["+address.getPort()+"]");
	}
	
	public void closeSocket() throws IOException{
		if (this.socket!=null){
			this.socket.close();
			this.socket = null;
		}
	}
	
	public void killall() {
		try {
			closeSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}			
	}
	
	
	public boolean sendRequest(String user, String challenge, String password, String peer) throws IOException{
		try {
			this.is36 = true;
			return sendRequest36(user, challenge, password, peer);
		}
		catch(IncorrectVersionException e) {
			this.is36 = false;
			return sendRequest35(user, challenge, password);
			
		}
	}
	
	public int sendResponse(String user, String challenge, String password, String peer) throws IOException{
		if (this.is36)
		{
			log.dbg("sending response on 36. Peer: "+peer);
			return sendResponse36(user, challenge, password, peer);
		}
		else{
			return sendResponse35(user, challenge, password);
		}
	}
	
	
	/**
	 * Handler method for the multi-threading communicator.
	 * @param user Data of user for authentication
	 * @return true if the command reported an error, false otherwise.
	 * @throws IOException In case of not being able to read the streams
	 * 
	 */
	public boolean sendRequest35(String user, String challenge, String password) throws IOException, IncorrectVersionException{
		RMC_UserAuthChallengeGet35 rmc_userauth = new RMC_UserAuthChallengeGet35();
		UserAuth userauth = new UserAuth();
		DataOutputStream output;
		DataInputStream input;
		boolean flag = false;
    	
		//create streams for socket communication
		output = new DataOutputStream(this.socket.getOutputStream());
		input = new DataInputStream(this.socket.getInputStream());
		
		//set parameters in UserAuth object
		userauth.szIdentity = user.toCharArray();
		userauth.szChallenge = challenge.toCharArray();
		userauth.szResponse = password.toCharArray();
		
		rmc_userauth.setUser(userauth);
		try {
			rmc_userauth.sendCmd(output, input);
			output.flush();
			
			if (rmc_userauth.isError() == true) {
				flag = true;	
			}
							
		} finally {		
			input = null;
		}
		rmc_userauth = null;
		return flag;
	}
	
	/**
	 * Handler method for the connection response to the WelviBex client.
	 * @param user User to authenticate
	 * @param password Password authentication 
	 * @return half the expire time on success, a negative status code otherwise
	 * @throws IOException
	 */
	public int sendResponse35(String user, String challenge, String password) throws IOException{
		UserAuthStatus userauthstatus = new UserAuthStatus();
		UserAuth userauth = new UserAuth();
		RMC_UserAuthValidateResponse35 rmc_userauthstatus = new RMC_UserAuthValidateResponse35();
        int ttl = -1;
        DataOutputStream output;
    	DataInputStream input;
    	
    	//create streams for socket communication
		output = new DataOutputStream(this.socket.getOutputStream());
		input = new DataInputStream(this.socket.getInputStream());
		
		//set parameters in UserAuth object
		userauth.szIdentity = user.toCharArray();
		userauth.szChallenge = challenge.toCharArray();
		userauth.szResponse = password.toCharArray();
		
		//set parameters for UserAuthValidateResponse object
		rmc_userauthstatus.setUser(userauth);
		rmc_userauthstatus.setUserStatus(userauthstatus);
		
    	try {
			rmc_userauthstatus.sendCmd(output, input);
			output.flush();
		} finally {
			input = null;
		}
		// map the status result to a negative code
		if (rmc_userauthstatus.getUserStatus().getResult() == 0) {
			ttl = rmc_userauthstatus.getUserStatus().getTimeExpire()/2;
        } else if (rmc_userauthstatus.getUserStatus().getResult() == 1) {
            ttl= -2;
        } else if (rmc_userauthstatus.getUserStatus().getResult() == 2) {
            ttl= -3;
        } else if (rmc_userauthstatus.getUserStatus().getResult() == 4) {
            ttl = -4;
        }
		rmc_userauthstatus = null;
		return ttl;
	}

	/**
	 * Handler method for the multi-threading communicator.
	 * @param user Data of user for authentication
	 * @return true if the command reported an error, false otherwise.
	 * @throws IOException In case of not being able to read the streams
	 * 
	 */
	public boolean sendRequest36(String user, String challenge, String password, String peer) throws IOException, IncorrectVersionException{
		peer = null;
		RMC_UserAuthChallengeGet rmc_userauth = new RMC_UserAuthChallengeGet();
		UserAuth userauth = new UserAuth();
		DataOutputStream output;
		DataInputStream input;
		boolean flag = false;
    	
		//create streams for socket communication
		output = new DataOutputStream(this.socket.getOutputStream());
		input = new DataInputStream(this.socket.getInputStream());
		
		//set parameters in UserAuth object
		userauth.szIdentity = user.toCharArray();
		userauth.szChallenge = challenge.toCharArray();
		userauth.szResponse = password.toCharArray();

		try {
			if (peer!=null && peer.length()>1){
				userauth.addrPeer = InetAddress.getByName(peer).getAddress();
			}
		} catch (UnknownHostException e) {
			return false;
		}
		
		rmc_userauth.setUser(userauth);
		try {
			rmc_userauth.sendCmd(output, input);
			output.flush();
			
			if (rmc_userauth.isError() == true) {
				flag = true;	
			}
							
		} finally {		
			input = null;
		}
		rmc_userauth = null;
		return flag;
	}
	
	
	/**
	 * Handler method for the connection response to the WelviBex client.
	 * @param user User to authenticate
	 * @param password Password authentication 
	 * @return half the expire time on success, a negative status code otherwise
	 * @throws IOException
	 */
	public int sendResponse36(String user, String challenge, String password, String peer) throws IOException{
		UserAuthStatus userauthstatus = new UserAuthStatus();
		UserAuth userauth = new UserAuth();
		RMC_UserAuthValidateResponse rmc_userauthstatus = new RMC_UserAuthValidateResponse();
        int ttl = -1;
        DataOutputStream output;
    	DataInputStream input;
    	
    	//create streams for socket communication
		output = new DataOutputStream(this.socket.getOutputStream());
		input = new DataInputStream(this.socket.getInputStream());
		
		//set parameters in UserAuth object
		userauth.szIdentity = user.toCharArray();
		userauth.szChallenge = challenge.toCharArray();
		userauth.szResponse = password.toCharArray();
		
		try {
			if (peer != null) {
				userauth.addrPeer = InetAddress.getByName(peer).getAddress();
			}
		} catch (UnknownHostException e) {
		}
		
		//set parameters for UserAuthValidateResponse object
		rmc_userauthstatus.setUser(userauth);
		rmc_userauthstatus.setUserStatus(userauthstatus);
		
    	try {
			rmc_userauthstatus.sendCmd(output, input);
			output.flush();
		} finally {
			input = null;
		}
		// map the status result to a negative code
		if (rmc_userauthstatus.getUserStatus().getResult() == 0) {
			ttl = rmc_userauthstatus.getUserStatus().getTimeExpire()/2;
        } else if (rmc_userauthstatus.getUserStatus().getResult() == 1) {
            ttl= -2;
        } else if (rmc_userauthstatus.getUserStatus().getResult() == 2) {
            ttl= -3;
        } else if (rmc_userauthstatus.getUserStatus().getResult() == 4) {
            ttl = -4;
        }
		rmc_userauthstatus = null;
		return ttl;
	}
	
	/**
	 * Sends a keep-alive command
	 * @throws InterruptedIOException
	 * @throws IOException
	 */
	public void sendKeepAlive() throws InterruptedIOException, IOException{
		if (this.socket==null){
			throw new IOException("Connection never opened.");
		}
		RMC_Alive rmc_alive = new RMC_Alive();
        DataOutputStream output;
    	DataInputStream input;

    	
    	//create streams for socket communication
		output = new DataOutputStream(this.socket.getOutputStream());
		input = new DataInputStream(this.socket.getInputStream());
		
		rmc_alive.initCommand();
		
		try {
			rmc_alive.sendCmd(output, input);
			log.dbg("WelviBexWorker(): Keep alive return value: [" + rmc_alive.getErrno()+"], ["+rmc_alive.getErrno()+"], ["+Thread.currentThread().getName()+"]");
		}
		finally {
			input = null;
		}
				
		rmc_alive = null;
	}
	
	
}
