/*
 * Applet that returns the running JVM's java.version property through a public method.
 */
package welvibex.ui;

import java.applet.Applet;

public class DetectPluginApplet extends Applet
{
  private static final long serialVersionUID = 8875505517199353457L;

  public DetectPluginApplet() {}

  public String getJavaVersion() {
    return System.getProperty("java.version");
  }

}
