/*
 * Resolves named resources from the classpath, or, once a code base is set, as URLs under that
 * base's Resources/wsdl folder.
 */
package welvibex.ui;

import java.net.MalformedURLException;
import java.net.URL;

public class ResourceManager {
	private static String codeBase = null;

	public static String getCodeBase() {
		return ResourceManager.codeBase;
	}

	public static void setCodeBase(String codeBase) {
		ResourceManager.codeBase = codeBase;
	}
	
	public static URL getResource(String name) {
		if (codeBase == null)
			return ResourceManager.class.getResource(name);
		try {
			// A code base that forms an invalid URL prints the stack trace and yields null.
			return new URL(getCodeBase() + "/Resources/wsdl/" + name);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
