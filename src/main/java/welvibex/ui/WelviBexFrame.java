/*
 * Shows a small fixed-layout window with firewall, identity and password fields and an Auth
 * button. The button disables itself and starts a WelviBexFrameThread, which calls connect off the
 * event thread and then release to turn the button back on. connect splits the firewall entry into
 * host and port and passes an AuthInfo to the manager given to the constructor. It shows the
 * result as a padlock icon plus text in the status label.
 */
package welvibex.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Manually authenticate
 */
public class WelviBexFrame extends JFrame {

	private static final long serialVersionUID = -8928108508971233768L;
	private JPanel jContentPane = null;
	private JButton authButton = null;
	private JTextField firewallTextField = null;
	private JTextField identityTextField = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JPasswordField passwordField = null;
	private JLabel statusLabel = null;
	
	/**
	 * Last AuthInfo built by connect; nothing else in this class reads it.
	 */
	private AuthInfo info = null;
	/**
	 * Manager supplied by the constructor; this frame uses it instead of the shared static
	 * AuthManager.manager.
	 */
	private AuthManager manager = null;
	

	/**
	 * Creates the frame for the given manager
	 */
	public WelviBexFrame(AuthManager manager) {
		super();
		
		this.manager = manager;
		
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setTitle("Manual Auth");
        this.setContentPane(getJContentPane());
        this.setSize(238,163);        
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			statusLabel = new JLabel();
			jLabel2 = new JLabel();
			jLabel1 = new JLabel();
			jLabel = new JLabel();
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.setVisible(true);
			jContentPane.setBackground(Color.white);
			jLabel.setBounds(5, 18, 63, 20);
			jLabel.setText("Firewall:");
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel1.setBounds(5, 45, 63, 20);
			jLabel1.setText("Identity:");
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel2.setBounds(5, 73, 63, 20);
			jLabel2.setText("Password:");
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			statusLabel.setText("");
			statusLabel.setLocation(5, 104);
			statusLabel.setSize(135, 23);
			statusLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
			statusLabel.setBackground(Color.white);
			statusLabel.setOpaque(true);
			// Starting icon; connect swaps it for the in-progress icon and then for one of the
			// result icons.
			statusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_off.gif")));
			statusLabel.setPreferredSize(new Dimension(23, 23));
			jContentPane.setVerifyInputWhenFocusTarget(true);
			jContentPane.add(getAuthButton(), null);
			jContentPane.add(getFirewallTextField(), null);
			jContentPane.add(getIdentityTextField(), null);
			jContentPane.add(jLabel, null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(jLabel2, null);
			jContentPane.add(getPasswordField(), null);
			jContentPane.add(statusLabel, null);
			
			
		}
		return jContentPane;
	}

	/**
	 * This method initializes authButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getAuthButton() {
		if (authButton == null) {
			authButton = new JButton();
			authButton.setBounds(150, 105, 71, 21);
			authButton.setText("Auth");
			authButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			authButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_connect();
				}
			});
			
		}
		return authButton;
	}

	/**
	 * This method initializes firewallTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getFirewallTextField() {
		if (firewallTextField == null) {
			firewallTextField = new JTextField();
			firewallTextField.setBounds(69, 18, 152, 20);
			firewallTextField.setFocusCycleRoot(false);
		}
		return firewallTextField;
	}

	/**
	 * This method initializes identityTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getIdentityTextField() {
		if (identityTextField == null) {
			identityTextField = new JTextField();
			identityTextField.setBounds(69, 45, 152, 20);
		}
		return identityTextField;
	}

	/**
	 * This method initializes passwordField
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			passwordField.setBounds(69, 73, 152, 20);
		}
		return passwordField;
	}
	
	/**
	 * Disabling the button first keeps a second click from starting another thread while one
	 * attempt runs; release turns it back on.
	 */
	private void _connect() {
		getAuthButton().setEnabled(false);
		new WelviBexFrameThread(this);
	}
	
    /**
     * Called by the worker thread in a finally block, so the button comes back even if connect
     * throws.
     */
    protected void release() {
    	getAuthButton().setEnabled(true);
    }
	
	protected void connect() {
        
        try {
	        String url = null;
	    	String host = null;
	    	// Fallback port when the entry has no colon part or a non-numeric one.
	    	int port = 76;
	        String identity = null;
	        String response = null;
	        
	    	url = getFirewallTextField().getText();    		
    		
	    	// this will be host:port, need to split
	    	if (url.startsWith("gnatbox:/")) {

	    		url = url.substring("gnatbox:/".length());
	    		
	    		if (url.startsWith("/")) {	    			
	    			url = url.substring(1);
	    		}
	    	}	    	
	    	
	    	// Example: "fw1:77" gives host fw1 and port 77; "fw1:x" keeps 76 and turns the status
	    	// background blue. An empty field yields no token, so the method returns below with
	    	// the status label unchanged.
	    	StringTokenizer st = new StringTokenizer(url,":");
	    	if (st.hasMoreTokens()) {
	    		host = st.nextToken();
	    	}
	    	
	    	if (st.hasMoreTokens()) {
	    		try {
	    			port = Integer.parseInt(st.nextToken());
	    		} catch (NumberFormatException ex) {
	    			statusLabel.setBackground(Color.blue);
	    		}
	    		
	    	} 
	    	
	        identity = getIdentityTextField().getText();
	        // Never null, since getPassword returns an array; an empty password is still sent.
	        response = new String(getPasswordField().getPassword());
	        
	        
	    	if (host == null || identity == null ||response == null)
	    		return;
	    	
	    	info = new AuthInfo(identity,response,host,port);
	    	// Shown while manager.auth runs on this worker thread; the switch then replaces it.
	    	statusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_a.gif")));
	    	int status = manager.auth(info);
	    	// Only AUTH_OK gets the on icon; the failure codes, unknown codes and both catch
	    	// blocks all show the off icon.
	    	switch (status) {
	    	case Constants.LOGIN_FAILED: {
	    		statusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_c_off.gif")));
	    		statusLabel.setText("Login failed");
	    		break;
	    	}
	    	case Constants.CONNECTION_FAILED: {
	    		statusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_c_off.gif")));
	    		statusLabel.setText("Connection failed");
	    		break;
	    	}
	    	
	    	case Constants.AUTH_OK: {
	    		statusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_c_on.gif")));
	    		statusLabel.setText("Auth OK");
	    		break;
	    	}
	    	
	    	default : {
	    	
	    		statusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_c_off.gif")));
	    		statusLabel.setText("Unknown error");
	    		break;	    	
	    	}
	    	}	    	
    	} catch (java.lang.SecurityException ex) {
    		statusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_c_off.gif")));
    		statusLabel.setText("Security exception");
    	} catch (Exception ex) {
    		statusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/padlock_c_off.gif")));
    		// Unlike the applet, the exception message is not shown.
    		statusLabel.setText("Unexpected exception");
    	}
    }

}
