package welvibex.rest.data;

public class FirewallType {

	private String host;
	private int port;
	private String id;
	private String password;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}
}
