/*
 * Queues AuthEvents from newEvent and, polling every 100 ms, hands each to every registered
 * listener on its own thread. Events come from a stack, so a backlog is delivered newest first,
 * and shutdown ends the loop by interrupting the sleep.
 */
package welvibex.ui;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class EventDispatcher extends Thread
{
  private boolean running = true;
  private Vector<EventListener> listeners = new Vector<EventListener>();
  private Stack<AuthEvent> events = new Stack<AuthEvent>();
  
  public EventDispatcher()
  {
    setPriority(Thread.MIN_PRIORITY);
    // Not a daemon, so it keeps the JVM alive until shutdown.
    setDaemon(false);
  }

  protected boolean isRunning()
  {
    return this.running;
  }

  public void addEventListener(EventListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeEventListener(EventListener listener)
  {
    listeners.remove(listener);
  }

  public synchronized void newEvent(AuthEvent event)
  {
    events.push(event);
  }
  
  /**
   * One thread per listener per event, so a slow listener holds up neither the others nor the
   * queue.
   */
  private void dispatchEvent(AuthEvent event)
  {
    Enumeration<EventListener> listeners = this.listeners.elements();
    
    while (listeners.hasMoreElements())
    {
      new EventDispatcherThread(listeners.nextElement(), event);
    }
  }
  
  public void run()
  {
    while (this.isRunning())
    {
      try
      {
        while (events.size() > 0)
        {
          this.dispatchEvent(events.pop());
        }
        sleep(100);
      }
      catch(InterruptedException e)
      {
        // interrupted from InterruptedException - shutting down.
        break;
      }
    }
  }
  
  public void shutdown()
  {
    this.running = false;
    this.interrupt();
  }

}
