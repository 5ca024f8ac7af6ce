/*
 * Fixed 104-byte header whose readHeader and writeHeader use the same field order: signature,
 * command, flags, main and extra byte counts, errno, an unused short, an 80-byte error message and
 * a reserved int. Numbers travel big-endian, as DataOutputStream writes them. The error message is
 * held as chars but crosses the stream as one byte per char.
 */
package quarito.rmc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public class RMC_Header extends RMC_HeaderBase
{
  /**
   * Stamped by the constructor and sent first; readHeader replaces it with whatever the peer sends
   * without comparing it to this value.
   */
  private static final int RMC_SIGNATURE = 1380795185;
  public static final int ERROR_MSG_SIZE = 80;
  private char[] szErrorMsg;
  
  public RMC_Header()
  {
    this.lSignature = RMC_SIGNATURE;
    this.wCmd = 0;
    this.wFlags = 0;
    this.dwNumBytesMain = 0;
    this.dwNumBytesExtra = 0;
    this.errno = 0;
    this.unused = 0;
    this.szErrorMsg = new char[ERROR_MSG_SIZE];
    
    this.dwReserved = 0;
  }
  
  /**
   * Returns all 80 chars, so unused trailing positions appear as NUL characters in the string
   * rather than being trimmed.
   */
  public String getErrorMsg()
  {
    return new String(this.szErrorMsg);
  }
  
  public void readHeader(DataInputStream in)
    throws InterruptedIOException, IOException
  {
    try
    {
      byte[] errorMsgBytes = new byte[ERROR_MSG_SIZE];
      
      this.lSignature = in.readInt();
      this.wCmd = in.readShort();
      this.wFlags = in.readShort();
      this.dwNumBytesMain = in.readInt();
      this.dwNumBytesExtra = in.readInt();
      this.errno = in.readShort();
      this.unused = in.readShort();
      in.readFully(errorMsgBytes, 0, ERROR_MSG_SIZE);
      this.dwReserved = in.readInt();
      // Each byte is widened with sign extension, so bytes 0 to 127 become the same char while
      // bytes 128 to 255 become chars U+FF80 to U+FFFF.
      for (int i = 0; i < this.szErrorMsg.length; i++) {
        this.szErrorMsg[i] = ((char)errorMsgBytes[i]);
      }
    }
    catch (InterruptedIOException ioe)
    {
      throw ioe;
    }
  }
  
  public void writeHeader(DataOutputStream out)
    throws IOException
  {
    // Flags are forced to zero on every write, so a value given to setFlags or received by
    // readHeader is never sent from this header.
    this.wFlags = 0;
    byte[] errorMsgBytes = new byte[ERROR_MSG_SIZE];
    // Only the low byte of each char is kept, e.g. U+0141 goes out as 0x41.
    for (int i = 0; i < this.szErrorMsg.length; i++) {
      errorMsgBytes[i] = ((byte)this.szErrorMsg[i]);
    }
    out.writeInt(this.lSignature);
    out.writeShort(this.wCmd);
    out.writeShort(this.wFlags);
    out.writeInt(this.dwNumBytesMain);
    out.writeInt(this.dwNumBytesExtra);
    out.writeShort(this.errno);
    out.writeShort(this.unused);
    out.write(errorMsgBytes, 0, ERROR_MSG_SIZE);
    out.writeInt(this.dwReserved);
    out.flush();
  }
}
