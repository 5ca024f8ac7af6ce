/*
 * Holds one firewall login and keeps it alive. initialize opens the worker's socket, sends request
 * and response with the account's credentials, and sets the shared AuthInfo's authenticated flag.
 * run logs in after a short pause, then sends a keep-alive every 30 seconds until shutdown or
 * until the configured timeout passes. After any failure it closes the socket, waits three minutes
 * and logs in again.
 */
package welvibex.ui;

import com.Prominic.util.Props;
import com.Prominic.util.log;

import welvibex.util.WelviBexWorker;

import java.io.IOException;

public class AuthManagerThread extends Thread
{
  private AuthInfo info;
  private WelviBexWorker worker = new WelviBexWorker();
  /**
   * Absolute expiry time in milliseconds; 0 means none.
   */
  private long timeout;
  private boolean running = true;
  
  private boolean keepAliveException;
  
  public AuthManagerThread(AuthInfo info)
  {
    this.info = info;
    // As a daemon, it does not keep the JVM alive.
    setDaemon(true);
    setPriority(Thread.MIN_PRIORITY);
    setName(info.toString());
  }
  
  /**
   * In servermode the socket binds to the entry's IP, else the localhost setting. The IP goes to
   * the firewall only when ip-client exists, and a response of 0 or more counts as success.
   */
  public int initialize() throws Exception
  {
	int ret = 0;
    if (Props.getBoolean("servermode"))
    {
      worker.createSocket(info.getHost(), info.getPort(), (info.getIp() == null) ? Props.getString("localhost") : info.getIp());
    }
    else worker.createSocket(info.getHost(), info.getPort());
    worker.sendRequest(info.getUserName(), info.getChallenge(), info.getPassword(), Props.exists("ip-client") ? info.getIp() : null);
    ret = worker.sendResponse(info.getUserName(), info.getChallenge(), info.getPassword(), Props.exists("ip-client") ? info.getIp() : null);
    if (ret >= 0) 
    {
      ret = Constants.AUTH_OK;
      info.setAuthenticated(true);
    }
    else 
    {
      // authentication failed (e.g. wrong uid/pwd)
      ret = Constants.LOGIN_FAILED;
      info.setAuthenticated(false);
    }
    return ret;
  }
	
  public void run()
  {
    log.dbg("Authenticated to: " + info.toString());
    
    timeout = 0;
    if (info.getTimeout() > 0) 
    {
      // getTimeout is in seconds, so 3600 gives now plus 3,600,000 ms.
      timeout = System.currentTimeMillis() + (info.getTimeout() * 1000);
    }
    
    boolean connectionAttempted = false;
    
    // An interrupt from shutdown leaves the sleep early, and the loop then ends because running is
    // false.
    while (running)
    {
      try {
        if (!connectionAttempted) {
          connectionAttempted = true;
          sleep(100);
          initialize();
        }
        // Shares the lock with shutdown, so killall cannot run in the middle of a keep-alive.
        synchronized(worker)
        {
          worker.sendKeepAlive();
        }
        sleep(30000);
        // Checked only after each 30-second sleep, so expiry can be noticed up to 30 seconds late.
        if ((timeout > 0) && (timeout < System.currentTimeMillis()))
        {
          running = false;
        }
      }
      catch(IOException e)
      {
        log.err("AuthManagerThread.run(): " + getName() + "IOException ", e);
        // try and reconnect after 3 minutes
        info.setAuthenticated(false);
        try {
          worker.closeSocket();
          try {
            sleep(180000); // 3 minutes
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }
          // Rechecked because shutdown may arrive during the wait.
          if (running) this.initialize();
        }
        catch(Exception ee)
        {
          log.dbg("Connection lost: " + info.toString());
        }
      }
      catch(InterruptedException e) {}
      catch(Exception e)
      {
        log.err("UNEXPECTED Exception: ", e);
        info.setAuthenticated(false);
        try {
          worker.closeSocket();
          try {
            sleep(180000); // 3 minutes
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }
          if (running) this.initialize();
        }
        catch(Exception ee)
        {
          log.dbg("Connection lost: " + info.toString());
        }        
      }
    }
    log.dbg("Connection closed: " + info.toString());
    info.setAuthenticated(false);
  }

  /**
   * Clears the flag before interrupting, so the woken loop exits instead of looping again.
   */
  public void shutdown()
  {
    running = false;
    this.interrupt();
    synchronized(worker)
    {
      worker.killall();
    }
  }

  public long getTimeout()
  {
    return timeout;
  }

  public void setTimeout(long value)
  {
    timeout = value;
  }

}
