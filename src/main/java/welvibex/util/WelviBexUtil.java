/*
 * Resolves the local host name with InetAddress and reports every address bound to it. The
 * addresses come back as text, as a map from text to raw bytes, or minus an exclusion list.
 * Depending on the method, a failed lookup becomes an empty result, null, or the loopback address.
 */
package welvibex.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;

public class WelviBexUtil {

	
	/**
	 * @return Map with Ips and Raw addresses
	 */
	public static HashMap getIpsMap(){
		String hostname=null;
		// Keys are textual addresses and values are raw bytes, 4 for IPv4 or 16 for IPv6. If the
		// lookup fails, an empty map is returned.
		HashMap<String, byte[]> map = new HashMap<String, byte[]>();
		try {
			hostname = InetAddress.getLocalHost().getHostName();
			InetAddress [] addresses = InetAddress.getAllByName(hostname);
			for (int i=0;i<addresses.length;i++){
				map.put(addresses[i].getHostAddress(),addresses[i].getAddress());
			}
			return map;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	public static String [] getIPs(){
		
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			return getIPs(hostname);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// An unresolvable local host yields an empty array rather than null.
			return new String[0];
		}
		
	}
	
	public static String [] getIPs(String hostname){
		String [] response = null;

		try {
			InetAddress [] addresses = InetAddress.getAllByName(hostname);

			if (addresses!=null){
				response = new String[addresses.length];
				for (int i=0;i<addresses.length;i++){
					response[i] = addresses[i].getHostAddress();
				}
				return response;
			} else {
				return null;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Here a failed lookup returns null rather than an empty array.
			return null;
		}
	}
	
	public static Vector getIPsExcluding(Vector excluded){
		Vector<String> response = new Vector<String>();
		String [] ipavailable = WelviBexUtil.getIPs();
		for (int i=0;i<ipavailable.length;i++){
		
			// Vector.contains compares with equals, so excluded must hold strings in the same form
			// that getHostAddress produces.
			if (!excluded.contains(ipavailable[i]))
			{
				response.add(ipavailable[i]);
			}
		}
		return response;
	
	}
	
	public static String getMainIp(){
		String ip=null;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Falls back to the loopback address, so the result is never null.
			ip = InetAddress.getLoopbackAddress().getHostAddress();
		}
		return ip;
	}
	
	public static void main(String[] args) {
		String [] response = null;
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			System.out.println(" Hostname  [" + hostname+"]");
			InetAddress [] addresses = InetAddress.getAllByName(hostname);

			if (addresses!=null){
				System.out.println("Reading addresses [" + addresses.length+"]");
				response = new String[addresses.length];
				for (int i=0;i<addresses.length;i++){
					System.out.println(" address "+i+" - "+addresses[i]+" - " + addresses[i].getAddress());
					response[i] = addresses[i].getHostAddress();
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response = null;
		}
		WelviBexUtil.getIPs();
		
		
		//testing address calculation
		try {
			InetAddress address = InetAddress.getByName("203.0.113.83");
			byte [] ip = address.getAddress();
			// Java bytes are signed, so octets above 127 print as negative numbers; for example,
			// 203 prints as -53.
			System.out.println("["+ip[0]+"] , ["+ip[1]+"] , ["+ip[2]+"] , ["+ip[3]+"]");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
	}
	

}
