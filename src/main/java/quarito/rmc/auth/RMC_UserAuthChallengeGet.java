/*
 * Command 400 request whose body follows the header: three 128-byte text fields, two ints and a
 * 4-byte peer address, 396 bytes in all. writeCommand sends the header and then these fields from
 * the held UserAuth. readCommand reads the reply header and, unless it reports an error,
 * overwrites that same UserAuth from the reply body. Callers set the UserAuth before sendCmd and
 * read the results from it afterwards.
 */
package quarito.rmc.auth;

import quarito.config.Constants;
import quarito.config.UserAuth;
import quarito.rmc.RMC_Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RMC_UserAuthChallengeGet
  extends RMC_Command
{
  /**
   * 128*3 + 4 + 4 + 4 = 396, the length of the body writeCommand sends after the header.
   */
  public static final int MAIN_SIZE = 396;
  public static final int EXTRA_SIZE = 0;
  private UserAuth user;
  
  public RMC_UserAuthChallengeGet()
  {
    this.cmdType = 400;
    this.mainSize = MAIN_SIZE;
    this.extraSize = EXTRA_SIZE;
    
    this.user = new UserAuth();
    initCommand();
  }
  
  public UserAuth getUser()
  {
    return this.user;
  }
  
  /**
   * The object set here is both sent by writeCommand and overwritten by readCommand.
   */
  public void setUser(UserAuth value)
  {
    this.user = value;
  }
  
  protected void writeCommand(DataOutputStream out)
    throws IOException
  {
    try
    {
      // The header goes first with its main byte count set to MAIN_SIZE, the length of the body
      // written below.
      super.writeCommand(out);
    }
    catch (IOException ioe)
    {
      if (Constants.DEBUG) {
        System.out.println("IOException: " + ioe.getMessage());
      }
      throw new IOException("Failed to write command.");
    }
    byte[] identityBytes = new byte[128];
    byte[] challengeBytes = new byte[128];
    byte[] responseBytes = new byte[128];
    // One low byte per char; a shorter array leaves the rest of the 128 bytes zero, while one
    // longer than 128 throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < this.user.szIdentity.length; i++) {
      identityBytes[i] = ((byte)this.user.szIdentity[i]);
    }
    for (int i = 0; i < this.user.szChallenge.length; i++) {
      challengeBytes[i] = ((byte)this.user.szChallenge[i]);
    }
    for (int i = 0; i < this.user.szResponse.length; i++) {
      responseBytes[i] = ((byte)this.user.szResponse[i]);
    }
    out.write(identityBytes, 0, 128);
    out.write(challengeBytes, 0, 128);
    out.write(responseBytes, 0, 128);
    out.writeInt(this.user.lType);
    out.writeInt(this.user.lFlags);
    // peer address is sent in reverse byte order
    out.write(this.user.addrPeer[3]);
    out.write(this.user.addrPeer[2]);
    out.write(this.user.addrPeer[1]);
    out.write(this.user.addrPeer[0]);
  }
  
  protected void readCommand(DataInputStream in)
    throws IOException
  {
    try
    {
      super.readCommand(in);
    }
    catch (IOException ioe)
    {
      if (Constants.DEBUG) {
        System.out.println("IOException: " + ioe.getMessage());
      }
      throw new IOException("Failed to read command.");
    }
    // An error is detected from the header alone, leaving the body unread in the stream; this
    // throw lies outside the try, so it reaches the caller as IncorrectVersionException rather
    // than being rewrapped.
    if (isError()) {
      throw new IncorrectVersionException();
    }
    byte[] identityBytes = new byte[128];
    byte[] challengeBytes = new byte[128];
    byte[] responseBytes = new byte[128];
    in.readFully(identityBytes, 0, 128);
    in.readFully(challengeBytes, 0, 128);
    in.readFully(responseBytes, 0, 128);
    // Sign-extended widening as in RMC_Header, so only bytes 0 to 127 map to the same char; each
    // loop runs to the UserAuth array length, which must not exceed 128.
    for (int i = 0; i < this.user.szIdentity.length; i++) {
      this.user.szIdentity[i] = ((char)identityBytes[i]);
    }
    for (int i = 0; i < this.user.szChallenge.length; i++) {
      this.user.szChallenge[i] = ((char)challengeBytes[i]);
    }
    for (int i = 0; i < this.user.szResponse.length; i++) {
      this.user.szResponse[i] = ((char)responseBytes[i]);
    }
    this.user.lType = in.readInt();
    this.user.lFlags = in.readInt();
    // Stored in arrival order, without the reversal that writeCommand applies; addrPeer needs at
    // least four elements.
    in.readFully(this.user.addrPeer, 0, 4);
  }
}
