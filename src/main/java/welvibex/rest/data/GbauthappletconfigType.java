package welvibex.rest.data;

public class GbauthappletconfigType {

	private FirewallsType firewalls;
	private ServicesType services;

	public FirewallsType getFirewalls() {
		return firewalls;
	}

	public ServicesType getServices() {
		return services;
	}
}
