/*
 * Builds one column of a blade KVM selector: a label with the blade name, then one numbered button
 * per node, padded to at least four rows. Hover events send node BMC addresses to the mediator for
 * display. A click on a node button copies that node's address and decrypted credentials from the
 * shared MicroBladeInfoManager into fields. startKVMFnction then opens an IPMI session, queries
 * ports and a stunnel version, optionally starts stunnel, and launches the iKVM viewer in a
 * separate JVM. update re-syncs which buttons are enabled whenever the observed blade info
 * changes.
 */
package com.velvera.ipmi.microblade.kvm;

import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.kvm.authentication.KVMSessionConnection;
import com.velvera.ipmi.kvm.authentication.KVMUser;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.MicroBladeInfoManager;
import com.velvera.ipmi.microblade.NodeRemoteInfo;
import com.velvera.ipmi.stunnel.StunnelParameterBuilder;
import com.velvera.ipmi.stunnel.StunnelParameters;
import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.SuperBladeCommand;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MicroBladeKVMButtons extends JPanel implements ActionListener, MouseListener, Observer{

/**
 * Target BMC address, empty until a click copies it from the node's info; initIPMIInterfaceConfig
 * and the direct launch path read it.
 */
String bmcIP = "";
/**
 * Login name and password start from StunnelUtility.testADMIN() and are replaced with the clicked
 * node's decrypted credentials before any session is opened.
 */
String id = StunnelUtility.testADMIN();
String password = StunnelUtility.testADMIN();
/**
 * Set by createSessionController and reused by startSessionConnect and the closeSession calls in
 * startKVMFnction.
 */
ISessionController sessionController;
MicroBladeKVMMediator mediator;
int bladeIndex;
/**
 * Number of node buttons; it is assigned once in the constructor, so it always equals
 * kvmButtons.length.
 */
int nodeSize;
JLabel bladeModelNamelabel;
JButton  kvmButtons[];
MicroBladeInfoManager infoManager;

	public MicroBladeKVMButtons(MicroBladeKVMMediator mediator, String bladeName, 
			int bladeIndex, int nodeSize, int width, int height, MicroBladeInfoManager infoManager){
		this.infoManager = infoManager;
		this.mediator = mediator;
		this.bladeIndex = bladeIndex;
		this.nodeSize = nodeSize;

		BladeRemoteInfo bladeRemoteInfo = infoManager.getBladeRemoteInfo(bladeIndex);
		if(bladeRemoteInfo.isPresent()){
			// The reported node count overrides the passed size; e.g. nodeSize 4 with nodeCount 2
			// gives two buttons and two padding labels.
			this.nodeSize = nodeSize = bladeRemoteInfo.nodeCount;
		}

		setLayout(new GridLayout(0, 1, 0, 0));

		bladeModelNamelabel = new JLabel(bladeName);
		bladeModelNamelabel.setVerticalAlignment(SwingConstants.TOP);
		bladeModelNamelabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The label listens for hover so it can show every node's address at once.
		bladeModelNamelabel.addMouseListener(this);
		add(bladeModelNamelabel);

		kvmButtons = new JButton[nodeSize];
		for (int i = 0; i < nodeSize; i++) {
			kvmButtons[i] = new JButton(""+(i + 1));
			kvmButtons[i].setMargin(new Insets(0, 0, 0, 0));
			kvmButtons[i].addActionListener(this);
			kvmButtons[i].addMouseListener(this);
			add(kvmButtons[i]);
		}
		// pad the column so every blade shows four rows
		for(int i = nodeSize; i < 4; i++){
			add(new JLabel());
		}

		setButtonsEnabled(bladeRemoteInfo.nodeCount, bladeRemoteInfo.isPresent());
		setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Searches the node buttons one by one and returns -1 for a component that is not one of them.
	 */
	private int getKVMButtonIndex(JButton button){
		for (int i = 0; i < nodeSize; i++) {
			if(kvmButtons[i].equals(button)) return i;
		}
		return -1;
	}

	public JButton getKVMButton(int index){
		return kvmButtons[index];
	}

	/**
	 * Clicks on both the label and the buttons arrive here; a label click fails the JButton cast
	 * and the empty catch ends the handler, so only node buttons start a KVM session.
	 */
	public void mouseClicked(MouseEvent e) {
		if(!infoManager.getBladeRemoteInfo(bladeIndex).isPresent()) return;
		try{			
			int index = getKVMButtonIndex((JButton)e.getSource());
			NodeRemoteInfo nodeRemoteInfo = infoManager.getBladeRemoteInfo(bladeIndex)
						.getNodeRemoteInfo(index);
			String str = " " + bladeModelNamelabel.getText() + "-" + (index + 1) + "-" + nodeRemoteInfo.getBMCPIP() +
					"-" + nodeRemoteInfo.getDecryptedUsername() + "-" + nodeRemoteInfo.getDecryptedPassword();
			bmcIP = nodeRemoteInfo.getBMCPIP();
			id = nodeRemoteInfo.getDecryptedUsername();
			password = nodeRemoteInfo.getDecryptedPassword();
			startKVMFnction();
		}
		catch(Exception ex){}
	}

	public void mouseEntered(MouseEvent e) {
		if(!infoManager.getBladeRemoteInfo(bladeIndex).isPresent()) return;

		BladeRemoteInfo bladeRemoteInfo = infoManager.getBladeRemoteInfo(bladeIndex);

		// Hovering the label lists every node, e.g. blade B with two nodes gives " B-1:<ip>
		// B-2:<ip>    ".
		if(e.getSource() instanceof JLabel){
			String ipAddressLabelText = "";
			for (int nodeNumber = 0; nodeNumber < bladeRemoteInfo.nodeCount ; nodeNumber++) {
				NodeRemoteInfo nodeRemoteInfo = bladeRemoteInfo.getNodeRemoteInfo(nodeNumber);
				ipAddressLabelText += " "+bladeModelNamelabel.getText()+"-"
						+(nodeNumber+1)+ ":" + nodeRemoteInfo.getBMCPIP() + "    ";
			}
			mediator.showSelectedInfo(ipAddressLabelText);
		}else if(e.getSource() instanceof JButton){
			int index = getKVMButtonIndex((JButton)e.getSource());
			// Buttons past the current nodeCount can exist after update reports fewer nodes;
			// hovering them shows nothing.
			if(index >= bladeRemoteInfo.nodeCount) return;
			NodeRemoteInfo nodeRemoteInfo = bladeRemoteInfo.getNodeRemoteInfo(index);
			String str = " " + bladeModelNamelabel.getText() + "-" + (index + 1) + " IP:" + 
					nodeRemoteInfo.getBMCPIP();
			mediator.showSelectedInfo(str);
		}

	}

	public void mouseExited(MouseEvent e) {
		if(!infoManager.getBladeRemoteInfo(bladeIndex).isPresent()) return;
		// Leaving any component clears the status line, but only while the blade is present.
		mediator.showSelectedInfo("");
	}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void actionPerformed(ActionEvent e) {
		int index = getKVMButtonIndex((JButton)e.getSource());
		NodeRemoteInfo nodeRemoteInfo = infoManager.getBladeRemoteInfo(bladeIndex).getNodeRemoteInfo(index);
		String str = " " + bladeModelNamelabel.getText() + "-" + (index + 1);
	}

	/**
	 * Observer callback: re-reads the blade info so button enabling follows changes in presence
	 * and node count.
	 */
	public void update(Observable o, Object arg) {
		BladeRemoteInfo bladeRemoteInfo = infoManager.getBladeRemoteInfo(bladeIndex);
		setButtonsEnabled(bladeRemoteInfo.nodeCount, bladeRemoteInfo.isPresent());
	}

	/**
	 * With the blade present, buttons below nodeCount are enabled and the rest disabled; e.g. four
	 * buttons and nodeCount 2 enable only buttons 1 and 2. Without it, every button is disabled.
	 */
	private void setButtonsEnabled(int nodeCount, boolean enabled){
		if(enabled){
			for (int i = 0; i < kvmButtons.length; i++) {
				if(i < nodeCount) kvmButtons[i].setEnabled(enabled);
				else kvmButtons[i].setEnabled(!enabled);
			}
		}else{
			for (int i = 0; i < kvmButtons.length; i++) {
				kvmButtons[i].setEnabled(enabled);
			}
		}
	}
	
	/**
	 * Runs the whole launch for the node chosen in mouseClicked: session setup, port and version
	 * queries, optional stunnel start, viewer start, then session close. If a controller is
	 * obtained but no connection, it returns without closing.
	 */
	private void startKVMFnction() {
		// Passed to the launchers as the Vm value.
		int cipher_ID = 0;
		IPMIInterfaceConfig config = initIPMIInterfaceConfig();
		if(createSessionController(config) == null) return;
		IPMIInterface rmcp = startSessionConnect(config);
		if(rmcp == null){
			System.out.println("Session create fail, rmcp == null");
			return;
		}
		
		IPMIOEMPortServiceCommand command = new IPMIOEMPortServiceCommand(null);
		command.setIPMIInterface(rmcp);

		int vmPort = -1;
		try{ 
			// This port goes to the direct launch; a failed query falls back to 5900.
			vmPort = command.getPort((byte) 2);
		}catch(Exception e){
			e.printStackTrace();
			vmPort = 5900;
		}
		
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		
		int stunnelVersion = 0;
		try{ 
			// The result of this query is used as the stunnel version; 0, kept when the query
			// throws, selects the direct path without stunnel.
			stunnelVersion = command.getPort((byte) 15);
		}catch(Exception e){}
		ConfigAccessor stunnelProp = new ConfigAccessor(".", "stunnel.properties");
		// A missing vm_security is set to off, so the read below is not null; security is on only
		// when the value is "on" in any letter case.
		if(stunnelProp.getProperty("vm_security")==null){
			stunnelProp.setProperty("vm_security","off");
		}
		boolean security = stunnelProp.getProperty("vm_security").equalsIgnoreCase("on");

		if(stunnelVersion>0){
			try{
				// secured mode and version 13 both run over version 11
				if(security || stunnelVersion==13) stunnelVersion = 11;
				StunnelParameters stunnelParams = StunnelParameterBuilder.run
				(stunnelVersion,bmcIP,command,guid,config.getUserName(),config.getPassword());
				// An existing KVM session for this user stops the launch and closes the IPMI
				// session here.
				if(stunnelParams.getUser()!=null && stunnelParams.getUser().isKVMSessionConnected()) {
					this.sessionController.closeSession();
					return;
				}
				// Version 5 starts stunnel; if preCheck then fails, it stops that instance and
				// restarts with parameters rebuilt for version 11, which is also the version
				// passed to the launcher.
				if(stunnelVersion==5){
					StunnelUtility.configAndStartStunnel(stunnelParams,command.getIPMIInterface(),stunnelParams.getCAMode());
					if(!StunnelUtility.preCheck(stunnelParams,config,stunnelVersion)){
						StunnelUtility.stopStunnel(stunnelParams.getStunnelFolder());
						stunnelVersion = 11;
						stunnelParams = StunnelParameterBuilder.run(stunnelVersion,bmcIP,
								command,guid,config.getUserName(),config.getPassword());					
						StunnelUtility.configAndStartStunnel(stunnelParams,command.getIPMIInterface(),stunnelParams.getCAMode());
					}
				}
				else{
					StunnelUtility.configAndStartStunnel(stunnelParams,command.getIPMIInterface(),stunnelParams.getCAMode());
				}
				// The viewer connects to the stunnel address and port list, not to the BMC
				// directly.
				lunchKVMFromJRE(stunnelParams.getStunnelIP(),  id, password,
						stunnelParams.getSturnnlPortList(), cipher_ID,bmcIP,stunnelParams.getStunnelFolder(),stunnelVersion,command, guid);
			}
			catch(Exception e){
				// Any failure while building parameters, starting stunnel or launching is shown in
				// a dialog, and the session is still closed below.
				JOptionPane.showMessageDialog(null, e.getMessage());
			}
		}
		else{
			// Without stunnel, the viewer connects straight to the BMC on vmPort.
			lunchKVMFromJRE(bmcIP,  id, password, vmPort, cipher_ID);
		}
		this.sessionController.closeSession();
	}
	
	/**
	 * Starts iKVM.jar in a new JVM. On Windows the credentials are passed as command-line
	 * arguments; elsewhere they go to a temp file named after the address instead. A write failure
	 * shows a dialog and launches nothing.
	 */
	private static void lunchKVMFromJRE(String ip, String id, String password, int port, int cipher_ID) {
		File f = new File("jre");

		try {

			if (System.getProperty("os.name").indexOf("Windows") < 0) {
				String fileName = StunnelUtility.getTmpDir() + ip + ".temp";
				FileWriter fw = new FileWriter(createPrivateFile(fileName));
				fw.write("ID: " + id + "\n");
				fw.write("Password: " + password + "\n");
				fw.write("Port: " + port + "\n");
				fw.write("Vm: " + cipher_ID + "\n");
				fw.close();
			}
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null, e1.getMessage());
			return;
		}

		boolean windows = System.getProperty("os.name").indexOf("Windows") >= 0;
		// A bundled jre folder in the working directory is preferred, with a different binary path
		// on Mac; otherwise java from the system path is used.
		String java = f.isDirectory() ? (windows ? ".\\jre\\bin\\java"
				: (System.getProperty("os.name").indexOf("Mac") >= 0 ? "./jre/Contents/Home/bin/java"
						: "./jre/bin/java"))
				: "java";
		String[] command = windows
				? new String[] { java, "-Djava.library.path=.", "-jar", "iKVM.jar", String.valueOf(ip), String.valueOf(id),
						String.valueOf(password), "null", String.valueOf(port), "623", String.valueOf(cipher_ID), "0" }
				: new String[] { java, "-Djava.library.path=.", "-jar", "iKVM.jar", String.valueOf(ip), "0", "0", "--FR" };

		try {
			SuperBladeCommand.startViewer(command);
		} catch (IOException ew) {
			JOptionPane.showMessageDialog(null, ew.getMessage());
		}

	}
	/**
	 * Versions 9 and 11 use iKVM_ssl.jar, others iKVM.jar, and the jar must exist in the working
	 * directory. For version 11 the passed credentials are swapped for those of a user obtained
	 * through KVMSessionConnection; no user or an error ends without launching.
	 */
	private static void lunchKVMFromJRE(String ip, String id, String password, List<Integer> portList, 
			int cipher_ID,String BMCIP,String stunnelFolder,int ver, IPMIOEMPortServiceCommand command, byte[] guid) {
		String jar;
		if(ver==9 || ver==11){
			jar = "iKVM_ssl.jar";
			if(ver==11){
				// These defaults stay if the port queries throw; if only the second query fails,
				// the first result is kept.
				String rmcp_port = "80";
				String rmcp_ssl_port = "443";
				try{ 
					rmcp_port = String.valueOf(command.getPort((byte) 0));
					rmcp_ssl_port = String.valueOf(command.getPort((byte) 1));
				}catch(Exception e){
					e.printStackTrace();
				}

				KVMSessionConnection session = new KVMSessionConnection(BMCIP,id, password,rmcp_port,rmcp_ssl_port,guid);
				try{
					KVMUser user = session.getLoginUser();
					if(user==null){
						System.out.print("Could not establish KVM connction");
						return;
					}
					id = user.getUsername();
					password = user.getPassword();
				}
				catch(Exception e){
					e.printStackTrace();
					return;
				}
			}
		}
		else jar="iKVM.jar";
		if(!(new File(jar).exists())){
			System.out.println("Cannot find " + jar);
			return;
		}
		
		File f = new File("jre");
		// The second list entry, if present, is the vm port, else 623; the first entry is
		// required, so an empty list throws out of this method to the caller's catch.
		int vm_port = portList.size()>1? portList.get(1) : 623;
		try {

			// Same temp-file hand-off as the direct launcher, with the vm port and version added.
			if (System.getProperty("os.name").indexOf("Windows") < 0) {
				String fileName = StunnelUtility.getTmpDir() + ip + ".temp";
				FileWriter fw = new FileWriter(createPrivateFile(fileName));
				fw.write("ID: " + id + "\n");
				fw.write("Password: " + password + "\n");
				fw.write("Port: " + portList.get(0) + "\n");
				fw.write("Vm: " + cipher_ID + "\n");
				fw.write("Vm_port: " + vm_port + "\n");				
				fw.write("Version: " + ver + "\n");
				fw.close();
			}
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null, e1.getMessage());
			return;
		}
		boolean windows = System.getProperty("os.name").indexOf("Windows") >= 0;
		String java = f.isDirectory() ? (windows ? ".\\jre\\bin\\java"
				: (System.getProperty("os.name").indexOf("Mac") >= 0 ? "./jre/Contents/Home/bin/java"
						: "./jre/bin/java"))
				: "java";
		// The BMC address follows --BMCIP with no separator; the version flag is passed only on
		// Windows.
		String[] kvmCommand = windows
				? new String[] { java, "-Djava.library.path=.", "-jar", jar, String.valueOf(ip), String.valueOf(id),
						String.valueOf(password), "null", String.valueOf(portList.get(0)), String.valueOf(vm_port),
						String.valueOf(cipher_ID), "0", "--BMCIP" + BMCIP, "--stunnelFolder-" + stunnelFolder,
						"--stunnelVer-" + ver }
				: new String[] { java, "-Djava.library.path=.", "-jar", jar, String.valueOf(ip), "0", "0", "--FR",
						"--BMCIP" + BMCIP, "--stunnelFolder-" + stunnelFolder };

		try {
			SuperBladeCommand.startViewer(kvmCommand);
		} catch (IOException ew) {
			JOptionPane.showMessageDialog(null, ew.getMessage());
		}
	}
	
	/**
	 * Deletes and recreates the file so no old contents remain, then clears read and write for
	 * everyone before granting them to the owner alone. The clearing must come first, because the
	 * owner-only calls leave other users' permissions unchanged.
	 */
	private static File createPrivateFile(String fileName) throws IOException {
		File file = new File(fileName);
		file.delete();
		if(!file.createNewFile()) throw new IOException("Cannot create " + fileName);
		file.setReadable(false, false);
		file.setWritable(false, false);
		file.setReadable(true, true);
		file.setWritable(true, true);
		return file;
	}

	/**
	 * Must run before startSessionConnect, which uses the field stored here; a null from
	 * IPMIVersion means no controller was found for the address.
	 */
	ISessionController createSessionController(IPMIInterfaceConfig config){
		sessionController =  IPMIVersion.getSessionController(config);
	    if(sessionController == null)
	    {
	    	System.out.println("divice didn't exist");
	    	return null;
	    }

	    return sessionController;
	}
	
	/**
	 * Logs in over the network with the config and posts success or failure to MessageCenter.
	 */
	IPMIInterface startSessionConnect(IPMIInterfaceConfig config){
		IPMINetworkInterface rmcp = sessionController.startup(config);
		if(rmcp != null) {
			MessageCenter.getInstance().put("RMCP Login successfully");
			return rmcp;
		}
		else{
			System.out.println("Network error");
			MessageCenter.getInstance().put("Network error");
			return null;
		}
	}
	
	/**
	 * Built from the fields set in mouseClicked, with the same retry, timeout and cipher suite
	 * values as MicroBladeKVMMain.
	 */
	private IPMIInterfaceConfig initIPMIInterfaceConfig(){
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(bmcIP);
		config.setUserName(id);
		config.setPassword(password);
		config.setRetry(2);
		config.setTimeout(5);
		config.setCipherSuiteID((byte) 3);		
		return config;
	}
	
}
