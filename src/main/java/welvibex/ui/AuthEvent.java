package welvibex.ui;

import java.util.EventObject;

/**
 * An event about an authentication, handed by the EventDispatcher to every EventListener.
 */
public class AuthEvent extends EventObject {

	private static final long serialVersionUID = -2035846311934573512L;

	public AuthEvent(Object source) {
		super(source);
	}
}
