package welvibex.ui;

import java.io.Serializable;

/**
 * One firewall authentication for one client IP. Connections lists are these objects
 * written one after the other; the authentication state and the thread counts are not saved.
 */
public class AuthInfo implements Serializable, Comparable<AuthInfo> {

	private static final long serialVersionUID = 3190664322180531477L;

	private String userName;
	private String password;
	private String host;
	private int port;
	private String ip;
	private boolean baseIP = false;
	private String challenge = "default";
	private int timeout = 0;

	private transient boolean authenticated = false;
	private transient int threadCount = 0;
	private transient int failedThreadCount = 0;

	public AuthInfo() {
	}

	public AuthInfo(AuthInfo info) {
		this(info.userName, info.password, info.host, info.port, info.ip, info.baseIP);
		this.challenge = info.challenge;
		this.timeout = info.timeout;
	}

	public AuthInfo(String userName, String password, String host, int port) {
		this.userName = userName;
		this.password = password;
		this.host = host;
		this.port = port;
	}

	public AuthInfo(String userName, String password, String host, int port, String ip) {
		this(userName, password, host, port);
		this.ip = ip;
	}

	public AuthInfo(String userName, String password, String host, int port, String ip, boolean baseIP) {
		this(userName, password, host, port, ip);
		this.baseIP = baseIP;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isBaseIP() {
		return baseIP;
	}

	public void setBaseIP(boolean baseIP) {
		this.baseIP = baseIP;
	}

	public String getChallenge() {
		return challenge;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	/**
	 * @return the time the authentication lasts, in seconds, 0 for no limit
	 */
	public int getTimeout() {
		return timeout;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getFailedThreadCount() {
		return failedThreadCount;
	}

	public void setFailedThreadCount(int failedThreadCount) {
		this.failedThreadCount = failedThreadCount;
	}

	/**
	 * Orders by host, user name and port; 0 for the same firewall login whatever the client IP
	 */
	public int compareTo(AuthInfo other) {
		int c = compare(host, other.host);
		if (c == 0)
			c = compare(userName, other.userName);
		if (c == 0)
			c = Integer.compare(port, other.port);
		return c;
	}

	static int compare(String a, String b) {
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}

	public String toString() {
		return userName + "@" + host + ":" + port + " [" + ip + "]";
	}
}
