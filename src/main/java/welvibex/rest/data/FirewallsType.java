package welvibex.rest.data;

import java.util.ArrayList;
import java.util.List;

public class FirewallsType {

	private List<FirewallType> firewall = new ArrayList<FirewallType>();

	public List<FirewallType> getFirewall() {
		return firewall;
	}
}
