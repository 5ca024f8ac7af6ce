package quarito.config;

public class Constants
{
  public static final boolean DEBUG = false;
}
