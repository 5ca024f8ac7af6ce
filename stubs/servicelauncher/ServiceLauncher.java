/*
 * Stand-in for the Windows service launcher, the host that runs WelviBex as a Windows service and that
 * these machines lack. It runs WelviBex.main in this JVM with the given arguments, then hands each event
 * number of the service control manager, read one a line from standard input, to SCMEventManager.
 *
 * Start: java -cp target/welvibex.jar servicelauncher.ServiceLauncher [WelviBex arguments]
 */
package servicelauncher;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import welvibex.jvmi2.SCMEventManager;
import welvibex.ui.WelviBex;

public class ServiceLauncher {

	public static void main(String[] args) throws Exception {
		WelviBex.main(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			System.out.println("SCM event " + line.trim());
			SCMEventManager.getInstance().dispatchSCMEvent(Integer.parseInt(line.trim()));
		}
	}
}
