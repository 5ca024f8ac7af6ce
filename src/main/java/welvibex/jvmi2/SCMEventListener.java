package welvibex.jvmi2;

public interface SCMEventListener {

	public void handleSCMEvent(SCMEvent event);
}
