package welvibex.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import welvibex.rest.data.FirewallType;
import welvibex.rest.data.RootType;
import welvibex.rest.data.ServiceType;

class WelviBexRESTConfigLoaderTest {

	@Test
	void readsUserFirewallsAndServicesSendingTheToken() throws Exception {
		byte[] xml = ("<root><username>jdoe</username><gbauthappletconfig>"
				+ "<firewalls><firewall><host>fw1</host><port>77</port><id>u1</id><password>p1</password></firewall>"
				+ "<firewall><host>fw2</host><port>78</port><id>u2</id><password>p2</password></firewall></firewalls>"
				+ "<services><service><host>web</host><ip>127.0.0.1</ip><port>80</port><description>Web</description>"
				+ "</service></services></gbauthappletconfig></root>").getBytes();
		AtomicReference<String> cookie = new AtomicReference<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config", exchange -> {
			cookie.set(exchange.getRequestHeaders().getFirst("Cookie"));
			exchange.sendResponseHeaders(200, xml.length);
			exchange.getResponseBody().write(xml);
			exchange.close();
		});
		server.start();
		RootType root;
		try {
			root = WelviBexRESTConfigLoader.getRESTConfig(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/config", "LtpaToken=x");
		} finally {
			server.stop(0);
		}
		assertEquals("LtpaToken=x", cookie.get());
		assertEquals("jdoe", root.getUsername());
		FirewallType fw = root.getGbauthappletconfig().getFirewalls().getFirewall().get(1);
		assertEquals("fw2:78 u2 p2", fw.getHost() + ":" + fw.getPort() + " " + fw.getId() + " " + fw.getPassword());
		ServiceType service = root.getGbauthappletconfig().getServices().getService().get(0);
		assertEquals("web 127.0.0.1 80 Web", service.getHost() + " " + service.getIp() + " " + service.getPort()
				+ " " + service.getDescription());
	}
}
