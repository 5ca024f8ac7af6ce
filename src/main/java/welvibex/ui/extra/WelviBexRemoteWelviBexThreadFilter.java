package welvibex.ui.extra;

import welvibex.ui.AuthInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Filter to group by GB Auth identifier. 
 * The object contains all the aggregated information. 
 * The main objective is count the numbers of threads for each GBA_FW_xx
 */
public class WelviBexRemoteWelviBexThreadFilter implements WelviBexThreadFilter{


	@Override
	public Vector doFilter(Vector vector) throws Exception {
		HashMap<String, AuthInfo> map = new HashMap<String, AuthInfo>();
		HashMap<String, Vector<AuthInfo>> structured = new HashMap<String, Vector<AuthInfo>>();			
		Vector<AuthInfo> info;
		String key;
		AuthInfo current;
		
		Iterator<AuthInfo> iter = vector.iterator();
		while(iter.hasNext()){ //create temporary object structure to group threads by host-user-port
			current = iter.next();
			key = current.getHost()+"|"+current.getUserName()+"|"+current.getPort();
			if (!structured.containsKey(key)){
				info = new Vector<AuthInfo>();
				structured.put(key,info);
			}
			info = structured.get(key);
			info.addElement(current);
		}
		AuthInfo temp;
		Vector<AuthInfo> tempInfo;
		int failedThreads=0;
		int numThreads=0;
		Vector<AuthInfo> response = new Vector<AuthInfo>();
		Iterator<Vector<AuthInfo>> i2 = structured.values().iterator();
		while(i2.hasNext()){ //loop all groups and create the structure GBA-FW to add counters
			temp = null;
			failedThreads = numThreads = 0;
			tempInfo = i2.next();
			Iterator<AuthInfo> i = tempInfo.iterator();
			while (i.hasNext()){
				temp = i.next();
				if (!temp.isAuthenticated()){
					failedThreads++;
				}
				numThreads++;
			}
			if (temp!=null){
				temp.setFailedThreadCount(failedThreads);
				temp.setThreadCount(numThreads);
				response.add(temp);
			}
		}
		return response;
	}
}
