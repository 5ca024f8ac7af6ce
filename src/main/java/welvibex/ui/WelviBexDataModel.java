/*
 * A Hashtable keyed and valued by plain objects that adds no behaviour; each constructor passes
 * its sizing arguments straight to Hashtable.
 */
package welvibex.ui;

import java.util.Hashtable;

public class WelviBexDataModel extends Hashtable<Object, Object> {

	private static final long serialVersionUID = 5198295964690495845L;

	public WelviBexDataModel(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
		
	}

	public WelviBexDataModel(int initialCapacity) {
		super(initialCapacity);
		
	}

	public WelviBexDataModel() {
		super();
	}

	
}
