package welvibex.ui;

public class Constants
{
  public static final int AUTH_OK = 0;
  // connection failed
  public static final int CONNECTION_FAILED = -1;
  // auth error (id/pwd wrong or account suspended etc.)
  public static final int LOGIN_FAILED = -2;
  public static final int KEY_NOT_FOUND = -10;

  public static final int UNAUTH_OK = 0;
  
  public static final int IO_OK = 0;
  public static final int IO_ERR = -20;
}
