/*
 * Built-in configuration defaults: application identity strings, the help and about texts built
 * from them, and default values for settings that other classes read through Props, such as
 * servermode, authallifs and localhost.
 */
package welvibex.ui;

import welvibex.util.WelviBexUtil;

import java.util.Properties;

public class DefaultProperties extends Properties
{
  private static final long serialVersionUID = 7492258829664263839L;

  public DefaultProperties()
  {
    // Fixed version values stay in place unless setAppVersion finds a usable manifest version.
    put("app.name", "Java WelviBex");
    put("app.name.short", "JGBAuth");
    put("app.version.major", "1");
    put("app.version.minor", "4.0");
    
    // Runs before app.info and app.info.about are built, so both texts show the manifest version
    // when there is one.
    setAppVersion();
    
    put("app.year", "2007");
    put("app.copyright", "Copyrights (C) 2004-2008\nExample Software Ltd.");
    put("app.licence", "All rights reserved.");
    // The help text starts with app.name.short, so it needs that key to be set first.
    put("app.help",
      "Usage: " + get("app.name.short") + 
      "[-c filename] [-g]|[-a|-x -u uid -w password -f firewall -p firewall_port] " +
      "[-P local_port] [-l filename] [-L connections_file [--dump]] " +
      "[-d] [-v] [-h]\n" +
      "Options:\n" +
      "  -c filename, --cfg-file=filename     configuration file name.\n" +
      "  -l filename, --log-file=filename     log file name.\n" +
      "  -d         , --debug                 enable debug mode.\n" +
      "  -v         , --verbose               enable verbose mode.\n" +
      "  -h         , --help                  display this help and exit.\n" +
      "  -a         , --auth                  auth to firewall.\n" +
      "  -x         , --unauth                stop firewall auth.\n" +
      "  -q\t\t\t, --query                 list authenticated firewalls.\n" +
      "  -u         , --uid                   auth id.\n" +
      "  -w         , --password              auth password.\n" +
      "  -f         , --host                  firewall host or ip.\n" +
      "  -p         , --port                  firewall auth port.\n" +
      "  -ip        , --ip-client             ip to authenticate (force a specific ip to authenticate rather than the default)\n" +
      "  -lh        , --localhost             local host to bind.\n" +
      "  -P         , --localport             local port to bind.\n" +
      "  -S         , --servermode            run in server mode (bind to specific network interface).\n" +
      "  -A         , --autoload              autoload default connections list\n" +
      "             , --xauthallifs            authenticate all network interfaces on this machine\n" +
      "  -s         , --list-available-ip-aliases\n" +
      get("app.name.short") + "\n" +
      "  -L         , --list-file load connections list from file.\n" +
      "             , --dump list contents of the specified connections file\n" +
      "  -H         , --home set application home directory\n" +
      "                 (data files are stored there).\n" +
      "             , --gui                   start in GUI mode.\n"+
      "             , --console               all the messages are printed to stdout.\n" +
      "               --version               display version information and exit"
    );
    put("app.info",
      "\n" +
      get("app.name") + "," + get("app.name.short") + " v" + get("app.version.major") + "." + get("app.version.minor") + "\n" +
      get("app.copyright") + "\n\n" +
      get("app.licence") + "\n"
    );
    put("app.info.about",
      "" + get("app.name") + " v" + get("app.version.major") + "." + get("app.version.minor") + "\n\n" +
      get("app.copyright") + "\n\n" +
      get("app.licence") + "\n" +
      "\n" +
      "JRE version: " + System.getProperty("java.version")
    );
    put("cfg.ui.hosts", "gbhosts.props");
    put("cfg.ui.users", "gbusers.props");
    put("autoload.filename", "autoload.ath");
    put("autoload", "no");
    put("authallifs", "no");
    put("verbose", "no");
    put("log.copy_to_console", "no");
    put("debug", "no");
    put("trace", "no");
    put("names", "no");
    put("show.help", "no");
    put("show.version", "no");
    put("localport", "9555");
    put("license", "license.txt");
    put("servermode", "no");
    // Resolved when the defaults are built. initialize binds to it in servermode when an entry has
    // no IP.
    put("localhost", WelviBexUtil.getMainIp());
  }
  
  // reads major, minor and build from an implementation version like "1.4.0-b12"
  private void setAppVersion() {
    // Null when the package has no manifest version, which keeps the fixed defaults. For
    // 1.4.0-b12: buildi is 5 and minori is 1, giving major 1, minor 4.0 and revision 12, stored as
    // minor 4.0-b12.
    String version = DefaultProperties.class.getPackage().getImplementationVersion();
    if(version != null) {
      int buildi = version.indexOf("-b");
      // A version with no -b suffix, or one starting with it, leaves the defaults.
      if(buildi < 1) {
        return;
      }

      int minori = version.indexOf(".");
      // A version with no dot, or with a dot first, is ignored.
      if(minori < 1) {
        return;
      }

      String major = version.substring(0, minori);
      String minor = version.substring(minori + 1, buildi);
      String revision = version.substring(buildi + 2);

      put("app.version.major", major);
      put("app.version.minor", minor + "-b" + revision);
    }            
  }
}
