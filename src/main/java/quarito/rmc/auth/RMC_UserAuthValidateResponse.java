/*
 * Command 401 that sends the same 396-byte body as its parent from the held UserAuth but reads a
 * different reply: the header followed by two ints into a UserAuthStatus. The parent constructor
 * runs first, so initCommand runs twice and the second call replaces command 400 with 401.
 */
package quarito.rmc.auth;

import quarito.config.Constants;
import quarito.config.UserAuthStatus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RMC_UserAuthValidateResponse
  extends RMC_UserAuthChallengeGet
{
  public static final int MAIN_SIZE = 396;
  public static final int EXTRA_SIZE = 0;
  private UserAuthStatus userStatus;
  
  public RMC_UserAuthValidateResponse()
  {
    this.cmdType = 401;
    this.mainSize = MAIN_SIZE;
    this.extraSize = EXTRA_SIZE;
    
    this.userStatus = new UserAuthStatus();
    initCommand();
  }
  
  public UserAuthStatus getUserStatus()
  {
    return this.userStatus;
  }
  
  public void setUserStatus(UserAuthStatus value)
  {
    this.userStatus = value;
  }
  
  protected void writeCommand(DataOutputStream out)
    throws IOException
  {
    try
    {
      // Runs the parent's full write: header with command 401, then identity, challenge, response,
      // type, flags and peer address.
      super.writeCommand(out);
    }
    catch (IOException ioe)
    {
      if (Constants.DEBUG) {
        System.out.println("IOException: " + ioe.getMessage());
      }
      throw new IOException("Failed to write command.");
    }
  }
  
  protected void readCommand(DataInputStream in)
    throws IOException
  {
    try
    {
      // Calls readHeader directly rather than super.readCommand, so the UserAuth is left unchanged
      // and no exception is raised for a positive errno; callers check isError and the status
      // result instead.
      readHeader(in);
      // Result then expiry, two big-endian ints of 4 bytes each; the header's main byte count is
      // not compared against this.
      this.userStatus.lResult = in.readInt();
      this.userStatus.lTimeExpire = in.readInt();
    }
    catch (IOException ioe)
    {
      if (Constants.DEBUG) {
        System.out.println("IOException: " + ioe.getMessage());
      }
      throw new IOException("Failed to read command.");
    }
  }
}
