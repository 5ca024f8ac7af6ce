/*
 * Runs a small status strip in a web page: a padlock label for firewall authentication, a server
 * label for service status and an arrow label that opens the options menu. init checks license
 * acceptance, points ResourceManager at a jar URL, fetches a RootType configuration over REST with
 * an LTPA token, installs the Props defaults, builds the strip and creates the background thread,
 * passing it this applet. The list loaders turn the configuration into the shared services vector
 * and into AuthInfo lists, and connectToAll authenticates those through the shared AuthManager,
 * giving codes that setAuthStatus and setServiceStatus show as icon and colour. Menu items,
 * double-clicks and the public js methods, which page scripts can call, all act on the same
 * manager, services vector and status fields. getJPanel must run before either status setter,
 * because both setters dereference the labels it creates.
 */
package welvibex.ui;

import com.Prominic.util.Props;

import welvibex.rest.WelviBexRESTConfigLoader;
import welvibex.rest.data.FirewallType;
import welvibex.rest.data.RootType;
import welvibex.rest.data.ServiceType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Java WelviBex Applet small version.
 *
 */
public class SmallWelviBexApplet extends JApplet {

    private static final long serialVersionUID = -9057554995807291214L;
    	
    /**
     * Of these parameter names, RESTLoadConfig reads the LTPA token and REST URL, and
     * termsAccepted reads the license text.
     */
    public static final String PARAM_LTPA_TOKEN = "ltpaToken";
    public static final String PARAM_WS_URL = "wsUrl";
    public static final String PARAM_REST_URL = "restUrl";
    public static final String PARAM_CUSTOMER_ID = "customerID";
    public static final String PARAM_LICENSE = "license";
    
    private JPopupMenu optionsPopupMenu = null;
	private JMenuItem jMenuItem = null;
	private JLabel menuLabel = null;
	private JMenuItem jMenuItem1 = null;
	private JMenuItem jMenuItem2 = null;
	private JPanel jContentPane2 = null;
	private JFrame authenticatedFrame = null;
	private JScrollPane jScrollPane = null;
	private JList authenticatedList = null;
	
	/**
	 * Created in init and reInit, and shut down in destroy, so there is at most one live thread
	 * per init or reload cycle.
	 */
	private SmallWelviBexAppletThread bgthread;

	private JMenuItem jMenuItem3 = null;

	private JPanel jPanel = null;
	private JLabel serviceStatusLabel = null;
	private JLabel securityStatusLabel = null;
	
	private WelviBexListCellRenderer WelviBexListCellRenderer = null;
	/**
	 * Caches acceptance so the license dialog is shown at most once per applet instance once the
	 * user accepts.
	 */
	private boolean termsAccepted = false;
	
	private JPanel jContentPane = null;
	private JFrame servicesFrame = null;
	private JScrollPane jScrollPane1 = null;
	private JMenuItem jMenuItem4 = null;
	
	private ServicesListCellRenderer servicesListCellRenderer = null;
	private JMenuItem jMenuItem5 = null;
	private JPopupMenu authPopupMenu = null;
	private JMenuItem jMenuItem6 = null;
	private JMenuItem jMenuItem7 = null;
	
	/**
	 * Shared by the menu frames, connectToAll, the Disconnect item and the js API, so an
	 * authentication made anywhere shows up in loadAuthList. reInit replaces it after destroy has
	 * shut the old one down.
	 */
	protected AuthManager manager = new AuthManager();
	private JMenuItem jMenuItem8 = null;
	private JMenuItem jMenuItem9 = null;
	private JTable servicesTable = null;
	private ServicesTableModel servicesTableModel = null;
	private JPanel jPanel1 = null;
	private JButton jButton = null;
    
    /**
     * Read by the ws loaders through keys such as s_<i>_host and fw_<i>_port.
     */
    private Properties config;
    /**
     * Each element is a String[6] in the table's column order: state, host, port, expected IP,
     * lookup IP and description. The table model and the clipboard button both read it.
     */
    private Vector services;
    
    /**
     * Set by RESTLoadConfig in init and reInit. The REST loaders dereference it directly, so they
     * need a successful load first.
     */
    private RootType restConfig;

    // Service status: -1 = failure; 0 = success; 1 = unknown; 2 = something has failed
	private int serviceStatus;
	// Authentication status: -1 = failure; 0 = success; 1 = unknown; 2 = something has failed
	private int authStatus;

	
	public void start() {
		super.start();
	}	
	
	/**
	 * The order matters: the license check runs first so nothing is fetched after a refusal, and
	 * the content pane is built before the thread is created. Any exception is printed and init
	 * returns, which skips the remaining steps, so a failed REST load leaves the strip unbuilt.
	 */
	public synchronized void init() {

		try {

			// if we get a 'false' back here, that MUST stop the applet from loading
			if (termsAccepted() == false) {
			    // At this point bgthread and the labels are still null, so destroy only shuts down
			    // the field-initialised manager. Returning leaves the applet with no content.
			    destroy();			    
			    return;
			}
			
            // Builds a jar: URL of the form code base plus "sigjavagbauth.jar!", so later resource
            // paths resolve to entries inside that jar beside the applet.
            ResourceManager.setCodeBase("jar:"+getCodeBase().toString()+"sigjavagbauth.jar!");				
			
			restConfig = RESTLoadConfig();

			// Props gets a one-element group holding DefaultProperties. The About item later reads
			// app.info.about from it.
			Properties [] props = new Properties[1];
			// the application-wide "Props" property loader
			props[0] = new DefaultProperties();
			Props.setPropertiesGroup(props);

			setContentPane(getJPanel());
			// 70 by 23 pixels fits the three 21-pixel labels laid out by getJPanel.
			this.setBounds(0,0,70,23);
					
			bgthread = new SmallWelviBexAppletThread(this);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Adds the "LtpaToken=" cookie-style prefix if it is missing, so a token "abc" is sent as
	 * "LtpaToken=abc". A prefixed token is passed as is, and a null token is passed as null. Only
	 * the presence of the token is logged. Exceptions from the loader propagate to the caller, and
	 * a null root fails at getUsername.
	 */
	public RootType RESTLoadConfig() throws Exception {

		String ltpaToken = getParameter(PARAM_LTPA_TOKEN); 
		String restLocation = getParameter(PARAM_REST_URL);
		
		System.out.println("REST URL: " + restLocation);
		System.out.println("Ltpa Token: " + (ltpaToken == null ? "none" : "present"));
		if (ltpaToken != null && ! ltpaToken.startsWith("LtpaToken=")) {
		    ltpaToken = "LtpaToken=" + ltpaToken;
		}
		RootType root = WelviBexRESTConfigLoader.getRESTConfig(restLocation, ltpaToken);
		System.out.println("Logged in as " + root.getUsername());
		return root;
	}	
	
	/** 
	 * Load service list from the REST configuration
	 */
	protected Vector RESTLoadServiceList() {

		// If the applet-config or services section is missing, this returns an empty vector before
		// touching the status, the services field or the table.
		Vector v = new Vector();
		
		if (restConfig.getGbauthappletconfig() == null) 
		    return v;

		if (restConfig.getGbauthappletconfig().getServices() == null)
		    return v;
		
		List l = restConfig.getGbauthappletconfig().getServices().getService();
		
		// A null host ends the loop with break, so entries after the first host-less one are not
		// read.
		for (int i=0; i<l.size(); i++) {

			ServiceType serviceType = (ServiceType)l.get(i);
			
			String host = serviceType.getHost();
			if (host == null) break;
			
			String ip = serviceType.getIp();
			String desc = serviceType.getDescription();
			int port = serviceType.getPort();

			String state = null;
			
			if (host==null&ip==null|(port==0)) 
				continue;

			try {
				
				// State starts as null. The lookup IP comes from a DNS resolution of the host,
				// which blocks while it runs, and stays null when the name cannot be resolved.
				String sservice[] = new String[6];
				sservice[0] = state;
				sservice[1] = host;
				sservice[2] = ""+port;
				sservice[3] = ip;

				try {
					sservice[4] = InetAddress.getByName(host).getHostAddress();
				} catch (UnknownHostException e) {
					sservice[4] = null;
				}             

				sservice[5] = desc;

				v.add(sservice);
				
			} catch (NumberFormatException e) {
			}
		}
 
		// Code 1 means loaded but not yet checked: the server_a icon on red. Then the new rows
		// replace both the shared vector and the table data.
		setServiceStatus(1);
		services = v;
		
		getServicesTableModel().setDataVector(services);

		return v;
	}
	

	/** 
	 * Load firewalls from the REST configuration
	 */
	protected Vector RESTLoadFwList() {

		// Mirrors RESTLoadServiceList but builds AuthInfo entries. A missing section is logged and
		// returns an empty vector with the status untouched.
		Vector v = new Vector();

		if (restConfig.getGbauthappletconfig() == null) {
		    System.out.println("Null applet config");
		    return v;
		}
		
		if (restConfig.getGbauthappletconfig().getFirewalls() == null) {
		    System.out.println("Null firewall list");
		    return v;
		}

		List l = restConfig.getGbauthappletconfig().getFirewalls().getFirewall();

		for (int i=0; i<l.size(); i++) {

			FirewallType firewallType = (FirewallType)l.get(i);

			String host = firewallType.getHost();
			if (host == null)
				break;

			int port = firewallType.getPort();
			String id = firewallType.getId();
			String pw = firewallType.getPassword();

			// Entries with port 0 or with a missing id or password are skipped while the loop goes
			// on to the next one.
			if (port==0|id==null|pw==null) 
				continue;

			try {
				
				// The constructor takes id, password, host and port in that order; jsAuthFirewall
				// and wsLoadFwList use the same order.
				AuthInfo info = new AuthInfo(id, pw, host, port);
				System.out.println(""+info.getUserName());

				v.add(info);

			} catch (NumberFormatException e) {
			}
		}

		// The list shows the configured firewalls with status 1 before any authentication.
		// loadAuthList later replaces this with the manager's own list.
		setAuthStatus(1);
		getAuthenticatedList().setListData(v);

		return v;
	}

	/**
	 * Stops and destroys, which shuts down the thread and the old manager and turns both icons
	 * red, then makes a fresh manager and reloads the configuration. If the reload throws, the
	 * previous restConfig stays in place. The panel and labels are reused rather than rebuilt.
	 */
	private void reInit() {
		stop();
		destroy();
		manager = new AuthManager();
		try {
			restConfig = RESTLoadConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		bgthread = new SmallWelviBexAppletThread(this);
		start();
	}

    /**
     * With no license parameter, the terms count as accepted with no dialog. Otherwise a modal
     * dialog shows the license text, and only selection 1 accepts. A refusal is stored as false,
     * so a later call shows the dialog again.
     */
    private boolean termsAccepted() {
        
        if (termsAccepted == true) return true;

        if (this.getParameter(PARAM_LICENSE) == null) {
            termsAccepted = true;
            return true;
        }

        TermsDialog terms = new TermsDialog(null, "Terms", true, getParameter(PARAM_LICENSE));
        terms.setAlwaysOnTop(true);
        terms.setVisible(true);
        
        if (terms.selection == 1) {
            termsAccepted = true;
        } else {
            termsAccepted = false;
        }

        return termsAccepted;
    }

    
	/**
	 * The null checks let this run before init has finished. The status icons are reset only once
	 * the labels exist, because both setters dereference them.
	 */
	public synchronized void destroy() {
		stop();
		System.out.println("SmallWelviBexApplet: stopping.");
		
        if (bgthread != null)
        	bgthread.shutdown();

		if (manager != null)
    		manager.shutdown();

		if (securityStatusLabel != null) {
			setAuthStatus(-1);
			setServiceStatus(-1);
		}

	}
	
	public void stop() {	
		super.stop();
	}
	
	/**
	 * This method initializes optionsPopupMenu	
	 * 	
	 * @return javax.swing.JPopupMenu	
	 */
	private JPopupMenu getOptionsPopupMenu() {
		// Items in order: verify, authenticated list, auth to another firewall, services, then
		// Reload and Stop, then Cancel, then About.
		if (optionsPopupMenu == null) {
			optionsPopupMenu = new JPopupMenu();
			optionsPopupMenu.setBackground(Color.white);
			optionsPopupMenu.add(getJMenuItem());
			optionsPopupMenu.add(getJMenuItem2());
			optionsPopupMenu.add(getJMenuItem1());
			optionsPopupMenu.add(getJMenuItem4());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getJMenuItem3());
			optionsPopupMenu.add(getJMenuItem8());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getJMenuItem5());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getJMenuItem9());
		}
		return optionsPopupMenu;
	}
	
	/**
	 * This method initializes jMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */	
	private JMenuItem getJMenuItem() {
		if (jMenuItem == null) {
			jMenuItem = new JMenuItem();
			jMenuItem.setText("Verify Service ..");
			jMenuItem.setFont(new Font("Dialog", Font.PLAIN, 12));
			jMenuItem.setBackground(Color.white);
			jMenuItem.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
				    VerifyServiceFrame vff = new VerifyServiceFrame();
				    // New frames open 70 pixels to the right of the arrow label.
				    // getLocationOnScreen needs that label to be showing, which holds when its
				    // menu is open.
				    vff.setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
				    vff.setVisible(true);
				}
			});
		}
		return jMenuItem;
	}

	/**
	 * This method initializes jMenuItem1	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */	
	private JMenuItem getJMenuItem1() {
		if (jMenuItem1 == null) {
			jMenuItem1 = new JMenuItem();
			jMenuItem1.setText("Auth to another fw..");
			jMenuItem1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jMenuItem1.setBackground(Color.white);
			jMenuItem1.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
				    // Each click makes a new frame around the shared manager, so firewalls
				    // authenticated there appear in the authenticated list.
				    WelviBexFrame gbf = new WelviBexFrame(manager);
				    gbf.setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
				    gbf.setVisible(true);
				}
			});
		}
		return jMenuItem1;
	}
	
	/**
	 * This method initializes jMenuItem2	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */	
	private JMenuItem getJMenuItem2() {
		if (jMenuItem2 == null) {
			jMenuItem2 = new JMenuItem();
			jMenuItem2.setText("Authenticated fw list..");
			jMenuItem2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jMenuItem2.setBackground(Color.white);
			jMenuItem2.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getAuthenticatedFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
					// Refreshes from the manager before showing, so the frame reflects current
					// authentications rather than the configured list.
					loadAuthList();
					getAuthenticatedFrame().setVisible(true);
				}
			});
		}
		return jMenuItem2;
	}

	/**
	 * This method initializes jContentPane2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane2() {
		if (jContentPane2 == null) {
			jContentPane2 = new JPanel();
			// A CardLayout holding one card, keyed by the scroll pane's name "jScrollPane".
			jContentPane2.setLayout(new CardLayout());
			jContentPane2.add(getJScrollPane(), getJScrollPane().getName());
		}
		return jContentPane2;
	}

	/**
	 * This method initializes authenticatedFrame	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getAuthenticatedFrame() {
		if (authenticatedFrame == null) {
			authenticatedFrame = new JFrame();
			authenticatedFrame.setContentPane(getJContentPane2());
			authenticatedFrame.setTitle("Authenticated Firewalls");
			authenticatedFrame.setBounds(0, 0, 260, 166);
		}
		return authenticatedFrame;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setName("jScrollPane");
			jScrollPane.setViewportView(getAuthenticatedList());
			jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return jScrollPane;
	}

	/**
	 * This method initializes authenticatedList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getAuthenticatedList() {
		if (authenticatedList == null) {
			authenticatedList = new JList();
			authenticatedList.setCellRenderer(getWelviBexListCellRenderer());
			authenticatedList.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) { 
					// Clicks on an empty selection are ignored.
					if (getAuthenticatedList().getSelectedValue()==null)
						return;
					// The popup opens near the selected row, counting about 21 pixels per row:
					// index 2 places it at y = 2*21+18 = 60.
					getAuthPopupMenu().show(e.getComponent(), 20, getAuthenticatedList().getSelectedIndex()*21+18);
				}
			});
		}
		return authenticatedList;
	}

	/**
	 * This method initializes jMenuItem3	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem3() {
		if (jMenuItem3 == null) {
			jMenuItem3 = new JMenuItem();
			jMenuItem3.setText("Reload");
			jMenuItem3.setBackground(Color.white);
			jMenuItem3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jMenuItem3.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// destroy runs here and then again inside reInit before the configuration is
					// reloaded and the thread recreated.
					destroy();
					reInit();
				}
			});
		}
		return jMenuItem3;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// The 1x3 grid puts the padlock first, the server label second and the arrow last. The
		// labels are created here, which is why the status setters need this method to have run.
		if (jPanel == null) {
			menuLabel = new JLabel();
			menuLabel.setText("");
			menuLabel.setHorizontalAlignment(SwingConstants.CENTER);
			menuLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			menuLabel.setAlignmentY(0.0F);
			menuLabel.setMaximumSize(new Dimension(47, 23));
			menuLabel.setMinimumSize(new Dimension(47, 23));
			menuLabel.setPreferredSize(new Dimension(21, 21));
			menuLabel.setName("menuLabel");
			menuLabel.setBackground(Color.white);
			menuLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/right-arrow.gif")));
			menuLabel.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {
					getOptionsPopupMenu().show(e.getComponent(), 10, 10);
				}
			});
			securityStatusLabel = new JLabel();
			serviceStatusLabel = new JLabel();
			GridLayout gridLayout1 = new GridLayout();
			jPanel = new JPanel();
			jPanel.setLayout(gridLayout1);
			gridLayout1.setRows(1);
			gridLayout1.setColumns(3);
			serviceStatusLabel.setText("");
			serviceStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_off.gif")));
			serviceStatusLabel.setBackground(Color.white);
			serviceStatusLabel.setPreferredSize(new Dimension(21, 21));
			serviceStatusLabel.setOpaque(true);
			securityStatusLabel.setText("");
			securityStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_off.gif")));
			securityStatusLabel.setBackground(Color.white);
			securityStatusLabel.setOpaque(true);
			jPanel.setBackground(Color.white);
			jPanel.setPreferredSize(new Dimension(63, 21));
			jPanel.add(securityStatusLabel, null);
			jPanel.add(serviceStatusLabel, null);
			jPanel.add(menuLabel, null);
			serviceStatusLabel.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// Only double-clicks open the frame; single clicks on the status labels do
					// nothing.
					if (e.getClickCount() > 1) {
						getServicesFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
						_loadServicesList();
						getServicesFrame().setVisible(true);
					}
				}
			});
			securityStatusLabel.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if (e.getClickCount() > 1) {
						getAuthenticatedFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
						loadAuthList();
						getAuthenticatedFrame().setVisible(true);
					}
				}
			});
		}
		return jPanel;
	}
	/**
	 * This method initializes WelviBexListCellRenderer	
	 * 	
	 * @return welvibex.ui.WelviBexListCellRenderer	
	 */	
	private WelviBexListCellRenderer getWelviBexListCellRenderer() {
		if (WelviBexListCellRenderer == null) {
			WelviBexListCellRenderer = new WelviBexListCellRenderer();
		}
		return WelviBexListCellRenderer;
	}
	
	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBackground(Color.white);
			jContentPane.add(getJScrollPane1(), BorderLayout.CENTER);
			jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes servicesFrame	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getServicesFrame() {
		if (servicesFrame == null) {
			servicesFrame = new JFrame();
			servicesFrame.setContentPane(getJContentPane());
			servicesFrame.setTitle("Services");
			servicesFrame.setBounds(0, 0, 588, 166);
			servicesFrame.setBackground(Color.white);
		}
		return servicesFrame;
	}

	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			jScrollPane1.setViewportView(getServicesTable());
			jScrollPane1.setBackground(Color.white);
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jMenuItem4	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem4() {
		if (jMenuItem4 == null) {
			jMenuItem4 = new JMenuItem();
			jMenuItem4.setText("Services list..");
			jMenuItem4.setBackground(Color.white);
			jMenuItem4.setFont(new Font("Dialog", Font.PLAIN, 12));
			jMenuItem4.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getServicesFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
					// _loadServicesList reapplies the data and the column setup each time the
					// frame opens.
					_loadServicesList();
					getServicesFrame().setVisible(true);
				}
			});
		}
		return jMenuItem4;
	}

	/**
	 * This method initializes servicesListCellRenderer	
	 * 	
	 * @return welvibex.ui.ServicesListCellRenderer	
	 */
	private ServicesListCellRenderer getServicesListCellRenderer() {
		if (servicesListCellRenderer == null) {
			servicesListCellRenderer = new ServicesListCellRenderer();
		}
		return servicesListCellRenderer;
	}

	/**
	 * This method initializes jMenuItem5	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem5() {
		if (jMenuItem5 == null) {
			jMenuItem5 = new JMenuItem();
			jMenuItem5.setText("Cancel");
			jMenuItem5.setBackground(Color.white);
			jMenuItem5.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Just hides the popup; no other state changes.
					getOptionsPopupMenu().setVisible(false);
				}
			});
		}
		return jMenuItem5;
	}
	
	private JPopupMenu getAuthPopupMenu() {
		if (authPopupMenu == null) {
			authPopupMenu = new JPopupMenu();
			authPopupMenu.add(getJMenuItem7());
			authPopupMenu.add(getJMenuItem6());
		}
		return authPopupMenu;
	}

	
	/**
	 * This method initializes jMenuItem6	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem6() {
		if (jMenuItem6 == null) {
			jMenuItem6 = new JMenuItem();
			jMenuItem6.setText("Disconnect");
			jMenuItem6.setBackground(Color.white);
			jMenuItem6.setFont(new Font("Dialog", Font.PLAIN, 12));
			jMenuItem6.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only an AuthInfo selection is disconnected, through the shared manager. The
					// list is then reloaded from the manager so the entry disappears.
					Object o = getAuthenticatedList().getSelectedValue();
					if (o != null && o instanceof AuthInfo) {
					    manager.unAuth((AuthInfo)o);
						loadAuthList();
					}
				}
			});
		}
		return jMenuItem6;
	}


	/**
	 * This method initializes jMenuItem7	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem7() {
		if (jMenuItem7 == null) {
			jMenuItem7 = new JMenuItem();
			jMenuItem7.setText("Cancel");
			jMenuItem7.setBackground(Color.white);
			jMenuItem7.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getAuthPopupMenu().setVisible(false);
				}
			});
		}
		return jMenuItem7;
	}

	/**
	 * This method initializes jMenuItem8	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem8() {
		if (jMenuItem8 == null) {
			jMenuItem8 = new JMenuItem();
			jMenuItem8.setText("Stop");
			jMenuItem8.setFont(new Font("Dialog", Font.PLAIN, 12));
			jMenuItem8.setBackground(Color.white);
			jMenuItem8.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Shuts down the thread and the manager and turns the icons red. The strip
					// stays visible, so Reload can restart it.
					destroy();
				}
			});
		}
		return jMenuItem8;
	}
	
	
	/**
	 * This method initializes jMenuItem9	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem9() {
		if (jMenuItem9 == null) {
			jMenuItem9 = new JMenuItem();
			jMenuItem9.setText("About");
			jMenuItem9.setFont(new Font("Dialog", Font.PLAIN, 12));
			jMenuItem9.setBackground(Color.white);
			jMenuItem9.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The text comes from the Props group installed in init.
					JOptionPane.showMessageDialog(jPanel, Props.getString("app.info.about"), "About Java WelviBex", JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
		return jMenuItem9;
	}
	
	
	
	/**
	 * This method initializes servicesTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getServicesTable() {
		if (servicesTable == null) {
			servicesTable = new JTable();
			servicesTable.setModel(getServicesTableModel());
			servicesTable.setShowHorizontalLines(true);
			servicesTable.setShowVerticalLines(false);
			servicesTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			// With the table disabled and row selection off, the table is read-only and shows no
			// selection.
			servicesTable.setRowSelectionAllowed(false);
			servicesTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			servicesTable.setEnabled(false);
		}
		return servicesTable;
	}
	
	/**
	 * This method initializes servicesTableModel	
	 * 	
	 * @return welvibex.ui.ServicesTableModel	
	 */
	private ServicesTableModel getServicesTableModel() {
		if (servicesTableModel == null) {
			servicesTableModel = new ServicesTableModel();
		}
		return servicesTableModel;
	}
	
	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
			jPanel1.setPreferredSize(new Dimension(34, 20));
			jPanel1.add(getJButton(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setPreferredSize(new Dimension(34, 20));
			jButton.setText("Copy To Clipboard");
			jButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// Builds tab-separated text: a header line plus one line per row. Null fields
					// print as "null", so a row {null, h, 80, ip, null, d} becomes
					// "null<TAB>h<TAB>80<TAB>ip<TAB>null<TAB>d". A null services field copies an
					// empty string; an empty one copies only the header.
					StringBuffer sb = new StringBuffer();
					if (services != null) {
						sb.append("STATE\tHOST\tPORT\tEXPECTED IP\tLOOKUP IP\tDESCRIPTION\n");
						for (int i=0; i<services.size(); i++) {
							String data [] = (String [])services.elementAt(i);
							sb.append(data[0]+"\t"+data[1]+"\t"+data[2]+"\t"+data[3]+"\t"+data[4]+"\t"+data[5]+"\n");
						}
					}
					StringSelection str = new StringSelection(sb.toString());
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str, null);
				}
			});
		}
		return jButton;
	}

	
	public static void main(String args []) {		
	}
	 
	/**
	 * Returns true only when o is a JComboBox holding an item equal to item; any other object
	 * gives false.
	 */
	private boolean hasItem(Object o, Object item) {
		if (o instanceof JComboBox) {
			JComboBox cb = (JComboBox)o;
			for (int i=0; i<cb.getItemCount(); i++) {
				if (cb.getItemAt(i).equals(item)) {
					return true;
				}
			}
			return false;
		}
		return false;		
	}
	
	private void loadAuthList() {
		// Copies the manager's enumeration into a Vector, because JList.setListData takes an array
		// or a Vector.
		Enumeration list = manager.list();
		Vector v = new Vector();
		while (list.hasMoreElements()) {
			v.add(list.nextElement());
		}
		getAuthenticatedList().setListData(v);
	}
	
	/**
	 * Column indexes follow the String[6] row layout. The state column is capped at 20 pixels and
	 * the port column at 40. The 21-pixel row height matches the status icons. New renderers are
	 * installed on every call.
	 */
	private void _loadServicesList() {
		getServicesTableModel().setDataVector(services);
		getServicesTable().getColumnModel().getColumn(0).setCellRenderer(new ServiceStatusCellRenderer());
		getServicesTable().getColumnModel().getColumn(0).setMaxWidth(20);
		getServicesTable().setRowHeight(21);
		getServicesTable().getColumnModel().getColumn(1).sizeWidthToFit();
		getServicesTable().getColumnModel().getColumn(1).setCellRenderer(new ServiceInfoCellRenderer());
		getServicesTable().getColumnModel().getColumn(2).setMaxWidth(40);
		getServicesTable().getColumnModel().getColumn(2).setCellRenderer(new ServiceInfoCellRenderer());
		getServicesTable().getColumnModel().getColumn(3).sizeWidthToFit();
		getServicesTable().getColumnModel().getColumn(3).setCellRenderer(new ServiceInfoCellRenderer());
		getServicesTable().getColumnModel().getColumn(4).sizeWidthToFit();
		getServicesTable().getColumnModel().getColumn(4).setCellRenderer(new ServiceInfoCellRenderer());
		getServicesTable().getColumnModel().getColumn(5).sizeWidthToFit();
		getServicesTable().getColumnModel().getColumn(5).setCellRenderer(new ServiceInfoCellRenderer());
	}
	
    /**
     * Both load entry points route to the REST loaders; the ws variants read from the properties
     * instead.
     */
    protected Vector loadServiceList() {
    	return RESTLoadServiceList();
    }

    protected Vector loadFwList() {
    	return	RESTLoadFwList();
    }
    
	/** 
	 * Load service list from the config properties
	 */
	protected Vector wsLoadServiceList() {

		// Scans keys s_0 to s_255 and stops at the first missing host. A non-numeric port is
		// caught and skips only that entry; for example s_3_port "abc" drops entry 3 and scanning
		// goes on with s_4.
		Vector v = new Vector();

		for (int i=0; i<256; i++) {

			String host = config.getProperty("s_"+i+"_host");
			if (host == null) break;

			String ip = config.getProperty("s_"+i+"_ip");
			String desc = config.getProperty("s_"+i+"_desc");
			String port = config.getProperty("s_"+i+"_port");

			String state = null;
			
			if (host==null&ip==null|(port==null)) 
				continue;

			try {
				
				String service[] = new String[6];
				service[0] = state;
				service[1] = host;
				// Parsing normalises the port text, so "080" is stored as "80".
				service[2] = ""+Integer.parseInt(port);
				service[3] = ip;

				try {
					service[4] = InetAddress.getByName(host).getHostAddress();
				} catch (UnknownHostException e) {
					service[4] = null;
				}             

				service[5] = desc;

				v.add(service);
				
			} catch (NumberFormatException e) {
				// port is not a number.. fix web server
			}
		}
 
		setServiceStatus(1);
		services = v;
		
		getServicesTableModel().setDataVector(v);

		return v;
	}
	

	/** 
	 * Load firewalls from the config properties
	 */
	protected Vector wsLoadFwList() {

		Vector v = new Vector();

		// Same scan over fw_0 to fw_255, stopping at the first missing host. Entries with a
		// missing port, id or password, or a non-numeric port, are skipped.
		for (int i=0; i<256; i++) {

			String host = config.getProperty("fw_"+i+"_host");
			if (host == null)
				break;

			String port = config.getProperty("fw_"+i+"_port");
			String id = config.getProperty("fw_"+i+"_id");
			String pw = config.getProperty("fw_"+i+"_pw");

			if (port==null|id==null|pw==null) 
				continue;

			try {
				
				AuthInfo info = new AuthInfo(id, pw, host, Integer.parseInt(port));

				v.add(info);
			} catch (NumberFormatException e) {
				// port is not a number.. fix web server
			}
		}

		setAuthStatus(1);
		getAuthenticatedList().setListData(v);

		return v;
	}
	
	/**
	 * Returns 0 for an empty list and casts each element to AuthInfo, so the list must hold only
	 * those. Traces: fail then ok gives -1 then 2; ok then fail gives 0 then 2; all failures give
	 * -1; all successes give 0. These match the status codes the setters take.
	 */
	protected int connectToAll(Vector list) {
		int ret = 0;

		if (list.size() == 0)
			return 0;

		boolean some_connected = false;

		Enumeration en = list.elements();
		while (en.hasMoreElements()) {
			int _ret = manager.auth((AuthInfo)en.nextElement(), true);
			if (_ret != Constants.AUTH_OK) {
				if (some_connected)
					ret = 2;	// signal something has failed
				else
					ret = -1;	// no authentication has been done so far: failure
			} else {
				some_connected = true;
				if (ret != 0)
					ret = 2;
			}
		}
		return ret;
	}
	
	/**
	 * Stores the raw code and then picks the icon and colour. Codes 1 and 2 give the "a" icon on
	 * red and the on icon on yellow. Any code not listed falls to the same look as -1, but the
	 * stored value keeps the code passed in.
	 */
	protected void setServiceStatus(int state) {

		serviceStatus = state;

		switch (state) {
		case -1:
			serviceStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_off.gif")));
			serviceStatusLabel.setBackground(Color.red);
			break;
		case 0:
			serviceStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_on.gif")));
			serviceStatusLabel.setBackground(Color.green);
			break;
		case 1:
			serviceStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_a.gif")));
			serviceStatusLabel.setBackground(Color.red);
			break;
		case 2:
			serviceStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_on.gif")));
			serviceStatusLabel.setBackground(Color.yellow);
			break;
		default:
			serviceStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_off.gif")));
			serviceStatusLabel.setBackground(Color.red);
			break;
		}
	}

	/**
	 * Same mapping as setServiceStatus, using the padlock icons on securityStatusLabel.
	 */
	protected void setAuthStatus(int state) {

		authStatus = state;

		switch (state) {
		case -1:
			securityStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_off.gif")));
			securityStatusLabel.setBackground(Color.red);
			break;
		case 0:
			securityStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_on.gif")));
			securityStatusLabel.setBackground(Color.green);
			break;
		case 1:
			securityStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_a.gif")));
			securityStatusLabel.setBackground(Color.red);
			break;
		case 2:
			securityStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_on.gif")));
			securityStatusLabel.setBackground(Color.yellow);
			break;
		default:
			securityStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_off.gif")));
			securityStatusLabel.setBackground(Color.red);
			break;
		}
	}

    /**
     * Javascript API functions
     */
	public boolean jsIsFirewallAuthenticated(String host) {

		// Matches the host name case-insensitively and also needs isAuthenticated, so a firewall
		// that is listed but not authenticated gives false. A null host argument gives false,
		// since equalsIgnoreCase returns false for null.
		Enumeration connections = manager.list();
		while (connections.hasMoreElements()) {
			AuthInfo fw = (AuthInfo) connections.nextElement();

			if (fw.getHost().equalsIgnoreCase(host) && fw.isAuthenticated())
				return true;
		}
		return false;
	}

	public boolean jsIsServiceResponding(String ip, String port) {
		return false;
	}

	public int jsGetServiceStatus() {
		return serviceStatus;
	}

	public int jsGetAuthStatus() {
		return authStatus;
	}

	/**
	 * Returns the manager's result code, which connectToAll compares with Constants.AUTH_OK. This
	 * call uses the one-argument auth overload.
	 */
	public int jsAuthFirewall(String host, int port, String user, String password) {

		AuthInfo auth = new AuthInfo(user, password, host, port);
		return manager.auth(auth);
	}
	
	/**
	 * Any protocol other than "udp" (in any case) is checked with a TCP connection that is closed
	 * at once. A UDP connect sends no packet, so for "udp" it only checks that the host resolves
	 * and can be routed. An unknown host throws UnknownHostException, an IOException, and so gives
	 * false.
	 */
	public boolean jsCheckService(String host, int port, String protocol) {
        try {
            if (protocol.equalsIgnoreCase("udp")) {
                DatagramSocket socket = new DatagramSocket();
                socket.connect(InetAddress.getByName(host), port);
                socket.disconnect();
            } else {
                Socket socket = new Socket(host, port);
                socket.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
	}
	
	/**
	 * Runs the full reInit cycle on the calling script's thread.
	 */
	public void jsRestart() {
		reInit();
	}
}
