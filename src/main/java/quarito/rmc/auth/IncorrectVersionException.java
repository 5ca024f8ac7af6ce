/*
 * IOException subclass that the challenge commands throw when the reply header's errno is
 * positive.
 */
package quarito.rmc.auth;

import java.io.IOException;

public class IncorrectVersionException
  extends IOException
{
  private static final long serialVersionUID = 2389334628721366887L;
  
  public IncorrectVersionException() {}
  
  public IncorrectVersionException(String message)
  {
    super(message);
  }
}
