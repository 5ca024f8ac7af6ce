package quarito.config;

public class UserAuth
{
	public char[]			szIdentity		=	new char[128];
	public char[]			szChallenge		=	new char[128];
	public char[]			szResponse		=	new char[128];
	public int				lType			=	0;
	public int				lFlags			=	0;
	public byte[]			addrPeer		=	new byte[4];
	public UserAuth() { }
}
