package welvibex.rest;

import welvibex.rest.data.RootType;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;

/**
 * Reads the applet's XML configuration from its REST service.
 */
public class WelviBexRESTConfigLoader {

	/**
	 * @param url where the configuration is read from
	 * @param ltpaToken sent as the Cookie header, may be null
	 * @return the configuration
	 * @throws Exception if it cannot be read or parsed
	 */
	public static RootType getRESTConfig(String url, String ltpaToken) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		if (ltpaToken != null)
			connection.setRequestProperty("Cookie", ltpaToken);
		InputStream in = connection.getInputStream();
		try {
			return JAXBContext.newInstance(RootType.class).createUnmarshaller()
					.unmarshal(new StreamSource(in), RootType.class).getValue();
		} finally {
			in.close();
		}
	}
}
