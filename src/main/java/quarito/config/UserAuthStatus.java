/*
 * Holds the two ints that the validate-response commands read after the reply header, plus three
 * single-bit flag constants 1, 2 and 4.
 */
package quarito.config;

public class UserAuthStatus
{
	public static final int	FLG_AUTH_VAL_FAILED				=	1;
	public static final int	FLG_AUTH_VAL_LICENSE_EXCEEDED_VPN =	2;
	public static final int	FLG_AUTH_VAL_LICENSE_EXCEEDED 	=	4;

	public int				lResult				=	0;
	public int				lTimeExpire			=	0;
	public UserAuthStatus() { }
	public int getResult( ) { return lResult; }
	public int getTimeExpire( ) { return lTimeExpire; }
}
