/*
 * Keeps one keep-alive worker thread per firewall connection, keyed by the text host:port:ip, in
 * the threads table, and the matching AuthInfo in the connections table. The one-argument auth
 * logs in on the calling thread and registers and starts the thread only after success. With list
 * set, auth skips that login and registers the entry anyway, so its thread logs in on its own.
 * unAuth stops a thread and drops both entries, and unAuthGroup does so for every registered
 * connection whose AuthInfo compares equal to the given one. softUnAuth stops the thread but keeps
 * both entries, and the load methods read entries saved by saveList and feed each into auth.
 */
package welvibex.ui;

import com.Prominic.util.Props;
import com.Prominic.util.log;

import welvibex.util.WelviBexUtil;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AuthManager
{
  /**
   * Shared instance through which main authenticates.
   */
  protected static final AuthManager manager = new AuthManager();
  /**
   * Worker threads by key, also used as the lock around the registration blocks below.
   */
  private Hashtable<String, AuthManagerThread> threads = new Hashtable<String, AuthManagerThread>();
  /**
   * Entries can outlive their worker, for example after softUnAuth, so this table and list() may
   * show stopped connections.
   */
  private Hashtable<String, AuthInfo> connections = new Hashtable<String, AuthInfo>();

  /**
   * Authenticates one fixed account against the host named by the welvibex.firewall system
   * property, then blocks on a console read, since the keep-alive thread is a daemon and would end
   * with main.
   */
  public static void main(String[] args) throws IOException
  {
    AuthInfo info = new AuthInfo();
    String host = "203.0.113.10";
    String fw = "203.0.113.20";
    info.setHost(System.getProperty("welvibex.firewall", "203.0.113.1"));
    info.setUserName("user01");
    info.setPassword("PASSWORD");
    info.setPort(40076);
    info.setChallenge("default");
    AuthManager.manager.auth(info);
    System.out.println("done, if you don't see error then you are login, you can access"+host);
    System.in.read();
  }

  /**
   * Returns CONNECTION_FAILED when initialize throws, LOGIN_FAILED when the firewall rejects the
   * credentials, and AUTH_OK otherwise. A registered thread whose AuthInfo is still authenticated
   * is kept and the new worker shut down; any other registered thread is replaced.
   */
  public int auth(AuthInfo info)
  {
    // The key includes the local IP, so one firewall account can be held once per local address; a
    // null IP becomes the text null.
    String key = info.getHost() + ":" + info.getPort()+":"+info.getIp();
    log.msg("Starting thread [" + key + "]");
    AuthManagerThread am = new AuthManagerThread(info);
    int ret = 0;
    try
    {
      // Runs the full request and response exchange before anything is registered, so this call
      // blocks for the login.
      ret = am.initialize();
    }
    catch(Exception e)
    {
      ret = Constants.CONNECTION_FAILED;
      log.msg("Failed initialization [" + info.toString() + "] " + e.getMessage());
      // The thread was never started, so only its worker needs closing.
      am.shutdown();
    }
    if (ret == Constants.LOGIN_FAILED)
    {
      log.msg("Access denied to [" + info.getHost() + "]");
      am.shutdown();
      return ret;
    }
    else if (ret != Constants.AUTH_OK) return ret;	
    synchronized(threads)
    {
      if (threads.containsKey(key)) 
      {
        AuthInfo ai = connections.get(key);
        if (ai.isAuthenticated())
        {
          am.shutdown();
          return Constants.AUTH_OK;
        }
        // The old thread is stopped before the new one is stored, so one thread per key sends
        // keep-alives.
        threads.remove(key).shutdown();
      }
      if (!threads.containsKey(key))
      {
        threads.put(key, am);
        // run logs in again 100 ms after start, before its first keep-alive.
        am.start();
        connections.remove(key);
        // The stored AuthInfo is the object the thread updates, so isAuthenticated on it follows
        // the thread's live state.
        connections.put(key, info);
      }
    }
    return ret;		
  }
  
  /**
   * With list true, initialize is skipped, ret stays CONNECTION_FAILED and the started thread does
   * the first login; with list false, a failed login returns early as in auth. Unlike auth, a
   * thread already registered for the key is kept and the new one is not started.
   */
  public int auth(AuthInfo info, boolean list)
  {
    String key = info.getHost() + ":" + info.getPort()+":"+info.getIp();
    log.msg("Starting thread (list) [" + key + "]");
    AuthManagerThread am = new AuthManagerThread(info);
    int ret = Constants.CONNECTION_FAILED;
    try
    {
      if (!list) ret = am.initialize();
    }
    catch(Exception e)
    {
      ret = Constants.CONNECTION_FAILED;
      log.msg("Failed initialization to ["+key+"]" + " " +  e.getMessage());
    }
    if (ret != Constants.AUTH_OK) 
    {
      if (!list) return ret;
      if (!connections.containsKey(key)) {
        connections.put(key, info);
      } 
    }
    synchronized(threads)
    {
      if (!threads.containsKey(key))
      {
        // In list mode this always logs FAILED, since ret is never AUTH_OK there.
        log.msg("Adding " + ((ret == Constants.AUTH_OK) ? " OK " : " FAILED ") + " thread ["+key+"]");
        threads.put(key, am);
        am.start();
        connections.remove(key);
        connections.put(key, info);
      }
    }
    return ret;
  }

  /**
   * Returns KEY_NOT_FOUND when no thread is registered for the key, even if a connection entry
   * exists.
   */
  public int unAuth(AuthInfo info)
  {
    // Holding the manager's monitor serializes unAuth calls, including those made by unAuthGroup.
    synchronized(this)
    {
      String key = info.getHost() + ":" + info.getPort()+":"+info.getIp();
      synchronized(threads) {
        if (threads.containsKey(key))
        {
          AuthManagerThread thread = threads.get(key);

          thread.shutdown();
          threads.remove(key);
          connections.remove(key);
          log.msg("Shutdown thread [" + key + "]");
          return Constants.UNAUTH_OK;
        }
        else log.msg("Key no found [" + key + "]");
        return Constants.KEY_NOT_FOUND;
      }
    }
  }
  
  /** removes all authenticated connections and threads belonging to the same user to the same host and port */
  public int unAuthGroup(AuthInfo info)
  {
    String key;
    log.msg("Disconnecting thread-group bound to [" + info.getHost() + "|" + info.getUserName() + "|" + info.getPort() + "]");
     
    AuthInfo current;
    // Matches are collected under the lock and disconnected afterwards, because unAuth removes
    // keys from threads and would change it while this iterator is in use.
    Vector<AuthInfo> list = new Vector<AuthInfo>();
    synchronized(threads) {
      Iterator<String> iter = threads.keySet().iterator();
      while (iter.hasNext())
      {
        key = iter.next();
        current = connections.get(key);
        // Group membership is whatever AuthInfo.compareTo treats as equal to the given info.
        if (current.compareTo(info) == 0) list.add(current);
      }
    }
    // disconnect connections for this group
    for (Iterator<AuthInfo> iter = list.iterator(); iter.hasNext();)
    {
      AuthInfo info_aux = iter.next();
      this.unAuth(info_aux);
    } 
    // Returns UNAUTH_OK even when no connection matched.
    return Constants.UNAUTH_OK;
  }

  /**
   * A later auth for the same key replaces the stopped thread unless its AuthInfo is still marked
   * authenticated.
   */
  public int softUnAuth(AuthInfo info)
  {
    String key = info.getHost() + ":" + info.getPort()+":"+info.getIp();
    synchronized(threads) {
      if (threads.containsKey(key))
      {
        AuthManagerThread thread = threads.get(key);
        // shutdown connection, the thread and connection stay in the lists
        thread.shutdown();
        return Constants.UNAUTH_OK;
      }
      return Constants.KEY_NOT_FOUND;
    }
  }

  public Enumeration<AuthInfo> list()
  {
    // Hashtable enumerations are not fail-fast, so callers may iterate while threads register.
    return connections.elements();
  }
  
  public int size() {
    return connections.size();
  }

  /**
   * Writes entries back to back with no count or end marker, so readers stop at end of file; any
   * IOException gives false.
   */
  public boolean saveList(String filename)
  {
    try
    {
      log.msg("Saving file to ["+filename+"]");
      
      ObjectOutputStream os = new ObjectOutputStream( new FileOutputStream(filename));
      
      Enumeration<AuthInfo> list = this.list();

      while (list.hasMoreElements())
      {
        AuthInfo info = list.nextElement();
        os.writeObject(info);
      }
      os.close();				
      return true;
    }
    catch(IOException e)
    {
      return false;
    }
  }

  /**
   * Each entry goes through auth in list mode, so every loaded connection gets a thread that logs
   * in in the background. With authallifs on, each entry is copied once per local address, so 2
   * entries on a host with 3 addresses give 6 threads. Otherwise the local address is ipOverride,
   * else the stored IP, else the main IP.
   */
  public boolean loadList(String filename, String ipOverride)
  {
    try
    {
      log.msg("Loading file ["+filename+"]");
      
      AuthInfo info;
      
      boolean authAllIfs = Props.getBoolean("authallifs");
      
      String[] ifs = WelviBexUtil.getIPs();
      
      ObjectInputStream os = openList(filename);
      Object o = os.readObject();

      // Entries written by saveList are never null, so the loop normally ends through the
      // EOFException below.
      while (o != null)
      {
    	info = (AuthInfo)o;
    	if (authAllIfs)
    	{
          for (int i=0;i < ifs.length; i++)
    	  {
    	    AuthInfo ifauth = new AuthInfo(info);
    	    ifauth.setIp(ifs[i]);
    	    // An entry counts as the base IP only when its address equals the machine's main IP.
    	    ifauth.setBaseIP(WelviBexUtil.getMainIp().equals(ifauth.getIp()));
            
            log.msg("Loading list (multiple ifs): base=" + ifauth.isBaseIP() + " " + ifauth.getIp() + " " + "local:" + WelviBexUtil.getMainIp());
    	    this.auth(ifauth, true);
    	  }
        }
        else
        {
          if (ipOverride != null) info.setIp(ipOverride);
          if (info.getIp() == null) info.setIp(WelviBexUtil.getMainIp());
          info.setBaseIP(WelviBexUtil.getMainIp().equals(info.getIp()));
          
          log.msg("Loading list (single if): base=" + info.isBaseIP() + " " + info.getIp() + " " + "local:" + WelviBexUtil.getMainIp());
    	  this.auth(info, true);
        }
          
        o = os.readObject();
      }
      
      log.msg("List load complete");
      
      os.close();			
      return true;
    }
    catch(EOFException e)
    {
      // End of file is the normal way out, so it counts as success.
      log.msg("AuthManager.loadList(): EOF");
      return true;
    }
    catch(IOException e)
    {
      log.err("AuthManager.loadList(): IOException ", e);
      e.printStackTrace();
      return false;
    }
    catch(ClassNotFoundException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * First pass: each entry logs in synchronously, and the result is recorded on the first entry
   * seen for its user, host and port. Second pass: each such entry is moved to the main IP, marked
   * as base and registered again through auth in list mode.
   */
  public boolean loadList2(String filename)
  {
    HashMap<String, AuthInfo> map;
    try
    {
      log.msg("Loading file from ["+filename+"]");

      ObjectInputStream os = openList(filename);
      Object o = os.readObject();

      AuthInfo info;

      map = new HashMap<String, AuthInfo>();
      
      while (o != null)
      {
        info = (AuthInfo)o;
        if (info.getIp() == null)
        {
          info.setIp(WelviBexUtil.getMainIp());
          log.msg("Setting thread with IP [" + WelviBexUtil.getMainIp() + "]");
        }
        info.setBaseIP(WelviBexUtil.getMainIp().equals(info.getIp()));

        String key = info.getUserName() + info.getHost() + info.getPort();
        // Later entries for the same account only change the authenticated flag on the first one.
        if (!map.containsKey(key)) map.put(key, info);
        if (this.auth(info) == Constants.AUTH_OK) map.get(key).setAuthenticated(true);
        else map.get(key).setAuthenticated(false);
        try
        {
          o = os.readObject();
        }
        catch(IOException e)
        {
          // Any read error, end of file included, ends the loop rather than the method.
          o = null;
          log.dbg("No objects left to read");
        }
      }

      os.close();

      Iterator<String> iter = map.keySet().iterator();
      String key;
      while (iter.hasNext())
      {
        key = iter.next();
        info = map.get(key);
        // Changing the IP changes the host:port:ip key, so this pass may register under another
        // key than the first.
        info.setIp(WelviBexUtil.getMainIp());
        info.setBaseIP(true);
        this.auth(info, true);
      }
      return true;
    }
    catch(IOException e)
    {
      log.err("AuthManager.loadList2(): IOException ", e);
      e.printStackTrace();
      return false;
    }
    catch(ClassNotFoundException e)
    {
      e.printStackTrace();
      return false;
    }		
  }

  /**
   * resolveClass is called for each class named in the stream before it is loaded. A name
   * isListClass rejects aborts the read with InvalidClassException, an IOException the load
   * methods report as failure.
   */
  private static ObjectInputStream openList(String filename) throws IOException
  {
    return new ObjectInputStream(new FileInputStream(filename))
    {
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
      {
        if (!isListClass(desc.getName()))
          throw new InvalidClassException(desc.getName(), "unexpected class in connections list");
        return super.resolveClass(desc);
      }
    };
  }

  /**
   * Accepts AuthInfo, its superclasses, and the declared type of each serializable field with that
   * type's superclasses; a String field admits java.lang.String and java.lang.Object. Only one
   * level of field types is followed.
   */
  private static boolean isListClass(String name)
  {
    for (Class<?> c = AuthInfo.class; c != null; c = c.getSuperclass())
    {
      if (c.getName().equals(name)) return true;
      ObjectStreamClass osc = ObjectStreamClass.lookup(c);
      // lookup returns null for classes that are not Serializable, such as Object.
      if (osc == null) continue;
      for (ObjectStreamField f : osc.getFields())
      {
        for (Class<?> t = f.getType(); t != null; t = t.getSuperclass())
        {
          if (t.getName().equals(name)) return true;
        }
      }
    }
    return false;
  }

  /**
   * Stops every registered worker but leaves both tables as they are.
   */
  public void shutdown()
  {
    try
    {
      String key;
      AuthManagerThread am;
      Enumeration<String> keys = threads.keys();
      while (keys.hasMoreElements())
      {
        key = keys.nextElement();
        am = threads.get(key);
        am.shutdown();
      }
    }
    catch(Exception e)
    {

    }
  }

  /**
   * 
   * @param info - connection to get timeout for
   * @return -1 = thread does not exist<br>
   * 0 = no connection timeout set<br>
   * Other value = time in milliseconds at which the connection expires
   */
  public long getTimeout(AuthInfo info)
  {
    // A thread whose run has not yet begun also reports 0.
    String key = info.getHost() + ":" + info.getPort()+":"+info.getIp();
    if (threads.containsKey(key))
    {
      AuthManagerThread thread = threads.get(key);
      return thread.getTimeout();        
    }
    else return -1;
  }

  /**
   * Returns the stored entry for the key, not the argument, or null when there is none.
   */
  public AuthInfo getConnection(AuthInfo info)
  {
    String key = info.getHost() + ":" + info.getPort()+":"+info.getIp();
    return connections.get(key);
  }

}
