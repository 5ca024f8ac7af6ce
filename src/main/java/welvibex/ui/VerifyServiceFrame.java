/*
 * Small window for checking by hand whether a host accepts connections on a port. Pressing Verify
 * disables the button and starts a VerifyServiceThread, which runs verifyService off the event
 * thread and then calls release to re-enable it. verifyService shows a pending icon, reads the
 * host, port and protocol, and swaps in the on or off icon from the connection result.
 */
package welvibex.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VerifyServiceFrame extends JFrame {
	
	private static final long serialVersionUID = 4104714127284640823L;
	
	private JTextField vfHostTextField = null;
	private JComboBox vfProtocolComboBox = null;
	private JTextField vfPortTextField = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JButton jButton2 = null;
	private JLabel vfStatusLabel = null;
	private JPanel jPanel = null;
	
	/**
	 * This is the default constructor
	 */
	public VerifyServiceFrame() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setTitle("Verify Service");
        this.setContentPane(getJPanel());
        this.setSize(219, 121);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jLabel3 = new JLabel();
			jLabel4 = new JLabel();
			vfStatusLabel = new JLabel();
			// Null layout means every component is placed by its setBounds pixels; resizing the
			// window does not move anything.
			jPanel.setLayout(null);
			jPanel.setBackground(Color.white);
			jLabel3.setBounds(10, 10, 62, 20);
			jLabel3.setText("Host/IP:");
			jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel4.setBounds(11, 35, 62, 20);
			jLabel4.setText("Port:");
			jLabel4.setFont(new Font("Dialog", Font.PLAIN, 12));
			vfStatusLabel.setText("");
			vfStatusLabel.setBackground(Color.red);
			vfStatusLabel.setOpaque(false);
			vfStatusLabel.setDoubleBuffered(true);
			// Starts with the idle server icon until a check runs.
			vfStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_off.gif")));
			vfStatusLabel.setPreferredSize(new Dimension(23, 23));
			vfStatusLabel.setLocation(11, 63);
			vfStatusLabel.setSize(23, 23);
			jPanel.add(getVfHostTextField(), null);
			jPanel.add(getVfProtocolComboBox(), null);
			jPanel.add(getVfPortTextField(), null);
			jPanel.add(jLabel3, null);
			jPanel.add(jLabel4, null);
			jPanel.add(getJButton2(), null);
			jPanel.add(vfStatusLabel, null);
		}
		return jPanel;
	}

	private JTextField getVfHostTextField() {
		if (vfHostTextField == null) {
			vfHostTextField = new JTextField();
			vfHostTextField.setBounds(79, 10, 123, 20);
		}
		return vfHostTextField;
	}

	private JComboBox getVfProtocolComboBox() {
		if (vfProtocolComboBox == null) {
			// TCP is the only choice offered, so checks from this window take the stream socket
			// path.
			vfProtocolComboBox = new JComboBox(new String[]{"TCP"});
			vfProtocolComboBox.setBounds(143, 35, 59, 20);
			vfProtocolComboBox.setBackground(java.awt.Color.white);
			vfProtocolComboBox.setMaximumRowCount(1);
			vfProtocolComboBox.setSelectedIndex(0);
			vfProtocolComboBox.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		return vfProtocolComboBox;
	}

	private JTextField getVfPortTextField() {
		if (vfPortTextField == null) {
			vfPortTextField = new JTextField();
			vfPortTextField.setBounds(79, 35, 58, 20);
		}
		return vfPortTextField;
	}

	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setBounds(79, 63, 123, 20);
			jButton2.setText("Verify");
			jButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					_verifyService();
				}
			});
		}
		return jButton2;
	}
	
	/**
	 * Disabling first keeps a second click from starting an overlapping check while one is
	 * running.
	 */
	private void _verifyService() {
		getJButton2().setEnabled(false);
		new VerifyServiceThread(this);
	}
	/**
	 * Called by the worker thread once the check is done, even after a failure.
	 */
	protected void release() {
		getJButton2().setEnabled(true);
	}
	protected void verifyService() {
		// Runs on the worker thread; the pending icon stays until the check ends.
		vfStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_a.gif")));
		String host = getVfHostTextField().getText();
		String sp = getVfPortTextField().getText();
		String proto = (String) getVfProtocolComboBox().getSelectedItem();
		
		if (host == null || sp == null || proto == null) {
			vfStatusLabel.setBackground(Color.blue);
			return;
		}
		
		// A port that is not a number marks the label blue, selects the port text for retyping and
		// restores the idle icon.
		try {
			if (verifyService(host, Integer.parseInt(sp), proto)) {
				vfStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_c_on.gif")));
			} else {
				vfStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_c_off.gif")));
			}
		} catch (NumberFormatException e) {
			vfStatusLabel.setBackground(Color.blue);
			getVfPortTextField().selectAll();
			vfStatusLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/server_off.gif")));
		}
	}
	
	/**
	 * Success means the connection opened: the TCP socket connects with no explicit timeout, so an
	 * unreachable host can block until the system gives up, and running on a worker thread keeps
	 * the window responsive meanwhile. UDP needs no reply, so that path only checks that the host
	 * resolves.
	 */
	private boolean verifyService(String host, int port, String protocol) {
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

}
