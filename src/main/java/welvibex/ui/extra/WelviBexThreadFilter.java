/*
 * Contract for turning one untyped Vector of entries into another.
 */
package welvibex.ui.extra;

import java.util.Vector;

public interface WelviBexThreadFilter {
	
	public Vector doFilter(Vector list) throws Exception;

}
