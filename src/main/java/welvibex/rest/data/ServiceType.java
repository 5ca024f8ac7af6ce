package welvibex.rest.data;

public class ServiceType {

	private String host;
	private String ip;
	private int port;
	private String description;

	public String getHost() {
		return host;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getDescription() {
		return description;
	}
}
