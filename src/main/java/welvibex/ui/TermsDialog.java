/*
 * Dialog that shows terms as HTML in a scrolling pane above Accept and Decline buttons; each
 * button stores its choice in the public selection field and disposes the dialog. Because
 * selection starts as DECLINE, closing the window without a button reads as a decline. Text comes
 * from a string or is read fully from a stream.
 */
package welvibex.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class TermsDialog extends JDialog {

	private static final long serialVersionUID = -2525212831341310757L;

	private JPanel jPanel = null;
	
	public static final int ACCEPT = 1;
	public static final int DECLINE = 0;
	
	/**
	 * Read this after the dialog closes; it holds ACCEPT or DECLINE.
	 */
	public int selection = DECLINE;
	private JPanel jPanel1 = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private JScrollPane jScrollPane = null;
	private JTextPane termsPane = null;

	/**
	 * This is the default constructor
	 */
	public TermsDialog() {
		super();
		initialize();
	}

	public TermsDialog(Frame owner, String title, boolean modal, InputStream text) throws IOException {
		super(owner, title, modal);
		initialize();
		// initialize runs first so the text pane already sits inside the scroll pane before text
		// is put into it.
		loadText(text);
	}

	public TermsDialog(Frame owner, String title, boolean modal, String text) {
		super(owner, title, modal);
		initialize();
		getTermsPane().setText(text);
	}

	public void loadText(InputStream input) throws IOException {
    	// Copies the stream into memory in 256-byte chunks until read returns no more bytes, then
    	// converts it with the platform default charset.
    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
    	BufferedInputStream bi = new BufferedInputStream(input);
    	
    	byte[] buffer = new byte[256];
    	int read = bi.read(buffer);
    	
		while (read > 0) {
			bo.write(buffer, 0, read);
			read = bi.read(buffer);
		}
		
		getTermsPane().setText(bo.toString());

		// Closing the buffered wrapper also closes the caller's stream.
		bi.close();
		bo.close();
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setTitle("Terms");
        this.setContentPane(getJPanel());
        // Fixed size in pixels; the buttons sit south and the scroll pane takes the remaining
        // center.
        this.setSize(469, 330);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Each getter builds its component on first call and returns the same one afterward, so
		// this panel's getters assemble the whole tree once.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(getJPanel1(), BorderLayout.SOUTH);
			jPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			jPanel1.setLayout(flowLayout);
			jPanel1.setBackground(Color.white);
			flowLayout.setVgap(5);
			jPanel1.add(getJButton(), null);
			jPanel1.add(getJButton1(), null);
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
			jButton.setText("Accept");
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The choice is recorded before dispose, so a modal caller resumes with
					// selection already set.
					selection = ACCEPT;
					dispose();
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("Decline");
			jButton1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selection = DECLINE;
					dispose();
				}
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTermsPane());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes termsPane	
	 * 	
	 * @return javax.swing.JTextPane	
	 */
	private JTextPane getTermsPane() {
		if (termsPane == null) {
			termsPane = new JTextPane();
			// The HTML content type makes setText and loadText treat the text as markup.
			termsPane.setContentType("text/html");
			termsPane.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		}
		return termsPane;
	}

}
