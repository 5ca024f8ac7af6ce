/*
 * Alternative 32-byte header with no error message field, in which each byte count is followed by
 * its paired dwNumUncmp count. readHeader and writeHeader must list the fields in the same order
 * and sizes, because the stream carries no field tags. Unlike RMC_Header, flags are sent as set.
 */
package quarito.rmc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RMC_Header2 extends RMC_HeaderBase
{
  private static final int RMC_SIGNATURE = 1380795186;
  /**
   * Bits 2 and 4 sit beside FLG_RMC_REPLY's bit 1 from the base class, so all three can be
   * combined in wFlags without overlap.
   */
  public static final int FLG_RMC_CMP_MAIN = 2;
  public static final int FLG_RMC_CMP_EXTRA = 4;
  private int dwNumUncmpMain;
  private int dwNumUncmpExtra;
  
  public RMC_Header2()
  {
    this.lSignature = RMC_SIGNATURE;
    this.wCmd = 0;
    this.wFlags = 0;
    this.dwNumBytesMain = 0;
    this.dwNumUncmpMain = 0;
    this.dwNumBytesExtra = 0;
    this.dwNumUncmpExtra = 0;
    this.errno = 0;
    this.unused = 0;
    this.dwReserved = 0;
  }
  
  public int getNumUncmpMain()
  {
    return this.dwNumUncmpMain;
  }
  
  public void setNumUncmpMain(int value)
  {
    this.dwNumUncmpMain = value;
  }
  
  public int getNumUncmpExtra()
  {
    return this.dwNumUncmpExtra;
  }
  
  public void setNumUncmpExtra(int value)
  {
    this.dwNumUncmpExtra = value;
  }
  
  /**
   * Reads exactly 4+2+2+4+4+4+4+2+2+4 = 32 bytes; no field is validated, so a stream carrying the
   * 104-byte RMC_Header layout would be misparsed.
   */
  public void readHeader(DataInputStream in)
    throws IOException
  {
    this.lSignature = in.readInt();
    this.wCmd = in.readShort();
    this.wFlags = in.readShort();
    this.dwNumBytesMain = in.readInt();
    this.dwNumUncmpMain = in.readInt();
    this.dwNumBytesExtra = in.readInt();
    this.dwNumUncmpExtra = in.readInt();
    this.errno = in.readShort();
    this.unused = in.readShort();
    this.dwReserved = in.readInt();
  }
  
  public void writeHeader(DataOutputStream out)
    throws IOException
  {
    // wFlags is not reset here, unlike RMC_Header.writeHeader, so flags chosen through setFlags
    // are transmitted.
    out.writeInt(this.lSignature);
    out.writeShort(this.wCmd);
    out.writeShort(this.wFlags);
    out.writeInt(this.dwNumBytesMain);
    out.writeInt(this.dwNumUncmpMain);
    out.writeInt(this.dwNumBytesExtra);
    out.writeInt(this.dwNumUncmpExtra);
    out.writeShort(this.errno);
    out.writeShort(this.unused);
    out.writeInt(this.dwReserved);
    out.flush();
  }
}
