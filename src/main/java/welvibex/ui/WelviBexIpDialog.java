package welvibex.ui;

import welvibex.ui.extra.WelviBexThreadConnectorListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class WelviBexIpDialog extends JDialog  {

	private static final long serialVersionUID = 5913933784973148020L;
	private String [] ips;
	private JRadioButton primary, specific;
	private ButtonGroup group;
	private List<JCheckBox> checkBoxList; 
	private JPanel ipPanel;
	
	private WelviBexThreadConnectorListener listener;

	public WelviBexIpDialog(Frame owner, boolean modal, WelviBexThreadConnectorListener listener) {
		super(owner, modal);
		this.listener = listener;
	}
	
	public void init(String[] ips)
	{
		this.ips = ips;
		initialize();
	}
	
	public void setWelviBexThreadConnectorListener(WelviBexThreadConnectorListener listener)
	{
		this.listener = listener;
	}
	
	public WelviBexThreadConnectorListener getWelviBexThreadConnectorListener()
	{
		return listener;
	}

	public void initialize() {		
		primary = new JRadioButton("Primary");
		primary.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateStateSpecificIp(false);
			}
		});
		specific = new JRadioButton("Specific IP");
		specific.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateStateSpecificIp(true);
			}
		});
		
		group = new ButtonGroup();
		group.add(primary);
		group.add(specific);
		
		JPanel mainPanel = new JPanel();
		BorderLayout borderLayout2 = new BorderLayout();
		mainPanel.setLayout(borderLayout2);

		mainPanel.add(getIpPanel(), BorderLayout.CENTER);
		mainPanel.add(getButtonPanel(),BorderLayout.SOUTH);

		setSize(350,250);
		add(mainPanel);
		
		checkBoxList = new ArrayList<JCheckBox>();
		//Load the ips in case they have already been set
		loadIpList(ips);
	}
	
	private JPanel getButtonPanel()
	{
		JPanel panel = new JPanel();
		panel.add(getCloseButton());
		return panel;
	}

	private JButton getCloseButton()
	{
		final JDialog self = this;
		JButton closeButton = new JButton("Update connections");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				self.setVisible(false);
				connectIps();
			}
		});
		return closeButton;
	}
	
	private void connectIps()
	{
		HashMap<String,Boolean> map = new HashMap<String,Boolean>();
		for (Iterator iter = checkBoxList.iterator(); iter.hasNext();) {
			JCheckBox item = (JCheckBox) iter.next();
			if (item.isSelected())
			{
				map.put(item.getText(), new Boolean(item.isSelected()));
			}
		}
		listener.connectThread(map);;
	}
	
	private void loadIpList()
	{
		loadIpList(ips);
	}

	private void loadIpList(String [] ips)
	{
		this.ips = ips;
		for (int i = 0;i< ips.length;i++)
		{
			JCheckBox checkBox = new JCheckBox(ips[i]);
			checkBox.setBorderPaintedFlat(true);
			checkBoxList.add(checkBox);
			ipPanel.add(checkBox);
		}
	}

	private JPanel getRadioButtonPanel ()
	{
		JPanel panel = new JPanel();
		panel.add(primary);
		panel.add(specific, specific.getName());
		return panel;
	}

	private JPanel getIpPanel()
	{
		JPanel ipMainPanel = new JPanel();
		ipMainPanel.setLayout(new BorderLayout());
		
		JLabel title = new JLabel("List of ip's");
		Font font = new Font("Serif", Font.BOLD, 15);  
		title.setFont(font);
		
		JPanel panel2 = new JPanel();
		panel2.add(title);
		
		GridLayout layout = new GridLayout(4, 3);
		Border border = new EmptyBorder(0, 20, 0, 20);
		
		ipPanel = new JPanel();
		ipPanel.setLayout(layout);
		ipPanel.setBorder(border);

		layout.preferredLayoutSize(ipPanel);

		ipMainPanel.add(panel2, BorderLayout.NORTH);
		ipMainPanel.add(ipPanel, BorderLayout.CENTER);

		return ipMainPanel;
	}
	
	public void setVisible(boolean visible, Map map){
		
		ipPanel.removeAll();
		for (Iterator iterator = checkBoxList.iterator(); iterator.hasNext();) {
			JCheckBox box = (JCheckBox) iterator.next();
			box.setSelected(false);
			if(map.containsKey(box.getText())){
				ipPanel.remove(box);
			}else{
				ipPanel.add(box);
			}
		}
		ipPanel.repaint();
		setLocationRelativeTo(super.getOwner());
		setVisible(visible);

	}
	
	private void updateStateSpecificIp(boolean state) {
		for (Iterator iter = checkBoxList.iterator(); iter.hasNext();) {
			JCheckBox item = (JCheckBox) iter.next();
			item.setEnabled(state);
		}
	}
	
	public void setIps(String [] ips)
	{
		this.ips = ips;
	}
	
	public String getSelectedIp()
	{
		if (ips != null && ips.length > 0)
			return ips[0];
		return null;
	}
	
	public String [] getSelectedIps()
	{
		ArrayList<String> response = new ArrayList<String>();
		for (Iterator iter = checkBoxList.iterator(); iter.hasNext();) {
			JCheckBox item = (JCheckBox) iter.next();
			if (item.isSelected())
			{
				response.add(item.getText());
			}
		}
		String [] array = new String[response.size()];
		
		for (int i = 0; i < array.length;i++)
			array[i] = response.get(i);
		return array;
	}
	
	public boolean isPrimarySelected()
	{
		return primary.isSelected();
	}
	
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		setBounds(super.getOwner().getX(), super.getOwner().getY(), getWidth(), getHeight());
	}

}
