/*
 * Runs one listener's handleEvent for one event on a daemon thread that its constructor starts.
 */
package welvibex.ui;

public class EventDispatcherThread extends Thread
{
  private EventListener listener;
  private AuthEvent event;
  
  public EventDispatcherThread(EventListener listener, AuthEvent event)
  {
    this.listener = listener;
    this.event = event;
    setDaemon(true);
    setPriority(Thread.MIN_PRIORITY);
    start();
  }

  public void run()
  {
    listener.handleEvent(event);
  }
}
