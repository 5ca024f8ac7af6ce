package welvibex.jvmi2;

/**
 * An event of the Windows service control manager, as the service launcher hands it on.
 */
public class SCMEvent {

	private int id;

	public SCMEvent(int id) {
		this.id = id;
	}

	/**
	 * @return the event number, 1 is the shutdown event
	 */
	public int getID() {
		return id;
	}
}
