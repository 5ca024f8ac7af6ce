package welvibex.jvmi2;

import java.util.Vector;

/**
 * Receives the events of the Windows service control manager from the service launcher
 * and hands each on to every listener.
 */
public class SCMEventManager {

	private static final SCMEventManager instance = new SCMEventManager();

	private Vector<SCMEventListener> listeners = new Vector<SCMEventListener>();

	public static SCMEventManager getInstance() {
		return instance;
	}

	public void addSCMEventListener(SCMEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Called by the service launcher for each event of the service control manager
	 * 
	 * @param id the event number
	 */
	public void dispatchSCMEvent(int id) {
		SCMEvent event = new SCMEvent(id);
		for (SCMEventListener listener : new Vector<SCMEventListener>(listeners)) {
			listener.handleSCMEvent(event);
		}
	}
}
