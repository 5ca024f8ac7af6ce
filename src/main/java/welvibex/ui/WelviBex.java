/*
 * Turns command line options into a layered set of properties and then runs one client action
 * against a local server that it starts itself when needed. The constructor registers the
 * argument, config file and default property sets with Props, and the code reads every setting
 * back through Props after those sets are filled. The call order is initialize(), which runs
 * checkArguments, initLog, loadConfigFile and the home path setup, and then runApp, which picks a
 * single action from the first matching property. Each action opens its own WelviBexClient through
 * getClientConnection and disconnects it when done. The exitCode field is set by the actions, and
 * main passes it to System.exit only when it is not NO_ERROR.
 */
package welvibex.ui;

import com.Prominic.util.ArgTool;
import com.Prominic.util.LogSystem;
import com.Prominic.util.Props;
import com.Prominic.util.log;

import welvibex.jvmi2.SCMEvent;
import welvibex.jvmi2.SCMEventListener;
import welvibex.jvmi2.SCMEventManager;
import welvibex.util.WelviBexUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Command line entry point: parses the arguments, starts the local server if needed
 * and sends the requested commands to it through a WelviBexClient.
 */
public class WelviBex implements SCMEventListener {

	/**
	 * Filled in the constructor and, for home paths, rewritten by initialize(); the config file
	 * set is filled by loadConfigFile and the argument set by checkArguments.
	 */
	protected Properties defProps = null;
    protected Properties cfgProps = null;
    protected Properties argProps = null;

    protected String[] args;

    /**
     * Starts at NO_ERROR, is set to ERROR by main when initialization fails and by the query
     * action when no firewall is authenticated, and is reset to NO_ERROR by several actions on
     * success.
     */
    private int exitCode = 0;

    public static final int NO_ERROR = 0;
    public static final int ERROR    = 128;
    
    private WelviBexServer server;

	/**
	 * Each row holds the short form or null, the long form, whether the option takes a value, the
	 * parsed value (null until the option is seen) and the property key it is stored under.
	 * checkArguments writes column 3 in place, so a second occurrence of an option overwrites the
	 * first.
	 */
	private Object[][] argList = {
				{ null, "--version",                       Boolean.FALSE,  null, "show.version" },
				{ "-h", "--help",                          Boolean.FALSE,  null, "show.help" },
				{ "-c", "--cfg-file=",                     Boolean.TRUE,   null, "cfg.file" },
				{ "-l", "--log-file=",                     Boolean.TRUE,   null, "log.file" },
				{ "-d", "--debug",                         Boolean.FALSE,  null, "debug" },
				{ "-a", "--auth",                          Boolean.FALSE,  null, "auth" },
				{ "-x", "--unauth",                        Boolean.FALSE,  null, "unauth" },
				{ "-q", "--query",                         Boolean.FALSE,  null, "query" },
				{ "-f", "--host",                          Boolean.TRUE,   null, "host" },
				{ "-p", "--port",                          Boolean.TRUE,   null, "port" },
				{ "-ip","--ip-client",                     Boolean.TRUE,   null, "ip-client" },
				{ "-u", "--uid",                           Boolean.TRUE,   null, "uid" },
				{ "-w", "--password",                      Boolean.TRUE,   null, "password" },
				{ "-lh","--localhost",                     Boolean.TRUE,   null, "localhost" },
				{ "-P", "--localport",                     Boolean.TRUE,   null, "localport" },
				{ "-L", "--list-file",                     Boolean.TRUE,   null, "cfg.list" },
				{ null, "--dump",                       	Boolean.FALSE,  null, "cfg.list.dump" },
				{ "-H", "--home",                          Boolean.TRUE,   null, "app.home" },
				{ "-S", "--servermode", 				   Boolean.FALSE,  null, "servermode" },
				{ "-A", "--autoload", 					   Boolean.FALSE,  null, "autoload" },
				{ null, "--xauthallifs", 				   Boolean.FALSE,  null, "authallifs" },
				{ "-s", "--list-available-ip-aliases", 	   Boolean.FALSE,  null, "list.ip" },
				{ null, "--add-keepalive-thread",          Boolean.FALSE,  null, "add.thread" },
				{ null, "--remove-keepalive-thread",       Boolean.FALSE,  null, "remove.thread" },
				{ null, "--display-all-keepalives",        Boolean.FALSE,  null, "display.threads"},
				{ null, "--gui",        				   Boolean.FALSE,  null, "gui"},
				{ null, "--console",        			   Boolean.FALSE,  null, "log.copy_to_console"},
				{ "-v", "--verbose",                       Boolean.FALSE,  null, "verbose" },
    		};

	public WelviBex(String[] args) {

		defProps = new DefaultProperties();
		cfgProps = new Properties();
		argProps = new Properties();
		this.args = args;
		
   		// The same three objects are filled later and read back through Props, so the group has to
   		// be registered before checkArguments and loadConfigFile run.
   		Properties[] props = {argProps, cfgProps, defProps};
		Props.setPropertiesGroup(props);

		// No argument has been parsed yet, so debug, verbose and console copying here come only
		// from the config and default sets; initLog applies debug and verbose again after parsing.
		log.getLogSystem().setDebug(		Props.getBoolean("debug"));
		log.getLogSystem().setWarning(		Props.getBoolean("verbose"));
		log.getLogSystem().setError(		true);
		log.getLogSystem().setNormal(		true);
		log.getLogSystem().setTimeStamp(	false);
		log.getLogSystem().setShowSign(		false);
		log.getLogSystem().setCopyToConsole( Props.getBoolean("log.copy_to_console"));
		log.getLogSystem().setFlush(		true);

	}

	/**
	 * Matches each token against every argList row, stores the values, copies them into argProps
	 * and then handles --version and --help. It returns false on an unknown option, a missing or
	 * bad value, or after printing version or help, and initialize() stops in each of these cases.
	 */
	protected boolean checkArguments(String[] args) {

		int index = -1;
		log.dbg("CHECKING COMMAND LINE ARGUMENTS...");

		log.dbg("args no: " + args.length);
		for(int i = 0; i < args.length; i++) {

			log.dbg("chk arg #" + i + ": " + args[i]);

			boolean fnd = false;
			int j;
			for(j = 0; j < argList.length; j++) {

				// From the switch below, 0 means no match for this row, 1 a match on the short
				// form and 2 a match on the long form.
				index = ArgTool.compareArgument(args[i], (String)argList[j][0], (String)argList[j][1]);
				switch(index) {

					case -1:

						// this should never happen, probably a bug in the used method call
						log.err("UNEXPECTED (WelviBex): bad checkArgument() call for " + args[i] + "/" + argList[j][0] + "/" + argList[j][1]);
						return false;

					case 0:

						break;

					case 1:

						// matches the short form
						log.dbg("matches list[" + j + "] == " + argList[j][0]);
						if(((Boolean)argList[j][2]).equals(Boolean.TRUE)) {

							// needs a value
							if(i == args.length - 1) {

								log.err("MISSING VALUE: for argument " + args[i]);
								return false;

							}

							// Pre-increment consumes the next token as the value, so the outer
							// loop skips it. For "-p 8080" the port row gets "8080" and i moves
							// past it.
							argList[j][3] = args[++i];

						} else {

							argList[j][3] = Boolean.TRUE;

						}

						fnd = true;
						break;

					case 2:

						// matches the long form
						log.dbg("mathes list[" + j + "] == " + argList[j][1]);
						if(((Boolean)argList[j][2]).equals(Boolean.TRUE)) {

							// needs a value in the form var=value

							argList[j][3] = ArgTool.getArgValue(args[i]);
							if(argList[j][3] == null) {

								log.err("BAD ARGUMENT: " + args[i]);
								return false;

							}

						} else {

							argList[j][3] = Boolean.TRUE;

						}

						fnd = true;

						break;

					// fnd stays false here, so the scan goes on to the next row instead of
					// stopping.
					default:

						// this should never happen, probably a bug in the used method call
						log.err("UNEXPECTED (WelviBex): value returned, " + index);
						break;

				}

				if(fnd) {

					log.dbg("match found, break");
					break;

				}

			}

			// j only reaches argList.length when the inner loop ends without the fnd break, so the
			// token matched no row.
			if(j == argList.length) {

				// argument does not match expected values
				log.dbg("no match found");
				log.err("UNKNOWN ARGUMENT: " + args[i]);
				return false;

			}

		}

		// record the argument properties

		log.dbg("ARG PROPERTIES:");

		for(int i = 0; i < argList.length; i++) {

			if(argList[i][3] == null) {

				continue;	// not existing;

			}

			// String.valueOf turns Boolean.TRUE into "true", so flags can later be read with
			// Props.getBoolean and values are stored as strings.
			argProps.put(argList[i][4], String.valueOf(argList[i][3]));

			log.dbg("argList [" + i + "]: " + argList[i][4] + "=" + argList[i][3] );

		}

		// Runs after argProps is filled, so a --version given anywhere on the line wins over every
		// other option.
		if(Props.getBoolean("show.version")) {

			System.out.println(Props.getString("app.info"));
			return false;

		}

		if(Props.getBoolean("show.help")) {

			System.out.println(Props.getString("app.help"));
			return false;

		}

		return true;

	}

	/**
	 * Runs initialize(); stopping after --version or --help is no failure
	 * 
	 * @return true if initialize() failed, false otherwise
	 */
	protected boolean initializeFailed() {

		// The property checks run only when initialize() returns false, so a run that stopped
		// after printing version or help is not treated as a failure and the exit code stays at
		// NO_ERROR.
		return !initialize() && !Props.getBoolean("show.version") && !Props.getBoolean("show.help");

	}

	protected int getExitCode() {

		return exitCode;

	}

	/**
	 * Runs the application
	 * 
	 * @return true if no errors to display, false otherwise 
	 */
	private boolean runApp() {
		// The branches are tried in a fixed order and only the first match runs: dump, IP list,
		// add, remove, display, query, and then the server start with the GUI, auth or file
		// loading. For example, --query together with --auth runs only the query.
		try{
			/**
			 * List the contents of a binary file
			 */
			if(Props.exists("cfg.list") && Props.exists("cfg.list.dump")){
				dumpConnectionsFile(Props.getString("cfg.list"));
				exitCode = NO_ERROR;
			}
			/**
			 * List the ip aliases binded that have keep-alive threads
			 */
			else if(Props.exists("list.ip")){
				WelviBexClient client = getClientConnection();
				listIp(client);
				Thread.sleep(5000);		
				client.disconnect();
				exitCode = NO_ERROR;
			}
			/**
			 * Add a thread
			 */
			else if(Props.exists("add.thread")){
				return addThread();
			}
			/**
			 * Remove a thread
			 */
			else if(Props.exists("remove.thread")){
				return removeThread();
			}
			/**
			 * Display all keep-alives
			 */
			else if(Props.exists("display.threads")){
				return displayThreads();
			}
			/**
			 * Query for the authentication status
			 */
			else if(Props.exists("query")){
				
				WelviBexClient client = getClientConnection();
				Vector list = client.list();
			
				System.out.println("\nFirewall(s) authentication status:");
	
				int ok = 0;
				int disconnected = 0;
				// Each entry counts as either authenticated or disconnected. With three entries
				// and one authenticated, the line reads "1 firewalls OK, 2 firewalls
				// disconnected."
				for(int i=0; i<list.size(); i++){
					AuthInfo info = (AuthInfo)list.elementAt(i);
					if(info.isAuthenticated()){
						ok++;
					}else{
						disconnected++;
					}
					System.out.println(info);
				}
				
				System.out.println("\n" + ok + " firewalls OK, " + disconnected + " firewalls disconnected.");
				
				client.disconnect();

				// An empty list also gives ok == 0, so the exit code becomes ERROR, while the
				// method still returns true and initialization does not count as failed.
				if(ok < 1){	// no firewall is authenticated
					exitCode = ERROR;
				}
				return true;
			}else{
			
			
				// We are now trying to start the server(if not running already) .. and to make a client connection and send/receive 
				// over the connection.
				
				if(!startServer()) {
		            log.err("Failed to start server");
				}else{
		            log.msg("Server started.");
				}
				
				/**
				 * Start GUI
				 */
				if(Props.exists("gui")){
					WelviBexGUI gui = new WelviBexGUI();
					gui.setVisible(true);
					/**
					 * Load connections
					 */
					if(Props.exists("cfg.list")){
				        log.msg("Loading connections file " + Props.getString("cfg.list"));
	
						WelviBexClient client = getClientConnection();
	
						gui.setBgStatus("Loading list...");
	
						// The list file is loaded with the optional ip-client value, while the
						// autoload file below is always loaded with a null IP.
						client.loadFile(Props.getString("cfg.list"),Props.getString("ip-client"));
						
						gui.setBgStatus(" ");
						
						client.disconnect();
					}		
	
					/**
					 * Load connections automatically
					 */
					if(Props.getBoolean("autoload")){
						File autof = new File(Props.getString("autoload.filename"));
						if(autof.exists()){
					        log.msg("Loading auto connections file " + Props.getString("autoload.filename"));
							WelviBexClient client = getClientConnection();
	
							gui.setBgStatus("Loading auto...");
							client.loadFile(Props.getString("autoload.filename"),null);
							gui.setBgStatus(" ");
	
							client.disconnect();
						}else{
					        log.msg("Auto connections file doesn't exist: " + Props.getString("autoload.filename"));
						}
					}
	
					/**
					 * Run client
					 */
					if(Props.exists("auth") || Props.exists("unauth")){
							
							boolean runok = checkAuthInformation();

							if(runok){							
								// Without ip-client the machine's main IP is used and the entry is
								// flagged as the base IP.
								AuthInfo info = new AuthInfo(	Props.getString("uid"), 
																Props.getString("password"), 
																Props.getString("host"), 
																Props.getInt("port"));
						
								if(Props.exists("ip-client")){
									info.setIp(Props.getString("ip-client"));
								}else{
									info.setIp(WelviBexUtil.getMainIp());
									info.setBaseIP(true);
								}
								log.msg(" IP CLIENT " + Props.getString("ip-client"));
								WelviBexClient client = getClientConnection();
	
								if(Props.exists("auth")){
									int ret = client.auth(info);
				
									// Return codes other than the listed ones are not logged; the
									// result does not change the method's return value.
									switch(ret){
										case Constants.AUTH_OK:
											log.msg(info.toString() + " Auth: OK");
										break;
										case Constants.LOGIN_FAILED:
											log.msg(info.toString() + " Auth: LOGIN FAILED");
										break;
										case Constants.CONNECTION_FAILED:
											log.msg(info.toString() + " Auth: CONNECTION FAILED");
										break;
									}
								}else{
	
									int ret = client.unAuth(info);
				
									switch(ret){
										case Constants.UNAUTH_OK:
											log.msg(info.toString() + " UnAuth: OK");
										break;
										case Constants.KEY_NOT_FOUND:
											log.msg(info.toString() + " UnAuth: OBJECT NOT FOUND");
										break;
									}
	
								}
								client.disconnect();
							}
							
							return true;
							
					}else{
							return true;
					}
				}
	
				/**
				 * Run client
				 */
				if(Props.exists("auth") || Props.exists("unauth")){
					
					// checkAuthInformation logs each missing value, and a false result prints the
					// help text and returns false, so main sets the ERROR exit code.
					boolean runok = checkAuthInformation();
					
					if(runok){
						AuthInfo info = new AuthInfo(	Props.getString("uid"), 
														Props.getString("password"), 
														Props.getString("host"), 
														Props.getInt("port"));
				
						if(Props.exists("ip-client")){
							info.setIp(Props.getString("ip-client"));
						}else{
							info.setIp(WelviBexUtil.getMainIp());
							info.setBaseIP(true);
						}
			
						log.msg(" IP CLIENT " + Props.getString("ip-client"));
						WelviBexClient client = getClientConnection();
						
						if(Props.exists("auth")){
			
							int ret = client.auth(info);
		
							switch(ret){
								case Constants.AUTH_OK:
									log.msg(info.toString() + " Auth: OK");
								break;
								case Constants.LOGIN_FAILED:
									log.msg(info.toString() + " Auth: LOGIN FAILED");
								break;
								case Constants.CONNECTION_FAILED:
									log.msg(info.toString() + " Auth: CONNECTION FAILED");
								break;
							}
						}else{
	
							int ret = client.unAuth(info);
		
							switch(ret){
								case Constants.UNAUTH_OK:
									log.msg(info.toString() + " UnAuth: OK");
								break;
								case Constants.KEY_NOT_FOUND:
									log.msg(info.toString() + " UnAuth: OBJECT NOT FOUND");
								break;
							}
	
						}
						client.disconnect();
						return true;
					}else{
						System.out.println(Props.getString("app.help"));
						return runok;
					}
				}else{
					/**
					 * Load connections file
					 */
					if(Props.exists("cfg.list")){
				        log.msg("Loading connections file " + Props.getString("cfg.list"));
	
						WelviBexClient client = getClientConnection();
						// The value returned by loadFile is only logged and does not affect the
						// result.
						log.msg("Load error msg: "+client.loadFile(Props.getString("cfg.list"),Props.getString("ip-client")));
						client.disconnect();
	
						log.msg("Configuration loaded.");
					}
	
					/**
					 * Load connections automatically
					 */
					if(Props.getBoolean("autoload")){
						File autof = new File(Props.getString("autoload.filename"));
						if(autof.exists()){
					        log.msg("Loading auto connections file " + Props.getString("autoload.filename"));
							WelviBexClient client = getClientConnection();
							log.msg("Auto load error msg: "+client.loadFile(Props.getString("autoload.filename"),null));
							client.disconnect();
		
							log.msg("Auto configuration loaded.");
						}else{
					        log.msg("Auto connections file doesn't exist: " + Props.getString("autoload.filename"));
						}
					}

				}
			}
		}catch(Exception e){
			e.printStackTrace();
	        log.err("WelviBex.initialize(): Unexpected Exception: ", e);
	        return false;
		}
		return true;
	}
	
	/**
	 * Gets a client connection to the server
	 * 
	 * @return a new WelviBexClient
	 * @throws IOException if a connection error occurs
	 */
	private WelviBexClient getClientConnection() throws IOException {
		// In desktop mode the host is passed as null and only the port is used; in server mode the
		// localhost property picks the address. Each call opens a new connection that the caller
		// must disconnect.
		WelviBexClient client = new WelviBexClient(Props.getBoolean("servermode") ? Props.getString("localhost") : null, Props.getInt("localport"));
		client.connect();
		return client;
	}

	/**
	 * Returns true at once when isServerRunning reports the port as taken, so an existing server
	 * is reused. Otherwise it starts a new server and waits for it to bind.
	 */
	private boolean startServer() {

		if(!isServerRunning()){

        	log.msg("Running in " + (Props.getBoolean("servermode") ? "server" : "desktop") + " mode on tcp port " + Props.getString("localport") + ". You can send your commands later.");

   			try {
				// In server mode the server binds to the localhost address; otherwise a null
				// address is passed.
				server = new WelviBexServer(Props.getInt("localport"), Props.getBoolean("servermode") ? InetAddress.getByName(Props.getString("localhost")) : null);
			} catch (UnknownHostException e1) {
				log.err("startServer():",e1);
				return false;
			}
			server.start();
			// Polls every 100 ms until the server has bound its socket or its thread has stopped,
			// so no client connects before the port is open.
			while(server.isRunning() && !server.isBound()){
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// A server that stopped before binding counts as a failed start.
			if(!server.isRunning()){
				return false;
			}
			
		}

		return true;

	}
	
	/**
	 * Returns whether the server is running on this host at the specified address/port
	 * 
	 * @return true if server is running, false otherwise
	 */
	private boolean isServerRunning(){
		ServerSocket server = null;
		try{
			server = new ServerSocket(Props.getInt("localport"), 0, InetAddress.getByName(Props.getString("localhost")));
			server.close();
			return false;
			
		}catch(UnknownHostException e){	//Should log!
			e.printStackTrace();
			return true;
		}catch(BindException e){
			return true;
		}catch(IOException e){
			return true;
		}finally{
			if(server != null){
				try{
					server.close();
				}catch(IOException e){
				
				}
			}
		}
	}
	
	/**
	 * Displays all ip aliases with current values
	 * 
	 * @param client a connected client
	 * @throws IOException if an I/O error occurs
	 */
	private void listIp(WelviBexClient client) throws IOException{

		// The list is fetched once, and each local address is then checked against it.
		Vector<AuthInfo> vector = client.list();
		String[] ips = WelviBexUtil.getIPs();
		for(int i=0; i<ips.length; i++){
			if(isAlreadyRunning(ips[i], vector)){
				log.msg(" Ip " + ips[i] + "\tis sending keep-alives");
			}else{
				log.msg(" Ip " + ips[i] + "\tis not sending keep-alives");
			}
		}
	}

	/**
	 * Returns whether a keep-alive is being sent for the specified ip address
	 * 
	 * @param ip ip address to search for
	 * @param vector vector to search in
	 * @return true if a keep-alive is found for the ip address specified, false otherwise
	 */
	private boolean isAlreadyRunning(String ip, Vector<AuthInfo> vector){
		boolean response = false;
		Iterator<AuthInfo> iter = vector.iterator();
		while(iter.hasNext()){
			AuthInfo auth = iter.next();
			if(ip.equals(auth.getIp())){
				response = true;
				break;
			}
		}
		return response;
	}

	/**
	 * Reads the command-line and loads configuration files
	 * 
	 * @return true if ok, false otherwise
	 */
	protected boolean initialize() {

		if(!checkArguments(args)){
			return false;
		}

		if(!initLog()){

			return false;

		}

        if(Props.exists("cfg.file")) {

            if(!loadConfigFile()) {
            	return false;
            }

        }

        // The JGBAUTH_PATH system property wins over app.home, and an empty value counts as no
        // home.
        String home = System.getProperty("JGBAUTH_PATH");
        if(home == null){
        	home = Props.getString("app.home");
        }
        if(home != null && home.length() < 1){
        	home = null;
        }

        // Each default path is joined under home. For example, home "/opt/app" with cfg.ui.hosts
        // "hosts.cfg" gives "/opt/app/hosts.cfg" on a system using "/" as separator. The results
        // are written into defProps.
        if(home != null){
        	defProps.setProperty("cfg.ui.hosts",		home + File.separator + Props.getString("cfg.ui.hosts"));
        	defProps.setProperty("cfg.ui.users",		home + File.separator + Props.getString("cfg.ui.users"));
        	defProps.setProperty("autoload.filename",	home + File.separator + Props.getString("autoload.filename"));
        	defProps.setProperty("license",				home + File.separator + Props.getString("license"));
        }

       log.msg("Running WelviBex v. " + Props.getString("app.version.major") + "." + Props.getString("app.version.minor"));
       log.msg("Server mode: " + Props.getBoolean("servermode"));
       log.msg("Home dir is set to: " + home);
        
			return runApp();

	}

	/**
	 * Initializes log mechanism
	 * 
	 * @return true if ok, false otherwise
	 */
	protected boolean initLog() {

		try {

			if(Props.exists("log.file")) {

				// FileWriter is opened in append mode, so earlier log content is kept.
				PrintWriter file = new PrintWriter(new BufferedWriter(new FileWriter(Props.getString("log.file"), true)));
				LogSystem ls = new LogSystem(file);

				ls.setDebug(		Props.getBoolean("debug"));
				ls.setWarning(		Props.getBoolean("verbose"));
				ls.setError(		true);
				ls.setNormal(		true);
				ls.setTimeStamp(	true);
				ls.setShowSign(		true);
				ls.setCopyToConsole( Props.getBoolean("log.copy_to_console"));
				ls.setFlush(		true);
				ls.setTrace(		Props.getBoolean("trace"));
				ls.setNames(		Props.getBoolean("names"));

				// set the global log system
				log.setLogSystem(ls);

				log.dbg("LOG FILE: " + Props.getString("log.file"));

			} else {

				log.getLogSystem().setTimeStamp(true);
				log.getLogSystem().setDebug(Props.getBoolean("debug"));
				log.getLogSystem().setWarning(Props.getBoolean("verbose"));

			}

		} catch(IOException e) {

			// A file that cannot be opened stops initialize().
			log.err("FILE LOG: cannot initialize, " + Props.getString("log.file") + ", ", e);
			return false;

		}

		log.dbg("COPY LOG TO CONSOLE: " + Props.getBoolean("log.copy_to_console"));
		if(Props.exists("cfg.file")) {

			log.dbg("CFG FILE: " + Props.getString("cfg.file"));

		}

		log.dbg("DEBUG: " + Props.getBoolean("debug"));
		log.dbg("VERBOSE: " + Props.getBoolean("verbose"));

		return true;

	}

	/**
	 * Loads configuration file
	 * 
	 * @return true if ok, false otherwise
	 */
	protected boolean loadConfigFile() {

        try {

            if (!Props.exists("cfg.file")) {

                log.err("cfg.file property not defined!");
                return false;

            }
        	cfgProps.load(new FileInputStream(Props.getString("cfg.file")));

        } catch (FileNotFoundException e) {

            log.err("WelviBex.loadConfigFile(): Can not find properties file! EXITING!");
            return false;

        } catch (IOException e) {

            log.err("WelviBex.loadConfigFile(): Can not read from properties file! EXITING!");
            return false;

        } catch (Exception e) {

        	log.err("WelviBex.loadConfigFile(): UNEXPECTED: " + e.getMessage());
            return false;

        }

        return true;

	}


    /**
     * The listener is registered before initialize() runs, so a shutdown event received during a
     * long action still ends the process.
     */
    public static void main(String[] args) {

    	WelviBex auth = new WelviBex(args);
        SCMEventManager scm = SCMEventManager.getInstance();
		scm.addSCMEventListener(auth);
    	if(auth.initializeFailed()) {
    		auth.exitCode = ERROR;
    	}

		// With NO_ERROR, main returns normally instead of calling System.exit.
		if(auth.getExitCode() != NO_ERROR) {
	
			// exit w/ error code if different than 0
			System.exit(auth.getExitCode());
		
		}

    }

	@Override
	public void handleSCMEvent(SCMEvent event) {
		
		// 1 is the shutdown event
		if(event.getID() == 1){
			
			System.exit(0);	//Normal exit code
			
		}
		
	}
	
	/**
	 * Add a keep-alive thread
	 * 
	 * @return true if ok, false otherwise
	 */
	private boolean addThread(){
		
		boolean response = true;
		
		try{
			
	   		if(checkAuthInformation()){
			
				WelviBexClient client = getClientConnection();
				AuthInfo info = new AuthInfo(	Props.getString("uid"), 
												Props.getString("password"), 
												Props.getString("host"), 
												Props.getInt("port"));
		
				if(Props.exists("ip-client")){
					info.setIp(Props.getString("ip-client"));
				}else{
					info.setIp(WelviBexUtil.getMainIp());
					info.setBaseIP(true);
					log.msg("Using Primary IP");
				}
				int ret = client.auth(info);
	
				switch(ret){
					case Constants.AUTH_OK:
						log.msg(info.toString() + " Auth: OK");
					break;
					case Constants.LOGIN_FAILED:
						log.msg(info.toString() + " Auth: LOGIN FAILED");
					break;
					case Constants.CONNECTION_FAILED:
						log.msg(info.toString() + " Auth: CONNECTION FAILED");
					break;
				}
				client.disconnect();
				exitCode = NO_ERROR;
	   		}else{
				response = false;
	   		}
		}catch(Exception e){
			e.printStackTrace();
			response = false;
		}
		return response;
	}

	/**
	 * Remove a keep-alive thread
	 * 
	 * @return true if ok, false otherwise
	 */
	private boolean removeThread(){
		boolean response = true;
		try{

			WelviBexClient client = getClientConnection();
			if(checkAuthInformation()){
				AuthInfo info = new AuthInfo(	Props.getString("uid"), 
												Props.getString("password"), 
												Props.getString("host"), 
												Props.getInt("port"));
		
				if(Props.exists("ip-client")){
					info.setIp(Props.getString("ip-client"));
				}else{
					log.msg("IP was not found ");
				}
		
				int ret = client.unAuth(info);
	
				switch(ret){
					case Constants.UNAUTH_OK:
						log.msg(info.toString() + " UnAuth: OK");
					break;
					case Constants.KEY_NOT_FOUND:
						log.msg(info.toString() + " UnAuth: OBJECT NOT FOUND");
					break;
				}
	
				client.disconnect();
				exitCode = NO_ERROR;
			}else{
				response = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			response = false;
		}

		return response;
	}


	/**
	 * All four checks always run, so each missing value gets its own error line instead of the
	 * method stopping at the first one.
	 */
	public boolean checkAuthInformation() {
		boolean runok = true;
		if(!Props.exists("host")){
			log.err("Missing argument: firewall host/ip");
			runok = false;
		}
		if(!Props.exists("port")){
			log.err("Missing argument: firewall port");
			runok = false;
		}	            			
		if(!Props.exists("uid")){
			log.err("Missing argument: firewall auth id");
			runok = false;
		}	            			
		if(!Props.exists("password")){
			log.err("Missing argument: firewall auth password");
			runok = false;
		}
		return runok;
	}
	
	/**
	 * Displays all current keep-alive threads
	 * 
	 * @return true if ok, false otherwise
	 */
	private boolean displayThreads(){
		boolean response = true;
		
		System.out.println("Display threads");
		try{
			WelviBexClient client = getClientConnection();
			Vector<AuthInfo> vector = client.list();
			System.out.println("Current threads [" + vector.size() + "]");
			Iterator<AuthInfo> iter = vector.iterator();
			while(iter.hasNext()){
				AuthInfo info = iter.next();
				String isbase = "";
				if(info.isBaseIP()){
					isbase = "(Base IP)";
				}
				String auth = "";
				if(info.isAuthenticated()){
					auth = "Is authenticated";
				}else{
					auth = "Is not authenticated";
				}
				log.msg("Running thread [" + info.getHost() +
											"|" + info.getPort() +
											"|" + info.getUserName() +
											"|" + info.getIp() + isbase + 
											"|" + auth +
											"]");
			}
			client.disconnect();
			exitCode = NO_ERROR;
		}catch(IOException e){
			response = false;
		}
		
		return response;
	}

	/**
	 * Reads AuthInfo objects one after another and prints host, port, IP, base flag, user and
	 * password tab-separated. The first read failing is reported as a failed dump; a failure on
	 * any later read is treated as the end of the file.
	 */
	private boolean dumpConnectionsFile(String filename){
		try{
			ObjectInputStream input = openConnectionsFile(filename);
			Object o = input.readObject();
			// A null object also ends the loop.
			while(o != null){
				AuthInfo info = (AuthInfo)o;
				System.out.println("FW:" + info.getHost() + ":" + info.getPort() + "\t" + 
								   "AUTH_IP:" + info.getIp() + "\t" +
								   "BASE_IP:" + info.isBaseIP() + "\t" +
								   "U:" + info.getUserName() + "\t" +
								   "PW:" + info.getPassword()
				);
				
				try{
					// ObjectInputStream has no end marker, so reading past the last object throws
					// an IOException, usually EOFException, which is taken as the end. A rejected
					// class raises InvalidClassException, which is also an IOException and ends
					// the loop in the same way.
					o = input.readObject();
				}catch(IOException e){
					o = null;
					log.dbg("No objects left to read");
				}
			}
			input.close();
			return true;
		}catch(IOException e){
			log.err("Connections file dump failed: ", e);
		}catch(ClassNotFoundException e){
			log.err("Connections file dump failed: ", e);
		}
		return false;
	}

	/**
	 * Opens a connections file, resolving only the application's own classes
	 * and the core java.* classes they are built from
	 */
	private static ObjectInputStream openConnectionsFile(String filename) throws IOException {
		// The anonymous subclass checks each class as the stream resolves it, before any object of
		// that class is built.
		return new ObjectInputStream(new FileInputStream(filename)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> c = super.resolveClass(desc);
				Class<?> base = c;
				// Array types are checked by their innermost component, so String[][] is judged as
				// java.lang.String.
				while(base.isArray()){
					base = base.getComponentType();
				}
				String name = base.getName();
				// Accepted are primitives, names under welvibex., and java. classes whose class
				// loader is null, meaning the bootstrap loader; a class named java. that is loaded
				// by any other loader is rejected.
				boolean accepted = base.isPrimitive()
						|| name.startsWith("welvibex.")
						|| (base.getClassLoader() == null && name.startsWith("java."));
				if(!accepted){
					throw new InvalidClassException(desc.getName(), "class not accepted in connections file");
				}
				return c;
			}
		};
	}	
}
