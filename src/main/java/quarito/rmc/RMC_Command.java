/*
 * Base for request/reply commands exchanged over a pair of data streams: sendCmd writes the
 * request, flushes, then blocks reading the reply into the same object. Subclasses assign cmdType,
 * mainSize and extraSize and then call initCommand so the header carries them. They override
 * writeCommand and readCommand, calling these base versions first so the header always precedes
 * any body. The reply header's error number is what getErrno and isError report.
 */
package quarito.rmc;

import com.Prominic.util.log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public abstract class RMC_Command
{
  /**
   * Single-bit flags; FLG_RMC_VALIDATION is 255, a mask over bits 0 to 7, so it covers the first
   * three flags while 256 and above fall outside it.
   */
  public static final int FLG_RMC_VLD_KEY = 1;
  public static final int FLG_RMC_VLD_LOGGED_IN = 2;
  public static final int FLG_RMC_SRV_ADMIN = 4;
  public static final int FLG_RMC_VALIDATION = 255;
  public static final int FLG_RMC_SRV_FLP_ACCESS = 256;
  public static final int FLG_RMC_SRV_REBOOT = 512;
  public static final int FLG_RMC_SRV_HALT = 1024;
  public static final int FLG_RMC_SRV_UPDATE_MSG = 2048;
  public static final int FLG_RMC_SRV_CLOSE = 4096;
  /**
   * These three values reach the header only through initCommand, so changing them afterwards has
   * no effect on what is sent until initCommand runs again.
   */
  protected short cmdType = 0;
  protected RMC_Header hdr = new RMC_Header();
  protected int mainSize = 0;
  protected int extraSize = 0;
  
  public short getErrno()
  {
    return this.hdr.getErrno();
  }
  
  public String getErrorMsg()
  {
    return this.hdr.getErrorMsg();
  }
  
  public String getErrStr()
  {
    return null;
  }
  
  public RMC_Header getHeader()
  {
    return this.hdr;
  }
  
  /**
   * Constructors call this last, after assigning the three fields; a subclass of a subclass calls
   * it a second time, so the last call wins, e.g. 400 set by the parent constructor is replaced by
   * 401.
   */
  public void initCommand()
  {
    initHeader();
  }
  
  private void initHeader()
  {
    this.hdr.setCmd(this.cmdType);
    this.hdr.setNumBytesMain(this.mainSize);
    this.hdr.setNumBytesExtra(this.extraSize);
  }
  
  /**
   * Only a positive errno counts; zero and negative values both read as success.
   */
  public boolean isError()
  {
    return getErrno() > 0;
  }
  
  protected void readCommand(DataInputStream in)
    throws IOException, InterruptedIOException
  {
    log.dbg("RMC_Command.readCommand(): START " + Thread.currentThread().getName());
    try
    {
      readHeader(in);
    }
    catch (InterruptedIOException ioe)
    {
      ioe.printStackTrace();
      throw new InterruptedIOException("Failed to read command.");
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      throw new IOException("Failed to read command.");
    }
    log.dbg("RMC_Command.readCommand(): END " + Thread.currentThread().getName());
  }
  
  protected void readHeader(DataInputStream in)
    throws IOException, InterruptedIOException
  {
    this.hdr.readHeader(in);
  }
  
  /**
   * The flush between write and read pushes buffered request bytes out before blocking for the
   * reply; without it a buffered stream could leave both sides waiting.
   */
  public void sendCmd(DataOutputStream out, DataInputStream in)
    throws InterruptedIOException, IOException
  {
	log.dbg("RMC_Command.sendCmd(): START " + Thread.currentThread().getName());

    writeCommand(out);
    out.flush();
    readCommand(in);
    
    log.dbg("RMC_Command.sendCmd(): END " + Thread.currentThread().getName());
  }
  
  protected void writeCommand(DataOutputStream out)
    throws IOException
  {
    log.dbg("RMC_Command.writeCommand(): START " + Thread.currentThread().getName());
    
    // Cleared before each write because readCommand stores the reply's errno in this same header,
    // and a reused command would otherwise send it back.
    short errno = 0;
    this.hdr.setErrno(errno);
    try
    {
      this.hdr.writeHeader(out);
    }
    catch (IOException ioe)
    {
      System.out.println("IOException: " + ioe.getMessage());
      throw new IOException("Failed to write command.");
    }
    log.dbg("RMC_Command.writeCommand(): END " + Thread.currentThread().getName());
  }
}
