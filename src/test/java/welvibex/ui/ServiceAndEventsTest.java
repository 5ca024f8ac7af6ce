package welvibex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ServiceAndEventsTest {

	@Test
	void serviceStopEventEndsTheProgramOthersDoNot() throws Exception {
		int port = ChildJvm.freePort();
		ChildJvm service = ChildJvm.start("servicelauncher.ServiceLauncher", "-P", "" + port);
		service.await("Server started.");
		OutputStream scm = service.process().getOutputStream();
		scm.write("5\n".getBytes());
		scm.flush();
		service.await("SCM event 5");
		assertEquals("0", ChildJvm.send(port, "list"));
		scm.write("1\n".getBytes());
		scm.flush();
		assertEquals(0, service.exitCode());
	}

	@Test
	void dispatcherDeliversEachEventToEveryListenerAdded() throws Exception {
		List<AuthEvent> first = new Vector<>();
		List<AuthEvent> second = new Vector<>();
		List<AuthEvent> removed = new Vector<>();
		EventDispatcher dispatcher = new EventDispatcher();
		dispatcher.addEventListener(first::add);
		dispatcher.addEventListener(second::add);
		EventListener gone = removed::add;
		dispatcher.addEventListener(gone);
		dispatcher.removeEventListener(gone);
		AuthEvent event = new AuthEvent(new AuthInfo());
		dispatcher.newEvent(event);
		dispatcher.start();
		for (int i = 0; i < 50 && (first.isEmpty() || second.isEmpty()); i++) {
			Thread.sleep(100);
		}
		dispatcher.shutdown();
		dispatcher.join(5000);
		assertFalse(dispatcher.isAlive());
		assertSame(event, first.get(0));
		assertTrue(second.size() == 1 && removed.isEmpty());
	}
}
