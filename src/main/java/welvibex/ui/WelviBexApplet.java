/*
 * Builds a fixed-position Swing form with editable host and identity combo boxes, a read-only
 * challenge field and a password field over a background image. Connect splits the host entry into
 * host and port, wraps it with the identity and password in an AuthInfo, and hands it to the
 * shared AuthManager.manager. The returned status code sets the status label. After a successful
 * login, a newly typed host or identity is added to its list and passed to a save hook. Cancel
 * passes the last AuthInfo to unAuth. The js* methods let page scripts query login state, log in,
 * or probe a TCP port.
 */
package welvibex.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Applet to use an authentication on a gateway via Java Applet
 */
public class WelviBexApplet extends JApplet  {

	private static final long serialVersionUID = 3381949840385771291L;
	
	private JButton connectButton = null;
	private JButton cancelButton = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JComboBox hostComboBox = null;
	private JComboBox identityComboBox = null;
	private JTextField challengeTextField = null;
	private JPasswordField responseTextField = null;
	private JPanel jPanel = null;
	private JLabel backgroundLabel = null;
	private JLabel jStatusLabel = null;
	
	/**
	 * Remembered host entries, each stored with the entry as both key and value; filled only by
	 * connect after a successful login with a newly typed host.
	 */
	private Properties hosts = new Properties();
	private Properties ids = new Properties();	
	/**
	 * Last AuthInfo built by connect; disconnect hands it back to the manager, and it stays set
	 * even when that attempt failed.
	 */
	private AuthInfo info = null;

	public WelviBexApplet() {
		super();
	}

	/* (non-Javadoc)
	 * @see java.applet.Applet#init()
	 */
	@Override
	public void init() {
	    // The content pane is built first, so the load hooks below run with the combo boxes
	    // already created.
	    this.setContentPane(getJPanel());
	    this.setSize(411,219);
	    loadHostsList();
	    loadIdentityList();
	}

	public static void main(String[] args) {
	}
	
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Built once; later calls return the same panel. With a null layout, each child sits at
		// the pixel bounds set here.
		if (jPanel == null) {
			jStatusLabel = new JLabel();
			jLabel3 = new JLabel();
			jLabel2 = new JLabel();
			jLabel1 = new JLabel();
			jLabel = new JLabel();
			jLabel.setText("GNAT Box:");
			jLabel.setForeground(Color.white);
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel.setSize(81, 21);
			jLabel.setLocation(10, 23);
			jLabel1.setText("Identity:");
			jLabel1.setForeground(Color.white);
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel1.setSize(81, 21);
			jLabel1.setLocation(10, 49);
			jLabel2.setText("Challenge:");
			jLabel2.setForeground(Color.white);
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel2.setSize(81, 21);
			jLabel2.setLocation(10, 75);
			jLabel3.setText("Response:");
			jLabel3.setForeground(Color.white);
			jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel3.setSize(81, 21);
			jLabel3.setLocation(10, 101);
			backgroundLabel = new JLabel();
			jPanel = new JPanel();
			jPanel.setLayout(null);
			backgroundLabel.setBounds(-2, -5, 429, 228);
			backgroundLabel.setText("JLabel");
			backgroundLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/gbauthbg.jpg")));
			jStatusLabel.setBounds(132, 193, 252, 20);
			jStatusLabel.setText("");
			jStatusLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanel.add(getHostComboBox(), null);
			jPanel.add(getIdentityComboBox(), null);
			jPanel.add(getChallengeTextField(), null);
			jPanel.add(getResponseTextField(), null);
			jPanel.add(getConnectButton(), null);
			jPanel.add(getCancelButton(), null);
			jPanel.add(jLabel, null);
			jPanel.add(jLabel1, null);
			jPanel.add(jLabel2, null);
			jPanel.add(jLabel3, null);
			jPanel.add(jStatusLabel, null);
			// The background label is added last because Swing paints later-added children
			// underneath earlier ones, which keeps the image behind the fields.
			jPanel.add(backgroundLabel, null);
			backgroundLabel.setVisible(true);
		}
		return jPanel;
	}

	/**
	 * This method initializes connectButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getConnectButton() {
		if (connectButton == null) {
			connectButton = new JButton();
			connectButton.setText("Connect");
			connectButton.setBounds(132, 156, 113, 26);
			connectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {				
					connect();
				}
			});
		}		
		return connectButton;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.setBounds(270, 156, 113, 26);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {				
					disconnect();
				}
			});
		}		
		return cancelButton;
	}
	
	/**
	 * This method initializes hostComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getHostComboBox() {
		if (hostComboBox == null) {
			hostComboBox = new JComboBox();
			hostComboBox.setEditable(true);
			hostComboBox.setBounds(132, 23, 252, 25);
			hostComboBox.setFont(new Font("Dialog", Font.PLAIN, 12));
			hostComboBox.setBackground(Color.white);
		}
		return hostComboBox;
	}

	/**
	 * This method initializes identityComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getIdentityComboBox() {
		if (identityComboBox == null) {
			identityComboBox = new JComboBox();
			identityComboBox.setEditable(true);
			identityComboBox.setBounds(132, 48, 252, 25);
			identityComboBox.setFont(new Font("Dialog", Font.PLAIN, 12));
			identityComboBox.setBackground(Color.white);
		}
		return identityComboBox;
	}

	/**
	 * This method initializes challengeTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getChallengeTextField() {
		if (challengeTextField == null) {
			challengeTextField = new JTextField();
			challengeTextField.setBounds(132, 73, 251, 23);
			// Shown but read-only; it keeps the text "default", since nothing here changes it.
			challengeTextField.setEnabled(true);
			challengeTextField.setText("default");
			challengeTextField.setEditable(false);
		}
		return challengeTextField;
	}

	/**
	 * This method initializes responseTextField	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getResponseTextField() {
		if (responseTextField == null) {
			responseTextField = new JPasswordField();
			responseTextField.setBounds(132, 97, 252, 26);
		}
		return responseTextField;
	}	
	
	/**
	 * True when the argument is a combo box holding an entry equal to item; any other object gives
	 * false. connect uses it so a typed entry is appended to a list only once.
	 */
	private boolean hasItem(Object o, Object item) {
		
		if (o instanceof JComboBox) {
			JComboBox cb = (JComboBox)o;
			for (int i=0;i<cb.getItemCount();i++) {
				if (cb.getItemAt(i).equals(item))
					return true;
			}
			return false;
		}
		return false;
	}
	
	
	/**
	 * Disconnect
	 */
	public void disconnect() {

		// Sent only when an earlier connect call got as far as building an AuthInfo; the label
		// reads Disconnected either way.
		if (info != null)
			AuthManager.manager.unAuth(info);
		jStatusLabel.setText("Disconnected");

	}
	
	/**
	 * Connect to GNATbox and authenticate.
	 *
	 */
	public void connect() {
        
        try {
	        String url = null;
	    	String host = null;
	    	// Port kept when the entry has no colon part or the colon part is not a number.
	    	int port = 76;
	        String identity = null;
	        String response = null;
	        
	    	url = (String)hostComboBox.getSelectedItem();
	    	
	    	System.out.println("HOST:"+url);
    		
	    	// this will be host:port, need to split
	    	if (url.startsWith("gnatbox:/")) {

	    		// Dropping the prefix and then one leading slash accepts both the one-slash and
	    		// two-slash forms; either way, text such as "fw1:77" is left for tokenizing.
	    		url = url.substring("gnatbox:/".length());
	    		
	    		if (url.startsWith("/")) {	    			
	    			url = url.substring(1);
	    		}
	    	}	    	
	    	
	    	// Splits on colons: "fw1:77" gives host fw1 and port 77, "fw1" keeps port 76, and
	    	// "fw1:abc" prints Invalid URL and keeps 76. An empty entry yields no token, so host
	    	// stays null and the method returns below without touching the label.
	    	StringTokenizer st = new StringTokenizer(url,":");
	    	if (st.hasMoreTokens()) {
	    		host = st.nextToken();
	    	}
	    	
	    	if (st.hasMoreTokens()) {
	    		try {
	    			port = Integer.parseInt(st.nextToken());
	    		} catch (NumberFormatException ex) {
	    			System.out.println("Invalid URL");
	    		}
	    		
	    	} 
	    	
	        identity = (String)identityComboBox.getSelectedItem();
	        // getPassword returns a char array, so response is never null here; an empty password
	        // is still sent.
	        response = new String(responseTextField.getPassword());
	        
	        System.out.println("Host:"+host);
	        System.out.println("Port:"+port);
	        System.out.println("Identity:"+identity);
	        
	    	if (host == null || identity == null ||response == null) {
	    		return;
	    	}
	    	
	    	// Stored in the field before the call, so Cancel can undo this attempt.
	    	info = new AuthInfo(identity,response,host,port);
	    	// The manager's integer status picks the label text; any code other than the three
	    	// known ones shows Unknown error.
	    	int status = AuthManager.manager.auth(info);
	    	
	    	switch (status) {
	    	case Constants.LOGIN_FAILED: {
	    		jStatusLabel.setText("Auth failed");
	    		break;
	    	}
	    	case Constants.CONNECTION_FAILED: {
	    		jStatusLabel.setText("Connection failed");
	    		break;
	    	}
	    	
	    	case Constants.AUTH_OK: {
	    		jStatusLabel.setText("Auth OK");
	    		
	    		//save ID and host 
	    		Object item = hostComboBox.getSelectedItem();
	    		// A typed entry not yet in the list is appended; the properties check then keeps
	    		// the same key from being saved twice.
	    		if (!hasItem(hostComboBox, item)) {
	    			hostComboBox.addItem(item);
	    			if (!hosts.containsKey(item)) {
	    				hosts.setProperty((String)item, (String)item);
	    				saveHostList();
	    			}
	    		}
	    		
	    		item = identityComboBox.getSelectedItem();
	    		if (!hasItem(identityComboBox, item)) {
	    			identityComboBox.addItem(item);
	    			if (!ids.containsKey(item)) {
	    				ids.setProperty((String)item, (String)item);
	    				saveIdentityList();
	    			}
	    		}
	    		
	    		break;
	    	}
	    	
	    	default : {
	    	
	    		jStatusLabel.setText("Unknown error");
	    		break;	    	
	    	}
	    	}
    	} catch (java.lang.SecurityException ex) {
    		// A SecurityException gets its own text; any other exception shows its message after
    		// the prefix.
    		jStatusLabel.setText("Security exception");
    	} catch (Exception ex) {
    		jStatusLabel.setText("Unexpected exception: "+ex.getMessage());
    	}
    }
	
	/**
	 * Hook for persisting the host list; does nothing here.
	 */
	protected void saveHostList() {
	}
	
	/**
	 * Hook for loading the host list; does nothing here.
	 */
	protected void loadHostsList() {
	}

	/**
	 * Hook for persisting the identity list; does nothing here.
	 */
	protected void saveIdentityList() {
	}
	
	/**
	 * Hook for loading the identity list; does nothing here.
	 */
	protected void loadIdentityList() {
	}
	
	//JS methods for Javascript interface

	public boolean jsIsFirewallAuthenticated(String hostName) {
		// Scans every connection the shared manager lists; the result is true only for a
		// case-insensitive host match that also reports itself authenticated.
		Enumeration<AuthInfo> connections = AuthManager.manager.list();
		while (connections.hasMoreElements()) {
			AuthInfo fw = connections.nextElement();
			if (fw.getHost().equalsIgnoreCase(hostName) && fw.isAuthenticated())
				return true;
		}
		return false;

	}
	
	public boolean jsIsServiceResponding(String ip, String port) {
		return false;
		
	}	
	
	public boolean jsIsServiceInitialCheckComplete() {
		return false;
	}
	
	public boolean jsIsFirewallInitialAuthComplete() {
		return false;
	}
	
	public boolean jsAuthFirewall(String host, String user, String password) {
		// Always uses port 76, the same default that connect falls back to, and returns true only
		// for AUTH_OK; it neither stores the AuthInfo nor updates the label.
		return AuthManager.manager.auth(new AuthInfo(user, password, host, 76)) == Constants.AUTH_OK;
	}	
	
	public boolean jsCheckService(String host, String port) {
		try {
			// Opens a TCP connection and closes it at once: true if the connect succeeds, false on
			// any IOException such as a refused connection or an unknown host.
			new Socket(host, Integer.parseInt(port)).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

}
