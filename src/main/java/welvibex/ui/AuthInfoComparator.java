package welvibex.ui;

import java.util.Comparator;

/**
 * Orders authentications as AuthInfo does, then by client IP.
 */
public class AuthInfoComparator implements Comparator<AuthInfo> {

	public int compare(AuthInfo a, AuthInfo b) {
		int c = a.compareTo(b);
		return c != 0 ? c : AuthInfo.compare(a.getIp(), b.getIp());
	}
}
