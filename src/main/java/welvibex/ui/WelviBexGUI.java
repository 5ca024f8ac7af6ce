/*
 * Provides the desktop window through which a user authenticates against remote hosts and manages
 * the sessions that a local background service keeps for them. Each action opens a short-lived
 * WelviBexClient to the service at the Props keys "localhost" and "localport", calls auth, unAuth,
 * unAuthGroup, list, saveFile or loadFile, and disconnects. The top table lists the service's
 * entries after the remote filter. Selecting a row refills the lower table with that connection's
 * per-IP entries through the local filter. The fields host, identity, port and response are shared
 * state: parseHostBox or connectThread fills them, and the duplicate checks and connect paths read
 * them later. Host and identity histories persist in properties files, and the frame and tray
 * icons switch between locked and unlocked images as setAllConnected is told.
 */
package welvibex.ui;

import com.Prominic.util.Props;
import com.gbtrayicon.WindowsTrayIcon;

import welvibex.ui.extra.WelviBexLocalWelviBexThreadFilter;
import welvibex.ui.extra.WelviBexRemoteWelviBexThreadFilter;
import welvibex.ui.extra.WelviBexTableColumnExtraModel;
import welvibex.ui.extra.WelviBexThreadConnectorListener;
import welvibex.ui.extra.WelviBexThreadFilter;
import welvibex.ui.extra.WelviBexThreadsTableModel;
import welvibex.util.WelviBexUtil;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * Serves as the listener for its own connections-table selection. The IP dialog is built with this
 * frame passed as an argument, and connectThread takes the per-IP map that comes back from it.
 */
public class WelviBexGUI extends JFrame implements WelviBexThreadConnectorListener, ListSelectionListener 
{
	private static final long serialVersionUID = -7321733257650830216L;
	
	/**
	 * Built in initialize with this frame; disconnect() interrupts it after removing the selected
	 * connections.
	 */
	private WelviBexGUIThread guiThread;
	/**
	 * Non-null only when the system tray is supported and adding the icon succeeded. windowClosing
	 * and setAllConnected both test it before using it.
	 */
	private TrayIcon trayIconv6;
	
	private JButton connectButton = null;
	private JButton switchButton = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JComboBox hostComboBox = null;
	private JComboBox identityComboBox = null;
	private JTextField challengeTextField = null;
	private JPasswordField responseTextField = null;
	private JPanel simpleAuthPanel = null;
	private JLabel backgroundLabel = null;
	private JPanel authListActionsPanel = null;
	private JButton jButton3 = null;
	private JButton jButton4 = null;
	private JButton jButton5 = null;
	private JButton jButton6 = null;
	private JLabel jStatusLabel = null;
	private JCheckBox rememberPwCheckBox = null;
	private BasicCheckBoxUI basicCheckBoxUI = null;
	/**
	 * Host history: each key is the text shown in the host combo box, stored with itself as the
	 * value, and saved to the file named by "cfg.ui.hosts".
	 */
	private Properties hosts = new Properties();
	/**
	 * Identity history, kept the same way as hosts and saved to the file named by "cfg.ui.users".
	 */
	private Properties ids = new Properties();
	private JFileChooser fileChooser = null;
	private JScrollPane authListScrollPanel = null;
	private JLabel bgStatusLabel = null;
	private boolean enableTray = false;
	private WelviBexTableModel authTableModel;
	
	protected String APP_NAME = "Java WelviBex";
	
	private WindowsTrayIcon[] trayIcon;
	
	/**
	 * Shown as the frame and tray image while not every listed connection is authenticated;
	 * lockedIcon below replaces it when all are.
	 */
	private Image unlockedIcon = 
		Toolkit.getDefaultToolkit().createImage(
				WelviBex.class.getResource("/Resources/unlocked.gif"));
	private Image lockedIcon = 
		Toolkit.getDefaultToolkit().createImage(
				WelviBex.class.getResource("/Resources/locked.gif"));
	/**
	 * Written only inside the EDT runnable of setAllConnected and read by isAllConnected.
	 */
	private boolean allConnected = false;
	private JPanel authListManagementPanel = null;
	private JScrollPane mainScrollPanel = null;
	private JPanel mainPanel = null;
	private JLabel aboutLabel = null;
	private JTable connectionsList = null;

	/**
	 * Default remote port; parseHostBox resets it to 76 on every parse, so a host typed without
	 * ":port" always uses 76.
	 */
	private int port = 76; 
	/**
	 * host, identity and response hold the last parsed or selected target.
	 * isAlreadyRunningFirewall, isAlreadyRunningThread, connect and connectThread read them, so
	 * their values depend on which of those ran last.
	 */
	private String host;
	private String identity;
	private String response;
	
	private WelviBexIpDialog WelviBexIpDialog;
	private JScrollPane threadListScrollPanel;
	private JPanel threadListActionsPanel;
	

	private JPanel extra;
	private JTable extraTable = null;
	/**
	 * Both filters reduce the service's full list: the remote one chooses the rows of the
	 * connections table, and the local one, narrowed to the selected connection, chooses the rows
	 * of the threads table.
	 */
	private WelviBexThreadFilter remoteFilterWelviBex = new WelviBexRemoteWelviBexThreadFilter();
	private WelviBexThreadFilter localThreadFilterWelviBex = new WelviBexLocalWelviBexThreadFilter();
	/**
	 * Local IPs that already failed as a base IP. They are excluded when offering another IP, and
	 * the list is cleared when the user declines to retry.
	 */
	private Vector<String> attemptedIP = new Vector<String>();
	private JPanel threadManagementPanel = null;
	private JButton saveAutoLoadListButton = null;
	
	/**
	 * This is the default constructor
	 */
	public WelviBexGUI() {
		// initialize builds and wires the whole window, so the frame is ready to show once the
		// constructor returns.
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		WelviBexGUI gui = this;
		// Setting the content pane first builds every panel, including both combo boxes.
		// loadIdentityList fills its combo box synchronously below and needs it to exist already.
		gui.setContentPane(getMainScrollPanel());
		
		// 410 by 232 is the basic size that shows only the authentication panel; the switch button
		// enlarges it to reveal the lower panels.
		gui.setBounds(0, 0, 410, 232);
		gui.setPreferredSize(new Dimension(410, 232)); 
		gui.setIconImage(Toolkit.getDefaultToolkit().getImage
				(this.getClass().getResource
						("/Resources/unlocked.gif")));
		gui.setResizable(false);
		gui.setAlwaysOnTop(true);
		gui.setTitle(APP_NAME);
		// Together with windowClosing below, the close button hides or iconifies the window
		// instead of exiting. Shown code exits only through the tray's Exit item or by declining
		// the terms.
		gui.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		gui.addWindowListener(new WindowAdapter()  
		{
			@Override
			public void windowActivated(WindowEvent e) {
				setExtendedState(JFrame.NORMAL);
				setVisible(true);
				pack();
			}
			
			@Override
			public void windowIconified(WindowEvent e) {
				setExtendedState(JFrame.ICONIFIED);
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// The window is hidden only when a tray icon exists to restore it from; otherwise
				// it is just iconified.
				if (trayIconv6 != null)
					setVisible(false);
				setExtendedState(ICONIFIED);
			}
		});
		guiThread = new WelviBexGUIThread(gui);
		loadHostsList();
		loadIdentityList();
		initIpDialog();
		initTrayV6();
		// When the file named by the "license" property exists, a modal terms dialog is shown and
		// a selection of 0 exits the program. An IOException while opening the file skips the
		// dialog silently.
		File license = new File(Props.getString("license"));
		if(license.exists()) {
			try {
				TermsDialog terms = new TermsDialog(gui, "Terms", true, 
						new FileInputStream(license));
				terms.setVisible(true);
				if(terms.selection == 0)
					System.exit(0);
			} catch (IOException e) {
			}
		}
		
	}

	
	/**
	 * This method initializes simpleAuthPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getSimpleAuthPanel() {
		// Uses a null layout, so every component is placed by absolute bounds inside the 410 by
		// 210 panel.
		if (simpleAuthPanel == null) {
			//Constants of size, set and labels
			int h_bufferSpace = 6;
			int h_statusLabelWidth = 81;
			// With a buffer of 6, every label starts at x = 10.
			int h_xLabelPositon = h_bufferSpace + 4;
			int h_xLabelSize = 81;
			int h_yLabelPositon = 23;
			int h_labelHeight = 21;
			
			int v_mainWindowWidth = 410;

			aboutLabel = new JLabel();
			bgStatusLabel = new JLabel();
			jStatusLabel = new JLabel();
			jLabel3 = new JLabel();
			jLabel2 = new JLabel();
			jLabel1 = new JLabel();
			jLabel = new JLabel();
			jLabel.setText("GNAT Box:");
			jLabel.setForeground(Color.white);
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel.setSize(h_xLabelSize, h_labelHeight);
			jLabel.setLocation(h_xLabelPositon, h_yLabelPositon);
			jLabel1.setText("Identity:");
			jLabel1.setForeground(Color.white);
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel1.setSize(h_statusLabelWidth, h_labelHeight);
			jLabel1.setLocation(h_xLabelPositon, 49);
			jLabel2.setText("Challenge:");
			jLabel2.setForeground(Color.white);
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel2.setSize(h_statusLabelWidth, h_labelHeight);
			jLabel2.setLocation(h_xLabelPositon, 75);
			jLabel3.setText("Response:");
			jLabel3.setForeground(Color.white);
			jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel3.setSize(h_statusLabelWidth, h_labelHeight);
			jLabel3.setLocation(h_xLabelPositon, 101);
			
			backgroundLabel = new JLabel();
			simpleAuthPanel = new JPanel();
			simpleAuthPanel.setLayout(null);
			backgroundLabel.setIcon(new ImageIcon(
					this.getClass().getResource("/Resources/gbauthbg.jpg")));
			jStatusLabel.setBounds(132, 176, 162, 20);
			jStatusLabel.setText("");
			jStatusLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			// Order matters for painting: children added earlier sit above later ones, so the
			// background label is added last to stay behind every field and label.
			simpleAuthPanel.add(getHostComboBox(), null);
			simpleAuthPanel.add(getIdentityComboBox(), null);
			simpleAuthPanel.add(getChallengeTextField(), null);
			simpleAuthPanel.add(getResponseTextField(), null);
			simpleAuthPanel.add(getRememberPwCheckBox(), null);
			simpleAuthPanel.add(getConnectButton(), null);
			simpleAuthPanel.add(getSwitchButton(), null);
			simpleAuthPanel.add(jLabel, null);
			simpleAuthPanel.add(jLabel1, null);
			simpleAuthPanel.add(jLabel2, null);
			simpleAuthPanel.add(jLabel3, null);
			simpleAuthPanel.add(jStatusLabel, null);
			simpleAuthPanel.add(bgStatusLabel, null);
			simpleAuthPanel.add(aboutLabel, null);
			// The "About..." label acts as a link: a click shows the text of the Props key
			// "app.info.about" in an information dialog.
			aboutLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					JOptionPane.showMessageDialog(simpleAuthPanel, 
							Props.getString("app.info.about"), 
							"About "+APP_NAME, 
							JOptionPane.INFORMATION_MESSAGE);
				}
			});
			simpleAuthPanel.add(backgroundLabel, null);
			simpleAuthPanel.setPreferredSize(new Dimension(v_mainWindowWidth, 210));
			simpleAuthPanel.setMinimumSize(new Dimension(1, 1));
			backgroundLabel.setVisible(true);
			backgroundLabel.setDoubleBuffered(true);
			backgroundLabel.setBounds(0, 0, 411, 210);
			backgroundLabel.setPreferredSize(new Dimension(v_mainWindowWidth-4, 210));
			bgStatusLabel.setBounds(300, 176, 81, 19);
			bgStatusLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			bgStatusLabel.setText("");
			bgStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			aboutLabel.setText("About...");
			aboutLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			aboutLabel.setForeground(Color.white);
			aboutLabel.setSize(61, 16);
			aboutLabel.setLocation(10, 176);
			aboutLabel.setPreferredSize(new Dimension(61, 16));
			backgroundLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			simpleAuthPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}
		return simpleAuthPanel;
	}

    private void initIpDialog() 
    {
    	// The modal dialog is built once, with the local IPs from WelviBexUtil.getIPs(), and
    	// showDialog reuses it.
    	WelviBexIpDialog = new WelviBexIpDialog(this, true, this);
    	WelviBexIpDialog.init(WelviBexUtil.getIPs());
	}


    
	/**
	 * This method initializes connectButton
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getConnectButton() {
		// The button calls connect(), which does its work later on the EDT and hands the blocking
		// authentication to a ThreadConnection.
		if (connectButton == null) {
			connectButton = new JButton();
			connectButton.setText("Connect");
			connectButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			connectButton.setBounds(130, 136, 110, 26);
			connectButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					connect();
				}
			});
		}
		return connectButton;
	}

	/**
	 * This method initializes switchButton
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getSwitchButton() {
		// Toggles between basic and expanded modes. A height above 300 means expanded, so 232 goes
		// back to basic. Otherwise the height becomes 447, which reveals the connection list, or
		// 656 in server mode, which also reveals the thread list.
		if (switchButton == null) {
			switchButton = new JButton();
			switchButton.setText("Advanced..");
			switchButton.setBounds(270, 136, 113, 26);
			switchButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			switchButton.setVisible(true);
			switchButton.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SwingUtilities.invokeLater(new Runnable() 
					{
						public void run() {
							if(getSize().height > 300) {
								setSize(410, 232);
								// The preferred size is set as well as the size, because
								// windowActivated calls pack(), which would otherwise undo the
								// change.
								setPreferredSize(new Dimension(410, 232));
								getSwitchButton().setText("Advanced..");
							} else {
								if(Props.getBoolean("servermode")) {
									setSize(410, 656);
									setPreferredSize(new Dimension(410, 656));
								} else {
									setSize(410, 447);
									setPreferredSize(new Dimension(410, 447));									
								}
								getSwitchButton().setText("Basic..");
							}
						}
					});
				}
			});
		}
		return switchButton;
	}

	/**
	 * This method initializes hostComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getHostComboBox() {
		// Editable, so a new host can be typed. After a successful authentication the typed text
		// is added to the list and saved to the history file.
		if (hostComboBox == null) {
			hostComboBox = new JComboBox();
			hostComboBox.setEditable(true);
			hostComboBox.setBounds(132, 23, 252, 23);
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
		// Editable like the host box; connect(AuthInfo) records new identities after a successful
		// authentication.
		if (identityComboBox == null) {
			identityComboBox = new JComboBox();
			identityComboBox.setEditable(true);
			identityComboBox.setBounds(132, 48, 252, 23);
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
		// Fixed at "default" and not editable, so it only displays a value.
		if (challengeTextField == null) {
			challengeTextField = new JTextField();
			challengeTextField.setBounds(132, 73, 251, 23);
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
		// The password field's text becomes the response in parseHostBox; connect rejects an empty
		// one.
		if (responseTextField == null) {
			responseTextField = new JPasswordField();
			responseTextField.setBounds(132, 97, 252, 23);
		}
		return responseTextField;
	}

	/**
	 * This method initializes authListActionsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getAuthListActionsPanel() {
		// The GridLayout has 7 rows and one column, but only five buttons are added, so the unused
		// slots keep each button at a fixed height instead of stretching.
		if (authListActionsPanel == null) {
			GridLayout gridLayout1 = new GridLayout();
			authListActionsPanel = new JPanel();
			authListActionsPanel.setBackground(Color.white);
			authListActionsPanel.setPreferredSize(new Dimension(110, 182));
			authListActionsPanel.setLayout(gridLayout1);
			gridLayout1.setRows(7);
			authListActionsPanel.setMinimumSize(new Dimension(0, 0));
			authListActionsPanel.setMaximumSize(new Dimension(98, 176));
			authListActionsPanel.add(getJButton3(), null);
			authListActionsPanel.add(getJButton4(), null);
			authListActionsPanel.add(getJButton5(), null);
			authListActionsPanel.add(getJButton6(), null);
			authListActionsPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			authListActionsPanel.add(getSaveAutoLoadListButton(), null);
		}
		return authListActionsPanel;
	}

	/**
	 * This method initializes jButton3	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getJButton3() {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("Disconnect");
			jButton3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton3.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(java.awt.event.ActionEvent e) {
					disconnect();
				}
			});
		}
		return jButton3;
	}

	/**
	 * This method initializes jButton4	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getJButton4() {
		if (jButton4 == null) {
			jButton4 = new JButton();
			jButton4.setText("Select All");
			jButton4.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton4.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selectAll();
				}
			});
		}
		return jButton4;
	}

	/**
	 * This method initializes jButton5	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getJButton5() {
		if (jButton5 == null) {
			jButton5 = new JButton();
			jButton5.setText("Load list..");
			jButton5.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton5.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					loadList();
				}
			});
		}
		return jButton5;
	}
	
	/**
	 * This method initializes rememberPwCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */    
	private JCheckBox getRememberPwCheckBox() {
		if (rememberPwCheckBox == null) {
			rememberPwCheckBox = new JCheckBox();
			rememberPwCheckBox.setBounds(132, 125, 251, 24);
			rememberPwCheckBox.setText("Remember response");
			rememberPwCheckBox.setFont(new Font("Dialog", Font.PLAIN, 12));
			rememberPwCheckBox.setContentAreaFilled(false);
			rememberPwCheckBox.setBackground(Color.white);
			// Hidden, so no remembered-response option is offered in the shown window.
			rememberPwCheckBox.setVisible(false);
		}
		return rememberPwCheckBox;
	}
	
	private BasicCheckBoxUI getBasicCheckBoxUI() {
		if(basicCheckBoxUI == null) {
			basicCheckBoxUI = new BasicCheckBoxUI();
		}
		return basicCheckBoxUI;
	}


	private JFileChooser getFileChooser() {
		// One chooser is shared by saveList and loadList; each sets its own approve-button text
		// before showing it.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new ListFileFilter());
		}
		return fileChooser;
	}

	/**
	 * This method initializes authListScrollPanel	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */    
	private JScrollPane getAuthListScrollPanel() {
		if (authListScrollPanel == null) {
			authListScrollPanel = new JScrollPane();
			authListScrollPanel.setViewportView(getConnectionsList());
			authListScrollPanel.setMinimumSize(new Dimension(0, 0));
			authListScrollPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			authListScrollPanel.getViewport().setBackground(Color.WHITE);
		}
		return authListScrollPanel;
	}

	/**
	 * Both status setters queue the change on the EDT, so worker threads such as the one in
	 * loadList can call them.
	 */
	protected void setBgStatus(final String status) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bgStatusLabel.setText(status);
			}
		});
	}
	protected void setStatus(final String status) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jStatusLabel.setText(status);
			}
		});
	}

	/**
	 * This method initializes authListManagementPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */  
	private JPanel getAuthListManagementPanel() {
		if (authListManagementPanel == null) {
			BorderLayout borderLayout2 = new BorderLayout();
			authListManagementPanel = new JPanel();
			authListManagementPanel.setLayout(borderLayout2);
			borderLayout2.setHgap(2);
			authListManagementPanel.setPreferredSize(new Dimension(410, 210));
			authListManagementPanel.setMinimumSize(new Dimension(1, 1));
			authListManagementPanel.setMaximumSize(new Dimension(410, 176));
			authListManagementPanel.add(getAuthListActionsPanel(), BorderLayout.EAST);
			authListManagementPanel.add(getAuthListScrollPanel(), BorderLayout.CENTER);
			authListManagementPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}
		return authListManagementPanel;
	}


	
	/**
	 * This method initializes threadListActionsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getThreadListActionsPanel() {
		// Same seven-row grid as the auth list actions panel, holding three buttons: Add, Remove
		// and Refresh.
		if (threadListActionsPanel == null) {
			GridLayout gridLayout1 = new GridLayout();
			threadListActionsPanel = new JPanel();
			threadListActionsPanel.setBackground(Color.white);
			threadListActionsPanel.setPreferredSize(new Dimension(110, 182));
			threadListActionsPanel.setLayout(gridLayout1);
			gridLayout1.setRows(7);
			threadListActionsPanel.setMinimumSize(new Dimension(0, 0));
			threadListActionsPanel.setMaximumSize(new Dimension(98, 176));
			threadListActionsPanel.add(getAddThreadButton(), null);
			threadListActionsPanel.add(getRemoveButton(), null);
			threadListActionsPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			threadListActionsPanel.add(getUpdateThreadButton(), null);
		}
		return threadListActionsPanel;
	}

    /**
     * A new button is built on every call, not cached, and its constructor text is replaced by
     * "Add..". A click opens the IP dialog through showDialog.
     */
    public JButton getAddThreadButton()  
    {
        JButton button = new JButton("Add Thread"); 
        button.setFont(new Font("Dialog", Font.PLAIN, 12));
        button.setText("Add..");
        button.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
            	showDialog();
            }
        });
        return button;
    }
    
    /**
     * Builds a new button on each call; it disconnects the non-base entries selected in the
     * threads table.
     */
    public JButton getRemoveButton() 
    {
        JButton button = new JButton("Remove Thread"); 
        button.setFont(new Font("Dialog", Font.PLAIN, 12));
        button.setText("Remove");
    	button.setActionCommand("Remove");
        
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) 
            {
            	removeThread();
            }
        });
        
        return button;
    }

	private JScrollPane getThreadListScrollPanel() 
	{
		if (threadListScrollPanel == null) 
		{
			threadListScrollPanel = new JScrollPane();
			// getExtraAdvancePanel returns the threads table, so that table becomes the viewport
			// view.
			threadListScrollPanel.setViewportView(getExtraAdvancePanel());
			threadListScrollPanel.setMinimumSize(new Dimension(0, 0));
			threadListScrollPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			threadListScrollPanel.getViewport().setBackground(Color.WHITE);
		}
		return threadListScrollPanel;
	}

	/**
	 * This method initializes mainScrollPanel	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */    
	private JScrollPane getMainScrollPanel() 
	{
		if (mainScrollPanel == null) 
		{
			mainScrollPanel = new JScrollPane();
			mainScrollPanel.setViewportView(getMainPanel());
			// Both scroll bars are disabled, so the frame height alone decides how many of the
			// three stacked panels can be seen.
			mainScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			mainScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			mainScrollPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}
		return mainScrollPanel;
	}

	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getMainPanel() 
	{
		if (mainPanel == null) 
		{
			// Three rows in one column with a 2-pixel vertical gap: authentication panel,
			// connection list, thread list, in that order.
			GridLayout gridLayout3 = new GridLayout();
			mainPanel = new JPanel();
			mainPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			mainPanel.setLayout(gridLayout3);
			gridLayout3.setRows(3);
			gridLayout3.setVgap(2);
			gridLayout3.setHgap(0);
			gridLayout3.setColumns(1);
			mainPanel.add(getSimpleAuthPanel(), null);
			

			mainPanel.add(getAuthListManagementPanel(), null);
			mainPanel.add(getThreadManagementPanel(), null);
			mainPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}
		return mainPanel;
	}

    private JButton getUpdateThreadButton()  
    {
        // The button runs its request directly on the EDT. In server mode it targets the host in
        // Props "localhost", otherwise the literal "localhost", then queues the table update and
        // prints any failure to standard output.
        JButton response = new JButton("Refresh List Now"); 
        response.setFont(new Font("Dialog", Font.PLAIN, 12));
        response.setText("Refresh");
        response.setActionCommand("Refresh");
        response.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) 
					{
						try 
						{
							WelviBexClient client = 
								new WelviBexClient(Props.getBoolean("servermode")? 
										Props.getString("localhost"):
											"localhost", 
									Props.getInt("localport"));
							client.connect();
							final Vector data = client.list();
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run() 
								{
									updateThreadTable(data);									
								}
							});
							client.disconnect();
						} catch (Exception ex) 
						{
							System.out.println("Error at updating threads "+ex.getMessage());
						}
				}
			});
        return response;
    }

	/**
	 * This method initializes jButton6	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getJButton6() {
		if (jButton6 == null) {
			jButton6 = new JButton();
			jButton6.setText("Save list..");
			jButton6.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton6.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// false makes saveList ask for a file through the chooser; the Save Auto
					// button passes true to use the autoload file name instead.
					saveList(false);
				}
			});
		}
		return jButton6;
	}

	/**
	 * This method initializes threadManagementPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getThreadManagementPanel() {
		if (threadManagementPanel == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(2);
			threadManagementPanel = new JPanel();
			threadManagementPanel.setLayout(borderLayout);
			threadManagementPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			threadManagementPanel.setPreferredSize(new Dimension(410, 210));
			threadManagementPanel.setMinimumSize(new Dimension(1, 1));
			threadManagementPanel.add(getThreadListActionsPanel(), BorderLayout.EAST);
			threadManagementPanel.add(getThreadListScrollPanel(), BorderLayout.CENTER);
		}
		return threadManagementPanel;
	}

	/**
	 * This method initializes saveAutoLoadListButton	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getSaveAutoLoadListButton() {
		if (saveAutoLoadListButton == null) {
			saveAutoLoadListButton = new JButton();
			saveAutoLoadListButton.setText("Save Auto");
			saveAutoLoadListButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			saveAutoLoadListButton.setToolTipText("Save the list of firewalls to be automatically loaded when WelviBex is started as a service or in auto load mode");
			saveAutoLoadListButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					saveList(true);
				}
			});
		}
		return saveAutoLoadListButton;
	}


	public static void main(String[] args) 
	{ 
		// The default property group must be installed before construction, because initialize
		// reads Props keys such as "license" and the history file names.
		Props.setPropertiesGroup(new Properties[] { new DefaultProperties() });
		WelviBexGUI gui = new WelviBexGUI();
		gui.setVisible(true);
	}

	/**
	 * Runs connect(AuthInfo) on its own thread so that the blocking client call does not run on
	 * the caller's thread.
	 */
	class ThreadConnection extends Thread
	{
		String ip;
		AuthInfo info;
		
		public ThreadConnection(){}

		public ThreadConnection(AuthInfo info)
		{
			this.info = info;
		}
		
		public void run()
		{
			connect(info);
		}
	}
	
	private boolean isAlreadyRunningFirewall() 
	{
		// Parses the form first, then looks for a row with the same host, user name and port; the
		// IP is not compared. For example, "fw1:77" with identity admin matches a row for fw1,
		// admin, 77.
		parseHostBox();
		boolean response = false;

		WelviBexTableModel model = (WelviBexTableModel) getConnectionsList().getModel();
		Vector vector = model.getListData();
		Iterator iter = vector.iterator();
		while(iter.hasNext())
		{
			AuthInfo auth = (AuthInfo) iter.next();
			if(auth.getHost().equals(host) &&
				auth.getUserName().equals(identity) &&
					auth.getPort() == port)
			{
				response = true;
				break;
			}
		}
		
		return response;
	}


	/**
	 * Asks the service for its full list and matches the IP together with the shared host,
	 * identity and port. Any failure is printed, and the method then reports false.
	 */
	private boolean isAlreadyRunningThread(String ip) 
	{
		boolean response = false;
		try 
		{
			WelviBexClient client = 
				new WelviBexClient(Props.getString("localhost"), 
						Props.getInt("localport"));
			client.connect();
			final Vector data = client.list();
				
			Iterator iter = data.iterator();
			while(iter.hasNext())
			{
				AuthInfo auth = (AuthInfo) iter.next();
				if((
					auth.getIp().equals(ip)) &&
					auth.getHost().equals(host) &&
					auth.getUserName().equals(identity) &&
					auth.getPort() == port)
						{
							response = true;
							break;
						}
			}
			client.disconnect();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return response;
	}

	
	/**
	 * Copies identity and response from the form, then splits the host text at ':'. A leading
	 * scheme prefix, plus one extra '/', is removed first, so "fw1:77" gives host fw1 and port 77,
	 * while "fw1" alone gives port 76.
	 */
	private void parseHostBox()
	{
		identity = (String) identityComboBox.getSelectedItem();
		response = new String(responseTextField.getPassword());
		String url = (String) hostComboBox.getSelectedItem();
		// A null selection clears host, which makes connect show "Missing information".
		if (url == null)
		{
			host = null;
			return;
		}
		if (url.startsWith("gnatbox:/")) 
		{
			url = url.substring("gnatbox:/".length());
			if (url.startsWith("/"))
				url = url.substring(1);
		}
		StringTokenizer st = new StringTokenizer(url, ":");
		port = 76;
		if (st.hasMoreTokens())
			host = st.nextToken();
		if (st.hasMoreTokens())
			try 
			{
				// A port that is not a number shows "Invalid URL" and leaves the port at the 76
				// set above.
				port = Integer.parseInt(st.nextToken());
			} catch (NumberFormatException e) 
			{
				JOptionPane.showMessageDialog(this, 
						"Invalid URL");
			}
	}


	
	/**
	 * The map takes each local IP to a flag. For flags that are true, a session is started for
	 * every IP not already running; for flags that are false, running sessions are ended. With a
	 * connection row selected, the shared target fields are first overwritten from that row.
	 */
	public void connectThread(final HashMap map) 
	{
		if(getConnectionsList().getSelectedRows().length > 0)
		{
			// the threads are those of the selected firewall, not of the host box
			AuthInfo firewall = (AuthInfo) getConnectionsList().getModel().getValueAt(getConnectionsList().getSelectedRows()[0], 1);
			host = firewall.getHost();
			identity = firewall.getUserName();
			port = firewall.getPort();
		}
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext())
		{
			String threadIp = (String) iter.next();
			// For example, {A=true, B=false}: A gets a new ThreadConnection built from a copy of
			// the selected row with IP A, and B is unauthenticated if it is running.
			if(((Boolean)map.get(threadIp)).booleanValue())
			{				
					if(!isAlreadyRunningThread(threadIp) && getConnectionsList().getSelectedRows().length > 0)
					{
						AuthInfo selected = (AuthInfo) getConnectionsList().
																			getModel().
																					getValueAt(getConnectionsList().
																					getSelectedRows()[0], 
																					1);
						
						// A copy is used, so setIp below changes only the new request and leaves
						// the table's own row unchanged.
						AuthInfo aux = containtsAuthInfo(selected);
						if(aux != null)
						{
							aux.setIp(threadIp);
							ThreadConnection connection = new ThreadConnection(aux);
							connection.start();
						}
					}
			}
			else
			{	
					if(isAlreadyRunningThread(threadIp))
					{
						AuthInfo info = new AuthInfo(identity, response, host, port, threadIp);
						WelviBexClient client;
						try {
							client = new WelviBexClient(Props.getString("localhost"), Props.getInt("localport"));
							client.connect();
							Vector vector = client.list();
							// A running IP is ended only while the service lists more than one
							// entry, so the last remaining entry is never disconnected from here.
							if(vector.size() > 1)	
								disconnect(info);
							else
								System.out.println("Machine ["+info.getIp()+"] is denied to be disconnect.");
							client.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			}
			
		}
	}
	
	
	/**
	 * Looks up the table row that compareTo treats as equal and returns a fresh AuthInfo with its
	 * fields, or null when none matches.
	 */
	private AuthInfo containtsAuthInfo(AuthInfo info)
	{
		WelviBexTableModel model = (WelviBexTableModel) getConnectionsList().getModel();
						
		Vector authInfoList = model.getListData();
		Iterator iter = authInfoList.iterator();
		while(iter.hasNext())
		{
			AuthInfo next = (AuthInfo) iter.next();
			if(next.compareTo(info) == 0)
			{
				return new AuthInfo(next.getUserName(), next.getPassword(), next.getHost(), 
										next.getPort(), next.getIp());
			}
		}
		return null;
	}

	private void removeLocalAuthInfo(AuthInfo info)
	{
		WelviBexTableModel model = (WelviBexTableModel) getConnectionsList().getModel();
		Vector authInfoList = model.getListData();
		Vector<AuthInfo> removeList = new Vector<AuthInfo>();
		// Matches are collected first and removed afterwards, because removing from the vector
		// while iterating over it would break the iterator.
		Iterator iter = authInfoList.iterator();
		while(iter.hasNext())
		{
			AuthInfo next = (AuthInfo) iter.next();
			if(next.compareTo(info) == 0)
			{
				removeList.add(next);
			}
		}
		
		Iterator iter1 = removeList.iterator();
		while(iter1.hasNext())
		{
			authInfoList.remove(iter1.next());
		}
		
		// Tells the table its data changed so the removed rows disappear from view.
		model.fireTableDataChanged();
	}
	

	public void connect() 
	{
		final WelviBexGUI gui = this;
		// Runs on the EDT: it refreshes the list, skips a target already listed, validates the
		// form, and starts a worker to authenticate with the machine's main IP marked as the base
		// IP.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() 
			{			
				try 
				{
					// The refresh comes first, so that the duplicate check below compares against
					// the service's current entries.
					loadConnectionsList();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				if(!isAlreadyRunningFirewall())
				{
					parseHostBox();
					final AuthInfo info = new AuthInfo();
					//all info necessary is given?
					if (host == null || identity == null || response == null) 
					{
						JOptionPane.showMessageDialog(gui, 
								"Missing information");
						return;
					}
		
					//an empty response is rejected
					if (response.length() < 1 ) 
					{
						JOptionPane.showMessageDialog(gui, 
								"Missing information");
						return;
					}
					
					info.setHost(host);
					info.setUserName(identity);
					info.setPort(port);
					info.setPassword(response);
					info.setIp(WelviBexUtil.getMainIp());
					info.setBaseIP(true);
					ThreadConnection connection = new ThreadConnection(info);
					connection.start();					
				}
			}
		});
	}



	/**
	 * Opens a client, sends the request and acts on the returned status code. Afterwards it
	 * reloads the connection list and repaints, whatever the outcome.
	 */
	public void connect(AuthInfo info) 
	{
		try 
		{
			WelviBexClient client = 
				new WelviBexClient(Props.getString("localhost"), 
						Props.getInt("localport"));
			client.connect();
			
			jStatusLabel.setText("Trying ...");

			int status = client.auth(info);
	
			switch(status) 
			{
				case Constants.AUTH_OK:
					jStatusLabel.setText("Auth OK");
					Object item = hostComboBox.getSelectedItem();
					// hasItem keeps the combo box free of duplicates, and containsKey keeps the
					// file from being rewritten for a key it already holds.
					if(item != null && !hasItem(hostComboBox, item)) 
					{
						hostComboBox.addItem(item);
						if(!hosts.containsKey(item)) 
						{
							hosts.setProperty((String)item, (String)item);
							saveHostList();
						}
					}
					item = identityComboBox.getSelectedItem();
					if(item != null && !hasItem(identityComboBox, item)) 
					{
						identityComboBox.addItem(item);
						if(!ids.containsKey(item)) 
						{
							ids.setProperty((String)item, (String)item);
							saveIdentityList();
						}
					}
					break;
				case Constants.LOGIN_FAILED:
					jStatusLabel.setText("Auth failed");
					JOptionPane.showMessageDialog(this, 
							"Authentication failed for machine ["+info.getIp()+"]");
					break;
				case Constants.CONNECTION_FAILED:
					jStatusLabel.setText("Connection failed");
					JOptionPane.showMessageDialog(this, 
							"Connection failed"+" for machine ["+info.getIp()+":"+info.getPort()+"]");
					// Only a base-IP attempt offers another local IP. Each failure adds its IP to
					// attemptedIP, so the choices shrink on every retry until "No ips available"
					// is shown.
					if(info.isBaseIP())
					{
						attemptedIP.add(info.getIp());
						Vector vector = WelviBexUtil.getIPsExcluding(attemptedIP);
						if(vector.size()>0)
						{
							// This local response holds the dialog choice and shadows the response
							// field.
							int response = JOptionPane.showConfirmDialog(this,
								"Base IP ["+info.getIp()+"] could no be used." +
								"\n Do you want to try with another IP?", 
								"Confirm",
							    JOptionPane.YES_NO_OPTION, 
							    JOptionPane.QUESTION_MESSAGE);
							if(response == JOptionPane.YES_OPTION)
							{
								info.setIp((String) vector.firstElement());
								// Retries recursively with the first untried IP; the retry reaches
								// the same handling again if it also fails.
								connect(info);
							}
							else if(response == JOptionPane.NO_OPTION)
							{
								attemptedIP.clear();
							}
								
						}else{
							JOptionPane.showMessageDialog(this, "No ips available");
						}
					}
					break;
				default:
					jStatusLabel.setText("Unknown error "+status);
					break;
			}
			client.disconnect();
			loadConnectionsList();
			repaint();			
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	private void disconnect() 
	{
		final WelviBexGUI gui = this;
		// On the EDT, each selected connection is unauthenticated as a group and its row is
		// removed locally; afterwards the GUI thread is interrupted.
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				// getSelectedList returns null when nothing is selected, so the row-count check
				// below decides between acting and showing the prompt.
				final AuthInfo[] list = getSelectedList();
				if(getConnectionsList().getSelectedRows().length > 0)
				{
					if (list == null)
						return;
					for (int i = 0 ;i < list.length; i++) 
					{
						disconnectGroup(list[i]);
						removeLocalAuthInfo(list[i]);
					}
					
					guiThread.interrupt();
				}
				else
				{
					JOptionPane.showMessageDialog(gui, "Choose a GNAT Box server first");
				}
			}
		});
	}
	
	
	/**
	 * Ends one session through unAuth; connection failures are printed and otherwise ignored.
	 */
	private void disconnect(AuthInfo info) 
	{
		try 
		{
			WelviBexClient client = 
				new WelviBexClient(Props.getString("localhost"), 
						Props.getInt("localport"));
			client.connect();
			client.unAuth(info);
			client.disconnect();
			
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Ends a connection with all of its sessions through unAuthGroup, unlike disconnect(AuthInfo),
	 * which ends one.
	 */
	private void disconnectGroup(AuthInfo info) 
	{
		try 
		{
			WelviBexClient client = 
				new WelviBexClient(Props.getString("localhost"), 
						Props.getInt("localport"));
			client.connect();
			client.unAuthGroup(info);
			client.disconnect();
			
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Replaces the connection table with the filtered service list and keeps the old selection
	 * where it still fits. For example, rows {1, 4} with a new list of 3 entries become {1}. It
	 * then refreshes the thread table and the all-connected icon.
	 */
	public void loadConnectionsList() throws IOException 
	{
		WelviBexClient client = 
			new WelviBexClient(Props.getString("localhost"), 
					Props.getInt("localport"));
		client.connect();

		if (getConnectionsList() == null) return;
		int [] i = getConnectionsList().getSelectedRows();
		int [] ni = null;
		Vector data = client.list();
		if (i != null && i.length > 0) 
		{
			int rem = i.length;
			// Counts how many old selected indices still fall inside the new list, then copies
			// just those into ni.
			for (int j = 0; j < i.length; j++) 
				if (i[j] >= data.size()) rem--;
			ni = new int[rem];
			if (rem > 0) 
			{
				int k = 0;
				for (int j = 0; j < i.length; j++) 
					if (i[j] < data.size()) ni[k++] = i[j];
			}
		}

		WelviBexTableModel model = (WelviBexTableModel) getConnectionsList().getModel();

		try
		{
			model.setListData(remoteFilterWelviBex.doFilter(data));
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
			return;
		}

		if (ni != null && ni.length > 0) {
			getConnectionsList().getSelectionModel().clearSelection();
			for (int ii = 0; ii < ni.length; ii++) 
				getConnectionsList().getSelectionModel().addSelectionInterval(ni[ii], ni[ii]);
		}
		
		// The thread table gets its own copy, while the original list is still needed below for
		// checkAuthList.
		updateThreadTable((Vector)data.clone());
		client.disconnect();
		// An empty list counts as not connected, so the icon stays unlocked.
		if(checkAuthList(data.elements())) 
			setAllConnected(true);
		else 
			setAllConnected(false);
	}

	protected void clearConnectionsList() 
	{
		WelviBexTableModel model = (WelviBexTableModel) getConnectionsList().getModel();
		model.setListData(new Vector());
	}

	/**
	 * Fetches the list on a new thread and passes it to the overload below on the EDT. Any
	 * exception inside the thread is appended to result.
	 */
	private void updateThreadTable() throws IOException 
	{			
		final StringBuffer result = new StringBuffer();
		new Thread(new Runnable()
		{
			public void run() 
			{
				try
				{
					WelviBexClient client =
						new WelviBexClient(Props.getString("localhost"),
								Props.getInt("localport"));
					client.connect();
					final Vector data = client.list();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run() 
						{
							updateThreadTable(data);									
						}
					});						
					client.disconnect();
				} catch (Exception e) {
					result.append("IOExeception: "+e.getMessage());
				}
			}
		}).start();
		
		if (result.length() > 1) throw new IOException(result.toString());		
	}

	private void updateThreadTable(Vector data) 
	{
		// Without a selected connection, the thread table is cleared and its selection dropped.
		if (getConnectionsList().getSelectedRows().length > 0) 
		{
			WelviBexTableModel extraModel = (WelviBexTableModel) extraTable.getModel();
			int [] i = extraTable.getSelectedRows();
			int [] ni = null;
			try 
			{
				AuthInfo selected = (AuthInfo) getConnectionsList().
						getModel().
						getValueAt(getConnectionsList().
								getSelectedRows()[0], 1);
				((WelviBexLocalWelviBexThreadFilter)
						localThreadFilterWelviBex).setFilter(selected);
				extraModel.setListData(localThreadFilterWelviBex.doFilter(data));
				if (i != null && i.length > 0) 
				{
					// Keeps the prior thread-table selection the same way loadConnectionsList
					// does, dropping indices at or beyond the list size.
					int rem = i.length;
					for (int j = 0; j < i.length; j++) 
						if (i[j] >= data.size()) rem--;
					ni = new int[rem];
					if (rem > 0) 
					{
						int k = 0;
						for (int j = 0; j < i.length; j++) 
							if (i[j] < data.size()) ni[k++] = i[j];
					}
				}
				if (ni != null && ni.length > 0) 
				{
					extraTable.getSelectionModel().clearSelection();
					for (int ii = 0; ii < ni.length; ii++) 
						extraTable.getSelectionModel().addSelectionInterval(ni[ii], ni[ii]);
				}
			} catch (Exception e) 
			{
				handleException(e);
			}
		}
		else
		{
			extraTable.getSelectionModel().clearSelection();
			WelviBexThreadsTableModel extraModel = (WelviBexThreadsTableModel) extraTable.getModel();
			extraModel.setListData(new Vector());
		}		
	}

	protected boolean checkAuthList(Enumeration list) 
	{
		// An empty enumeration returns false; otherwise the result is true only when every entry
		// reports isAuthenticated.
		if(!list.hasMoreElements()) return false;
		while(list.hasMoreElements()) 
		{
			AuthInfo info = (AuthInfo)list.nextElement();
			if(!info.isAuthenticated()) return false;
		}
		return true;
	}


	
	/**
	 * Only a JComboBox can return true; its items are compared to item with equals, and any other
	 * object gives false.
	 */
	private boolean hasItem(Object o, Object item) 
	{
		if(o instanceof JComboBox) 
		{
			JComboBox cb = (JComboBox)o;
			for(int i = 0; i < cb.getItemCount(); i++) 
			{
				if(cb.getItemAt(i).equals(item)) 
				{
					return true;
				}
			}
			return false;
		} else 
		{
			return false;
		}
	}


	
	protected void saveHostList() 
	{
		try 
		{
			// The file is created if missing, then the whole hosts map is written over it.
			// Failures are printed.
			File f = new File(Props.getString("cfg.ui.hosts"));
			if(!f.exists()) 
			{
				f.createNewFile();
			}
			hosts.store(new FileOutputStream(Props.getString("cfg.ui.hosts")), "Host list");
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	protected void loadHostsList() 
	{
		// Deferred to the EDT. A missing file is created empty, so the first run loads nothing;
		// the combo order follows the Properties key enumeration, not the file order.
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					File f = new File(Props.getString("cfg.ui.hosts"));
					if(!f.exists()) 
					{
						f.createNewFile();
					}
					hosts.load(new FileInputStream(Props.getString("cfg.ui.hosts")));
					Enumeration keys = hosts.keys();
					while(keys.hasMoreElements()) 
					{
						hostComboBox.addItem(keys.nextElement());
					}
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}

	protected void saveIdentityList() 
	{
		try 
		{
			File f = new File(Props.getString("cfg.ui.users"));
			if(!f.exists()) 
			{
				f.createNewFile();
			}
			ids.store(new FileOutputStream(Props.getString("cfg.ui.users")), "Host list");
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	protected void loadIdentityList() 
	{
		// Unlike loadHostsList, this runs immediately, so identityComboBox must already exist;
		// initialize guarantees that by setting the content pane first.
		try 
		{
			File f = new File(Props.getString("cfg.ui.users"));
			if(!f.exists()) 
			{
				f.createNewFile();
			}
			ids.load(new FileInputStream(Props.getString("cfg.ui.users")));
			Enumeration keys = ids.keys();
			while(keys.hasMoreElements()) 
			{
				identityComboBox.addItem(keys.nextElement());
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

    /**
     * With auto, the name comes from the Props key "autoload.filename"; otherwise the user picks
     * one, and a cancelled chooser saves nothing. ".ath" is appended if absent, an existing file
     * needs a yes to overwrite, and the service writes the file through saveFile.
     */
    private void saveList(boolean auto) 
    {
    	try 
    	{
    		String filename = null;
    		if(auto) 
    		{
    			filename = Props.getString("autoload.filename");
    		} else 
    		{
    			getFileChooser().setApproveButtonText("Save");
    			// The open dialog is reused for saving, with its approve button relabelled "Save".
    			int ret = getFileChooser().showOpenDialog(this);
    			if(ret == JFileChooser.APPROVE_OPTION) 
    			{
    				filename = getFileChooser().getSelectedFile().getCanonicalPath();
    			}
    		}
    		if(filename != null) 
    		{
    			if(!filename.endsWith(".ath")) 
    			{
    				filename += ".ath";
    			}
    			File file = new File(filename);
    			if(file.exists()) 
    			{
    				int confirm = JOptionPane.showConfirmDialog(this, 
    						"Overwrite file "+file.getName(),
    						"Overwrite?", 
    						JOptionPane.YES_NO_OPTION);
    				if(confirm != JOptionPane.YES_OPTION) return;
    			}
    			WelviBexClient client = 
    				new WelviBexClient(Props.getString("localhost"), 
    						Props.getInt("localport"));
    			client.connect();
    			client.saveFile(filename);
    			JOptionPane.showMessageDialog(this, "File saved");
    			client.disconnect();
    		}
    	} catch (IOException e) 
    	{
    		e.printStackTrace();
    	}
    	
    }

	private void loadList() 
	{
		final WelviBexGUI gui = this;
		// The chooser runs on the EDT, while the blocking load runs on a new thread that reports
		// progress through setStatus. The service receives the file path and the Props value
		// "ip-client".
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
		    	try 
		    	{
		    		getFileChooser().setApproveButtonText("Load");
		    		int ret = getFileChooser().showOpenDialog(gui);
		    		if(ret == JFileChooser.APPROVE_OPTION) 
		    		{
		    			final String file = 
		    				getFileChooser().getSelectedFile().getCanonicalPath();
		    			Runnable r = new Runnable() 
		    			{
		    				public void run() 
		    				{
		    					try 
		    					{
		    						setStatus("Loading list..");
		    						WelviBexClient client = 
		    							new WelviBexClient(Props.getString("localhost"), 
		    									Props.getInt("localport"));
		    						client.connect();
		    						client.loadFile(file, Props.getString("ip-client"));
		    						client.disconnect();
		    						setStatus("List loaded OK.");
		    					} catch (IOException e) 
		    					{
		    						setStatus("List load failed.");
		    						e.printStackTrace();
		    					}
		    				}
		    			};
		    			Thread t = new Thread(r);
		    			t.start();
		    		}
		    	} catch (IOException e) 
		    	{
		    		handleException(e);
		    	}		
			}
		});
	}

	/**
	 * Column 1 of each selected row holds the AuthInfo. The method returns null when nothing is
	 * selected, never an empty array.
	 */
	private AuthInfo[] getSelectedList() 
	{
		if(connectionsList.getSelectedRows().length < 1) 
		{
			return null;
		}
		int[] rows = connectionsList.getSelectedRows();
		Object[] o = new Object[rows.length];
		for(int i = 0; i < o.length; i++) 
		{
			o[i] = connectionsList.getModel().getValueAt(rows[i], 1);
		}
		AuthInfo[] ai = new AuthInfo[o.length];
		for(int i = 0; i < ai.length; i++) 
		{
			ai[i] = (AuthInfo)o[i];
		}
		return ai;
	}

	/**
	 * Same as getSelectedList(), but for any table whose column 1 holds AuthInfo objects;
	 * removeThread uses it for the threads table.
	 */
	private AuthInfo[] getSelectedList(JTable table) 
	{
		if(table.getSelectedRows().length < 1) 
		{
			return null;
		}
		int[] rows = table.getSelectedRows();
		Object[] o = new Object[rows.length];
		for(int i = 0; i < o.length; i++) 
		{
			o[i] = table.getModel().getValueAt(rows[i], 1);
		}
		AuthInfo[] ai = new AuthInfo[o.length];
		for(int i = 0; i < ai.length; i++) 
		{
			ai[i] = (AuthInfo)o[i];
		}
		return ai;
	}

	private void selectAll() 
	{
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				// Selects from row 0 through the last row of the connection table.
				getConnectionsList().getSelectionModel().addSelectionInterval(0, 
						getConnectionsList().getRowCount()-1);
			}
		});
	}
	
    private void showDialog() 
    {
    	// Builds an IP-to-false map from the rows of the threads table; the dialog opens only
    	// while a connection row is selected.
    	WelviBexTableModel model = (WelviBexTableModel) extraTable.getModel();
    	Vector data = model.getListData();
    	HashMap<String, Boolean> map = new HashMap<String, Boolean>();
    	AuthInfo info;
    	Iterator iter = data.iterator();
    	while(iter.hasNext())
    	{
    		info = (AuthInfo) iter.next();
    		map.put(info.getIp(), new Boolean(false));
    	}
    	
		if(getConnectionsList().getSelectedRows().length > 0)
		{
			WelviBexIpDialog.setVisible(true, map);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Choose a GNAT Box server first");
		}

    }
    
    
    private void removeThread()
    {
		final AuthInfo[] list = getSelectedList(extraTable);
		if(list != null)
		{
			for (int i = 0 ;i < list.length; i++) 
			{
				// Base-IP entries are skipped, so the main session of a connection stays up; only
				// the extra per-IP sessions are ended.
				if(!list[i].isBaseIP())
				{
					disconnect(list[i]);
				}
			}
		}
    }
    

	public void doHide(boolean exitOnFail) 
	{
		// Hides the window only when enableTray is true and a tray icon array exists; otherwise
		// the call does nothing.
		if (!enableTray) return;
		if (trayIcon == null) return;
		setVisible(false);
	}

	private void initTrayV6() 
	{
		
		// Without system tray support no icon is created and trayIconv6 stays null, so closing the
		// window just iconifies it.
		if (SystemTray.isSupported()) 
		{
			final SystemTray tray = SystemTray.getSystemTray();
	
			MouseListener mouseListener = new MouseListener() 
			{
		        public void mouseClicked(MouseEvent e) 
		        {
		            // A left click restores the window; the other mouse methods are empty.
		            if (e.getButton() == MouseEvent.BUTTON1) {
						setExtendedState(JFrame.NORMAL);
						setVisible(true);
					}
		        }
		        public void mouseEntered(MouseEvent e) 
		        {
		        	
		        }
		        public void mouseExited(MouseEvent e) 
		        {
		        }
		        public void mousePressed(MouseEvent e) 
		        {
		        }
		        public void mouseReleased(MouseEvent e) 
		        {
		        	
		        }
		    };
		    
			ActionListener exitListener = new ActionListener() 
			{
		        public void actionPerformed(ActionEvent e) 
		        {
					System.out.println("Exiting...");
		            // This Exit item is one of the two exit paths in shown code; the other is
		            // declining the terms in initialize.
		            System.exit(0);
		        }
		    };
			
			PopupMenu popup = new PopupMenu();
			MenuItem defaultItem = new MenuItem("Exit");
			defaultItem.addActionListener(exitListener);
			popup.add(defaultItem);
			
			trayIconv6 = new TrayIcon(unlockedIcon, APP_NAME, popup);

			ActionListener actionListener = new ActionListener() 
			{
			      public void actionPerformed(ActionEvent e) 
			      {
			      }
			};
			
			trayIconv6.setImageAutoSize(true);
			trayIconv6.addActionListener(actionListener);
			trayIconv6.addMouseListener(mouseListener);
	
			try 
			{
				tray.add(trayIconv6);
			} catch (AWTException e) 
			{
				// Resetting the field to null makes closing iconify instead of hiding a window
				// that could not be restored.
				trayIconv6 = null;
				System.err.println("TrayIcon could not be added.");
			}
		}
		
	}

	/**
	 * The update is queued on the EDT, so worker threads may call this method. With all connected,
	 * the locked image is shown on both the frame and the tray; otherwise the unlocked image is
	 * shown.
	 */
	protected synchronized void setAllConnected(final boolean allConnected) 
	{
		final WelviBexGUI gui = this;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() 
			{
				gui.allConnected = allConnected;
				if(allConnected) 
				{
					setIconImage(lockedIcon);
					if(trayIconv6 != null)
						trayIconv6.setImage(lockedIcon);
				} else 
				{
					setIconImage(unlockedIcon);
					if(trayIconv6 != null)
						trayIconv6.setImage(unlockedIcon);
				}
			}
		});
	}
	
	protected boolean isAllConnected() 
	{
		return allConnected;
	}
	
	/**
	 * This method initializes connectionsList	
	 * 	
	 * @return javax.swing.JTable	
	 */    
	private JTable getConnectionsList() 
	{
		final WelviBexGUI gui = this;
		// Built once; the frame registers itself as the selection listener, so every selection
		// change goes to valueChanged.
		if (connectionsList == null) 
		{
			connectionsList = new JTable();
			connectionsList.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			connectionsList.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			connectionsList.setDoubleBuffered(true);
			connectionsList.setShowGrid(false);
			connectionsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			connectionsList.setCursor(new Cursor(Cursor.HAND_CURSOR));
			connectionsList.setModel(getAuthTableModel());
			connectionsList.setColumnModel(new WelviBexTableColumnModel());
			connectionsList.getSelectionModel().addListSelectionListener(gui);
			connectionsList.setRowHeight(21);
			connectionsList.setIntercellSpacing(new Dimension(0, 0));
		}
		return connectionsList;
	}

	private JTable getExtraAdvancePanel() 
	{
		// The check on extra makes the setup run once; the method returns the threads table, not
		// the panel.
		if (extra == null) 
		{
			extraTable = new JTable();
			extraTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			extraTable.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			extraTable.setDoubleBuffered(true);
			extraTable.setShowGrid(false);
			extraTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			extraTable.setCursor(new Cursor(Cursor.HAND_CURSOR));
			extraTable.setModel(new WelviBexThreadsTableModel());
			extraTable.setColumnModel(new WelviBexTableColumnExtraModel());
			extraTable.setRowHeight(21);
			extraTable.setBounds(new Rectangle(0, 0, 310, 0));
			extraTable.setIntercellSpacing(new Dimension(0, 0));
			extra = new JPanel();
			extra.setSize(458, 200);
			JLabel label = new JLabel("Local Available Ip's");
			extra.add(label, BorderLayout.NORTH);
		}
		return extraTable;
	}

	public void valueChanged(ListSelectionEvent e) 
	{
		// Each selection change triggers a fresh list fetch for the threads table; any exception
		// is shown in a dialog.
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					updateThreadTable();
				} catch (Exception ex) 
				{
					handleException(ex);
				}								
			}
		});
	}

	/**
	 * Shows the full stack trace in a modal error dialog.
	 */
	public void handleException(Exception e) 
	{
	    StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);
	    e.printStackTrace(pw);
		JOptionPane.showMessageDialog(this, sw.toString(), "Exception", JOptionPane.ERROR_MESSAGE);	
	}
	
	public WelviBexTableModel getAuthTableModel() 
	{
		if(authTableModel == null)
		{
			authTableModel = new WelviBexTableModel();
		}
		return authTableModel;
	}

	/**
	 * Replaces only the field; a connections table that is already built keeps the model it was
	 * given.
	 */
	public void setAuthTableModel(WelviBexTableModel authTableModel) 
	{
		this.authTableModel = authTableModel;
	}
	
}
