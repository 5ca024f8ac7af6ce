/*
 * Keeps only the AuthInfo entries that compare equal to a configured AuthInfo, and returns fresh
 * copies rather than the original objects. The filter must be set through the constructor or
 * setFilter before doFilter runs.
 */
package welvibex.ui.extra;

import welvibex.ui.AuthInfo;

import java.util.Iterator;
import java.util.Vector;

/**
 * Only keep the sthreads belonging to the filter object
 * selected for the local list
 */
public class WelviBexLocalWelviBexThreadFilter implements WelviBexThreadFilter{

	private AuthInfo filter;
	
	public WelviBexLocalWelviBexThreadFilter(){
	}	
	
	public WelviBexLocalWelviBexThreadFilter(AuthInfo filter){
		this.filter = filter;
	}
	/**
	 * @param filter the filter to set
	 */
	public void setFilter(AuthInfo filter) {
		this.filter = filter;
	}

	@Override
	public Vector doFilter(Vector list) throws Exception {
		// A missing filter fails fast with an exception instead of silently matching nothing.
		if (filter==null){
			throw new NullPointerException("Filter object is null");
		}
		AuthInfo info;
		Vector<AuthInfo> response = new Vector<AuthInfo>();
		for(Iterator iter=list.iterator();iter.hasNext();){
			// Each element is cast to AuthInfo, so a list holding any other type throws
			// ClassCastException.
			info = (AuthInfo)iter.next();
			if (info.compareTo(filter)==0){
				// The six-argument constructor takes no authentication state, so that flag is
				// copied on the following line.
				AuthInfo current = new AuthInfo(info.getUserName()
											   ,info.getPassword()
											   ,info.getHost()
											   ,info.getPort()
											   ,info.getIp()
											   ,info.isBaseIP());
				current.setAuthenticated(info.isAuthenticated());
				response.add(current);
			}
		}
		return response;
	}

}
