/*
 * Callback that EventDispatcher calls for each AuthEvent on a separate thread.
 */
package welvibex.ui;

public interface EventListener
{
  public void handleEvent(AuthEvent event);
}
