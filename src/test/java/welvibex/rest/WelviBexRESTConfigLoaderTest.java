package welvibex.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import welvibex.rest.data.FirewallType;
import welvibex.rest.data.RootType;
import welvibex.rest.data.ServiceType;

class WelviBexRESTConfigLoaderTest {

	@Test
	void readsUserFirewallsAndServices() throws Exception {
		File xml = File.createTempFile("config", ".xml");
		Files.writeString(xml.toPath(), "<root><username>jdoe</username><gbauthappletconfig>"
				+ "<firewalls><firewall><host>fw1</host><port>77</port><id>u1</id><password>p1</password></firewall>"
				+ "<firewall><host>fw2</host><port>78</port><id>u2</id><password>p2</password></firewall></firewalls>"
				+ "<services><service><host>web</host><ip>127.0.0.1</ip><port>80</port><description>Web</description>"
				+ "</service></services></gbauthappletconfig></root>");
		RootType root = WelviBexRESTConfigLoader.getRESTConfig(xml.toURI().toString(), "LtpaToken=x");
		assertEquals("jdoe", root.getUsername());
		FirewallType fw = root.getGbauthappletconfig().getFirewalls().getFirewall().get(1);
		assertEquals("fw2:78 u2 p2", fw.getHost() + ":" + fw.getPort() + " " + fw.getId() + " " + fw.getPassword());
		ServiceType service = root.getGbauthappletconfig().getServices().getService().get(0);
		assertEquals("web 127.0.0.1 80 Web", service.getHost() + " " + service.getIp() + " " + service.getPort()
				+ " " + service.getDescription());
	}
}
