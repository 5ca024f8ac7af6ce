/*
 * Shared fields and accessors for the two header layouts. The declaration order here does not
 * define the wire order; each subclass fixes that in its own readHeader and writeHeader.
 */
package quarito.rmc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class RMC_HeaderBase
{
  public static final int FLG_RMC_REPLY = 1;
  protected int lSignature;
  protected short wCmd;
  protected short wFlags;
  protected int dwNumBytesMain;
  protected int dwNumBytesExtra;
  /**
   * Signed short; RMC_Command.isError treats only values above zero as errors.
   */
  protected short errno;
  protected short unused;
  protected int dwReserved;
  
  public short getErrno()
  {
    return this.errno;
  }
  
  public void setErrno(short value)
  {
    this.errno = value;
  }
  
  public short getCmd()
  {
    return this.wCmd;
  }
  
  public void setCmd(short cmd)
  {
    this.wCmd = cmd;
  }
  
  public short getFlags()
  {
    return this.wFlags;
  }
  
  public void setFlags(short flags)
  {
    this.wFlags = flags;
  }
  
  public int getNumBytesMain()
  {
    return this.dwNumBytesMain;
  }
  
  public void setNumBytesMain(int value)
  {
    this.dwNumBytesMain = value;
  }
  
  public int getNumBytesExtra()
  {
    return this.dwNumBytesExtra;
  }
  
  public void setNumBytesExtra(int value)
  {
    this.dwNumBytesExtra = value;
  }
  
  /**
   * An implementation must read the same fields, in the same order and sizes, that its writeHeader
   * writes.
   */
  public abstract void readHeader(DataInputStream in)
    throws IOException;
  
  public abstract void writeHeader(DataOutputStream out)
    throws IOException;
}
