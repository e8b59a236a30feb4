/*
 * Builds a Swing panel that opens a serial-over-LAN console to a remote management controller,
 * shows it in a VT100 terminal, and sends chassis power commands. Host, credentials and options
 * are read from the toolbar fields each time a session is started or stopped or a power command is
 * sent. Starting goes through startSOL: it builds an IPMIInterfaceConfig and runs
 * SOLSessionController.startup. On success it starts a SOLPacketSender over the Storage that the
 * VT100 also holds, and subscribes the controller and the VT100 to the returned network interface.
 * stopSOL relies on the controller and sender created by an earlier successful startSOL, and the
 * start, stop and power handlers also switch which buttons and the console are enabled.
 */
package com.velvera.ipmi.sol;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.ProxyConfig;
import com.velvera.ipmi.RMCP;
import com.velvera.ipmi.SOLSessionController;
import com.velvera.ipmi.lang.L;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class SOLPanel
    extends JPanel implements Observer
{
  /**
   * Text shown in jBuildLabel on the right of the toolbar; myInit sets it and hideUIForCMM hides
   * it.
   */
  String build = "Build:230519";
  SOLSessionController solSessionController;
  Storage storage;
  VT100 vt100;
  /**
   * Set true only after startSOL succeeds and false by stopSOL; nothing in this class reads it.
   */
  public boolean isSOLActivated = false;
  /**
   * Created anew on every successful startSOL; stopSOL calls stopSend on the most recent one.
   */
  SOLPacketSender solPacketSender;
  /**
   * Passed into every startSOL config, but the power handlers pass it only when isApplet is true.
   */
  ProxyConfig proxyConfig;
  private boolean isApplet;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JLabel jHostNameLabel = new JLabel();
  JTextField jIPTextField = new JTextField();
  JPanel jControlPanel = new JPanel();
  FlowLayout flowLayout2 = new FlowLayout();
  JLabel jUsernameLabel = new JLabel();
  JTextField jIDTextField = new JTextField();
  JLabel jPasswordLabel = new JLabel();
  JToggleButton jStartToggleButton = new JToggleButton();
  JPanel jStatusBarPanel = new JPanel();
  JLabel statusBar = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPasswordField jPasswordField = new JPasswordField();
  JCheckBox jEncodeCheckBox = new JCheckBox();
  JButton jStopButton = new JButton();
  JButton jStartButton = new JButton();
  JPanel jPowerControlPanel = new JPanel();
  JButton jResetButton = new JButton();
  JButton jOffButton = new JButton();
  JButton jPowerOnButton = new JButton();
  FlowLayout flowLayout3 = new FlowLayout();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JComboBox jPrivComboBox = new JComboBox();
  JLabel jPrivLabel = new JLabel();
  JCheckBox jutf8CheckBox = new JCheckBox();
  /**
   * Cached UTF-8 font, filled on the first switch to UTF-8 and replaced whenever the font chooser
   * picks a name.
   */
  Font utf8Font = null;
  /**
   * Stays null unless the font probe found more than one font, in which case helpAddFont creates
   * it.
   */
  JComboBox fontComboBox = null;

  JLabel jBaudRateLabel = new JLabel();
  JComboBox jBaudRateComboBox = new JComboBox();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  JLabel jBuildLabel = new JLabel();

  /**
   * Any exception from building the UI is only printed, so a failure leaves a partly built panel;
   * the scales are handed on to VT100.
   */
  public SOLPanel(double widthScale, double heightScale)
  {
    try
    {
      jbInit();
      myInit(widthScale, heightScale);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public SOLPanel()
  {
    this(1.0, 1.0);
  }

  /**
   * Lays out the toolbar (jPanel1, top) and the status bar with power buttons (bottom). Stop and
   * the power buttons start disabled and are enabled only once a session starts.
   */
  private void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setLayout(borderLayout3);
    jHostNameLabel.setText(L.t("sol.Host_name"));
    jControlPanel.setLayout(flowLayout2);
    jControlPanel.setMinimumSize(new Dimension(50, 50));
    jIPTextField.setMinimumSize(new Dimension(130, 20));
    jIPTextField.setPreferredSize(new Dimension(90, 20));
    // Default host field value, replaced by setIP.
    jIPTextField.setText("203.0.113.246");
    jUsernameLabel.setText("    " + L.t("sol.Username"));
    jIDTextField.setPreferredSize(new Dimension(60, 20));
    jIDTextField.setText(StunnelUtility.testADMIN());
    jPasswordLabel.setToolTipText("");
    jPasswordLabel.setText("    " + L.t("sol.Password"));
    jStartToggleButton.setText(L.t("sol.Start"));
    jStartToggleButton.addActionListener(new
                                         SOLPanel_jToggleButton1_actionAdapter(this));
    jStatusBarPanel.setLayout(borderLayout2);
    jStatusBarPanel.setBorder(BorderFactory.createEtchedBorder());
    statusBar.setText(" ");
    jPasswordField.setPreferredSize(new Dimension(60, 20));
    jPasswordField.setText(StunnelUtility.testADMIN());
    jEncodeCheckBox.setText(L.t("sol.RMCPPLUS_Encryption"));
    jEncodeCheckBox.setToolTipText("");
    jEncodeCheckBox.setSelected(true);
    jStopButton.setEnabled(false);
    jStopButton.setText(L.t("sol.Stop"));
    jStopButton.addActionListener(new SOLPanel_jStopButton_actionAdapter(this));
    jStartButton.setActionCommand("jStartButton");
    jStartButton.setText(L.t("sol.Start"));
    jStartButton.addActionListener(new SOLPanel_jButton1_actionAdapter(this));
    jResetButton.setEnabled(false);
    jResetButton.setMargin(new Insets(2, 2, 2, 2));
    jResetButton.setText(L.t("sol.Reset"));
    jResetButton.addActionListener(new
                                   SOLPanel_jResetButton_actionAdapter(this));
    jOffButton.setEnabled(false);
    jOffButton.setMargin(new Insets(2, 2, 2, 2));
    jOffButton.setText(L.t("sol.Off"));
    jOffButton.addActionListener(new SOLPanel_jOffButton_actionAdapter(this));
    jPowerOnButton.setEnabled(false);
    jPowerOnButton.setActionCommand("jOnButton");
    jPowerOnButton.setMargin(new Insets(2, 2, 2, 2));
    jPowerOnButton.setText(L.t("sol.On"));
    jPowerOnButton.addActionListener(new
                                     SOLPanel_jPowerOnButton_actionAdapter(this));
    flowLayout2.setHgap(1);
    flowLayout2.setVgap(1);
    jPowerControlPanel.setLayout(flowLayout3);
    flowLayout3.setHgap(1);
    flowLayout3.setVgap(1);
    jLabel3.setText("jLabel3");
    jLabel4.setText(L.t("sol.Power_Control") + " :");
    jPrivLabel.setText("   Priv");
    jutf8CheckBox.setText("UTF-8");
    jutf8CheckBox.addActionListener(new SOLPanel_jutf8CheckBox_actionAdapter(this));

    jBaudRateLabel.setToolTipText("");
    jBaudRateLabel.setText("Baud Rate (bps)");
    jControlPanel.add(jHostNameLabel, null);
    jControlPanel.add(jIPTextField, null);
    jControlPanel.add(jUsernameLabel, null);
    jControlPanel.add(jIDTextField, null);
    jControlPanel.add(jPasswordLabel, null);
    jControlPanel.add(jPasswordField, null);
    jControlPanel.add(jPrivLabel, null);
    jControlPanel.add(jPrivComboBox, null);
    jControlPanel.add(jBaudRateLabel, null);
    jControlPanel.add(jBaudRateComboBox, null);
    jControlPanel.add(jutf8CheckBox, null);
    jControlPanel.add(jEncodeCheckBox, null);
    jControlPanel.add(jStartToggleButton, null);
    jControlPanel.add(jStartButton, null);
    jControlPanel.add(jStopButton, null);
    this.add(jStatusBarPanel, BorderLayout.SOUTH);
    jStatusBarPanel.add(statusBar, BorderLayout.CENTER);
    this.add(jPanel1, BorderLayout.NORTH);
    jStatusBarPanel.add(jPowerControlPanel, BorderLayout.EAST);
    jPowerControlPanel.add(jLabel4, null);
    jPowerControlPanel.add(jPowerOnButton, null);
    jPowerControlPanel.add(jOffButton, null);
    jPowerControlPanel.add(jResetButton, null);
    jPanel1.add(jControlPanel, BorderLayout.CENTER);
    jPanel1.add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBuildLabel, null);
    // The toggle button keeps its listener but is hidden, so the visible Start and Stop buttons
    // drive sessions.
    jStartToggleButton.setVisible(false);

    // startSOL and the power handlers compare the selected item with these exact strings; "User"
    // matches neither branch, so no privilege is set on the config for it.
    jPrivComboBox.addItem("Administrator");
    jPrivComboBox.addItem("Operator");
    jPrivComboBox.addItem("User");
    jPrivComboBox.setSelectedIndex(0);
  }

  /**
   * Creates the Storage that VT100 and later each SOLPacketSender share. The console stays
   * disabled until a session starts, and registering with MessageCenter routes its notifications
   * to update.
   */
  private void myInit(double widthScale, double heightScale)
  {
    storage = new Storage();
    vt100 = new VT100(storage, widthScale, heightScale);
    vt100.Console.setEnabled(false);
    MessageCenter.getInstance().addObserver(this);

    JPanel panel = new JPanel();
    panel.add(vt100.Console);
    this.add(panel, BorderLayout.CENTER);

    // Item order matters: startSOL maps indexes 0 to 4 to a byte of index plus 6 and treats index
    // 5 as "default".
    jBaudRateComboBox.addItem("9600");
    jBaudRateComboBox.addItem("19200");
    jBaudRateComboBox.addItem("38400");
    jBaudRateComboBox.addItem("57600");
    jBaudRateComboBox.addItem("115200");
      jBaudRateComboBox.addItem("default");
      // Selecting index 5 ("default") means no baud rate is sent unless the user changes it.
      jBaudRateComboBox.setSelectedIndex(5);
    jBuildLabel.setText(build);
      this.invalidate();
  }

  /**
   * Handler for the hidden toggle button: checks the inputs, then runs startSOL or stopSOL on the
   * calling thread depending on the toggle's new state. It unselects the toggle when the start
   * fails, so the toggle matches the session.
   */
  public void jToggleButton1_actionPerformed(ActionEvent e)
  {

      if (jIPTextField.getText() == null || jIPTextField.getText().length() == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    L.t(
          "sol.Please_input_host_name"));
      return;
    }

    if (jIDTextField.getText() == null || jIDTextField.getText().length() == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    L.t(
          "sol.Please_input_user_name"));
      return;
    }

    if (jPasswordField.getPassword() == null ||
        jPasswordField.getPassword().length == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    L.t(
          "sol.Please_input_password"));
      return;
    }

    if (jStartToggleButton.isSelected())
    {
      if (startSOL())
      {
        jStartToggleButton.setText("Stop");
      }
      else
      {
        jStartToggleButton.setSelected(false);
      }
    }
    else
    {
      stopSOL();
      jStartToggleButton.setText("Start");
    }
  }

  public void setProxyConfig(ProxyConfig proxyConfig)
  {
    this.proxyConfig = proxyConfig;
  }

  public void setIsApplet(boolean isApplet)
  {
      this.isApplet = isApplet;
  }

  /**
   * Opens a separate RMCP connection with no retries only to probe whether the host answers. If it
   * does not, the flag is cleared and the method returns without closing the session controller or
   * stopping the sender. Otherwise the session is closed, the console is disabled only when
   * closeSession reports success, and the sender is stopped in either case.
   */
  public void stopSOL()
  {
     MessageCenter.getInstance().put(this, L.t (
          "sol.Stopping_SOL"));
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(jIPTextField.getText());
    config.setUserName(jIDTextField.getText());
    config.setPassword(new String(jPasswordField.getPassword()));
    config.setRetry(0);
    RMCP rmcp = new RMCP();
    rmcp.initialize(config);
    IPMIMessagingCommand ipmiMessageing = new IPMIMessagingCommand(rmcp);
    // no answer to the capabilities probe means the host is gone
    if (ipmiMessageing.GetChannelAuthenticationCapabilitiesCommand() == null)
    {
      this.isSOLActivated = false;
      MessageCenter.getInstance().put(this, L.t(
          "sol.Host_did_not_exist_SOL_stoped"));
      return;
    }
    // Dereferences solSessionController and solPacketSender from a prior successful startSOL.
    if (solSessionController.closeSession())
      vt100.Console.setEnabled(false);
    solPacketSender.stopSend();
    this.isSOLActivated = false;
    MessageCenter.getInstance().put(this, L.t (
      "sol.SOL_stoped"));
  }

  /**
   * Runs the whole handshake on the caller's thread with retry 2 and timeout 4 set here, so an
   * unreachable host is reported only after the controller gives up. Returns true only when the
   * controller marks SOL activated.
   */
  public boolean startSOL()
  {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(jIPTextField.getText());
    config.setUserName(jIDTextField.getText());
    config.setPassword(new String(jPasswordField.getPassword()));
    config.setRetry(2);
    config.setTimeout(4);
    // Encryption checked gives cipher suite ID 3; unchecked gives 1.
    if (jEncodeCheckBox.isSelected())
    {
      config.setCipherSuiteID( (byte) 3);
    }
    else
    {
      config.setCipherSuiteID( (byte) 1);
    }
    if (jPrivComboBox.getSelectedItem().equals("Administrator"))
    {
      config.setPrivilege( (byte) 4);
    }
    else if (jPrivComboBox.getSelectedItem().equals("Operator"))
    {
      config.setPrivilege( (byte) 3);
    }
    config.setProxyConfig(proxyConfig);
    solSessionController = new SOLSessionController();
    // index 5 is "default": leave the baud rate as the BMC has it
    if( jBaudRateComboBox.getSelectedIndex()!=5){
        // Example: "19200" is index 1, so byte 7 is passed; "115200" at index 4 gives 10.
        solSessionController.setBaudRate((byte)(jBaudRateComboBox.getSelectedIndex()+6));
    }

    IPMINetworkInterface smc = solSessionController.startup(config);
    // On failure, the controller is closed only when startup returned an interface.
    if(solSessionController.isSOLActivated == false) {
        MessageCenter.getInstance().put(this, L.t ("sol.SOL_activate_failed"));
        if (smc != null)
               solSessionController.closeSession();

        return false;
    } else {
        MessageCenter.getInstance().put(this, L.t ("sol.SOL_activate_OK"));
        // Storage is reset before the new sender is built on it and started.
        storage.reset();
        solPacketSender = new SOLPacketSender(storage, solSessionController);
        solPacketSender.start();

        // Subscribing both to the interface returned by startup makes its notifications reach the
        // session controller and the terminal.
        smc.addObserver(solSessionController);
        smc.addObserver(vt100);
        isSOLActivated = true;
        return true;
    }
  }

  /**
   * The cast assumes every notification carries a MessageCenter.ClassMessage. Messages from the
   * two session controllers return early, and all others also lead to no action, so nothing here
   * changes the panel.
   */
  public void update(Observable o, Object arg)
  {
    MessageCenter.ClassMessage m = (MessageCenter.ClassMessage) arg;
    if (m.from.equals("com.velvera.ipmi.RMCPSessionController"))
    {
      return;
    }
    else if (m.from.equals("com.velvera.ipmi.RMCPPlusSessionController"))
    {
      return;
    }

  }

  public boolean isIsApplet()
  {
    return isApplet;
  }

  /**
   * Validates inputs on the event thread, then runs startSOL on a new thread so the handshake does
   * not hold the Swing event thread. Start is disabled before the thread starts, so a second click
   * cannot launch another attempt.
   */
  public void jStartButton_actionPerformed(ActionEvent e)
  {

      if (jIPTextField.getText() == null || jIPTextField.getText().length() == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    L.t(
          "sol.Please_input_host_name"));
      return;
    }

      if (jIDTextField.getText() == null || jIDTextField.getText().length() == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    L.t(
          "sol.Please_input_user_name"));
      return;
    }

      if (jPasswordField.getPassword() == null ||
        jPasswordField.getPassword().length == 0)
    {
      JOptionPane.showMessageDialog(this,
          L.t(
          "sol.Please_input_password"));
      return;
    }

        Thread th = new Thread() {
            public void run() {
                // On success, enables Stop, the power buttons and the console; on failure,
                // restores Start and disables the rest.
                if (startSOL()) {
                    jStopButton.setEnabled(true);
                    jStartButton.setEnabled(false);
                    jPowerOnButton.setEnabled(true);
                    jResetButton.setEnabled(true);
                    jOffButton.setEnabled(true);
                    vt100.Console.setEnabled(true);
                } else {
                    jStopButton.setEnabled(false);
                    jStartButton.setEnabled(true);
                    jPowerOnButton.setEnabled(false);
                    jResetButton.setEnabled(false);
                    jOffButton.setEnabled(false);
                    vt100.Console.setEnabled(false);

                }
            }
        };
        jStartButton.setEnabled(false);
        th.start();
  }
  
  /**
   * Same start and button switching as jStartButton_actionPerformed, but on the caller's thread
   * and without the input checks; returns startSOL's result.
   */
  public boolean startSOLNoThread(){
      boolean noError;
      
      noError=startSOL();
       if( noError ){
        	jStopButton.setEnabled(true);
		jStartButton.setEnabled(false);
		jPowerOnButton.setEnabled(true);
		jResetButton.setEnabled(true);
		jOffButton.setEnabled(true);
		vt100.Console.setEnabled(true);
           }else{
      jStopButton.setEnabled(false);
		jStartButton.setEnabled(true);
		jPowerOnButton.setEnabled(false);
		jResetButton.setEnabled(false);
		jOffButton.setEnabled(false);
		vt100.Console.setEnabled(false);
           }
           return noError;
  }

  /**
   * Disables Stop first so it cannot be pressed twice, then runs stopSOL off the event thread.
   * Start is re-enabled afterwards whether or not the host answered.
   */
  public void jStopButton_actionPerformed(ActionEvent e)
  {

      Thread th = new Thread() {
          public void run() {

              jStopButton.setEnabled(false);
              stopSOL();
              jStartButton.setEnabled(true);
              jPowerOnButton.setEnabled(false);
              jResetButton.setEnabled(false);
              jOffButton.setEnabled(false);
          }
      };
      th.start();
  }

  /**
   * Each power handler asks for confirmation, then opens its own session through
   * IPMIVersion.getSessionController, apart from any SOL session. It sends one chassis command and
   * closes that session. Unlike startSOL, no cipher suite, retry or timeout is set, and the proxy
   * is applied only when isApplet is true.
   */
  public void jResetButton_actionPerformed(ActionEvent e)
  {
      int n = JOptionPane.showConfirmDialog(this, L.t("sol.Are_you_sure_to_reset_system"), "",
                                        JOptionPane.YES_NO_OPTION);
    if (n == JOptionPane.YES_OPTION)
    {

      IPMIInterfaceConfig config = new IPMIInterfaceConfig();
      config.setIp(jIPTextField.getText());
      config.setUserName(jIDTextField.getText());
      config.setPassword(new String(jPasswordField.getPassword()));
      if (jPrivComboBox.getSelectedItem().equals("Administrator"))
      {
        config.setPrivilege( (byte) 4);
      }
      else if (jPrivComboBox.getSelectedItem().equals("Operator"))
      {
        config.setPrivilege( (byte) 3);
      }
      if (isApplet)
      config.setProxyConfig(proxyConfig);
      ISessionController s = IPMIVersion.getSessionController(config);
      // The chassis command is built with no interface and bound to one only after startup returns
      // non-null.
      IPMIChassisCommand chassisCommand = new IPMIChassisCommand(null);
      IPMINetworkInterface p = s.startup(config);
      if (p != null)
      {
        chassisCommand.setIPMIInterface(p);
        if (chassisCommand.reset())
        {
          MessageCenter.getInstance().put(this, L.t (
            "sol.reset_ok"));
        }
        else
        {
          MessageCenter.getInstance().put(this, L.t (
            "sol.reset_failed"));
        }
        s.closeSession();
      }else{
          MessageCenter.getInstance().put(this, L.t (
            "sol.reset_failed"));
      }
    }
  }

  /**
   * Same flow as the reset handler, sending powerUp and reporting power-on messages.
   */
  public void jPowerOnButton_actionPerformed(ActionEvent e)
  {
      int n = JOptionPane.showConfirmDialog(this, L.t("sol.Are_you_sure_to_power_on_system"), "",
                                        JOptionPane.YES_NO_OPTION);
    if (n == JOptionPane.YES_OPTION)
    {

      IPMIInterfaceConfig config = new IPMIInterfaceConfig();
      config.setIp(jIPTextField.getText());
      config.setUserName(jIDTextField.getText());
      config.setPassword(new String(jPasswordField.getPassword()));
      if (jPrivComboBox.getSelectedItem().equals("Administrator"))
      {
        config.setPrivilege( (byte) 4);
      }
      else if (jPrivComboBox.getSelectedItem().equals("Operator"))
      {
        config.setPrivilege( (byte) 3);
      }
      if (isApplet)
          config.setProxyConfig(proxyConfig);
      ISessionController s = IPMIVersion.getSessionController(config);
      IPMIChassisCommand chassisCommand = new IPMIChassisCommand(null);
      IPMINetworkInterface p = s.startup(config);
      if(p != null) {
        chassisCommand.setIPMIInterface(p);
        if (chassisCommand.powerUp())
        {
            MessageCenter.getInstance().put(this, L.t (
            "sol.power_on_ok"));
        }
        else
        {
            MessageCenter.getInstance().put(this, L.t (
            "sol.power_on_failed"));
        }
        s.closeSession();
      }else{
            MessageCenter.getInstance().put(this, L.t (
            "sol.power_on_failed"));
      }
    }
  }

  /**
   * Same flow as the reset handler, sending powerDown and reporting power-off messages.
   */
  public void jOffButton_actionPerformed(ActionEvent e)
  {
      int n = JOptionPane.showConfirmDialog(this, L.t("sol.Are_you_sure_to_power_off_system"), "",
                                        JOptionPane.YES_NO_OPTION);

    if (n == JOptionPane.YES_OPTION)
    {

      IPMIInterfaceConfig config = new IPMIInterfaceConfig();
      config.setIp(jIPTextField.getText());
      config.setUserName(jIDTextField.getText());
      config.setPassword(new String(jPasswordField.getPassword()));
      if (jPrivComboBox.getSelectedItem().equals("Administrator"))
      {
        config.setPrivilege( (byte) 4);
      }
      else if (jPrivComboBox.getSelectedItem().equals("Operator"))
      {
        config.setPrivilege( (byte) 3);
      }
      if (isApplet)
          config.setProxyConfig(proxyConfig);
      ISessionController s = IPMIVersion.getSessionController(config);
      IPMIChassisCommand chassisCommand = new IPMIChassisCommand(null);
      IPMINetworkInterface p = s.startup(config);
      if(p != null) {
        chassisCommand.setIPMIInterface(p);
        if (chassisCommand.powerDown())
        {
            MessageCenter.getInstance().put(this, L.t (
            "sol.power_off_ok"));
        }
        else
        {
            MessageCenter.getInstance().put(this, L.t (
            "sol.power_off_failed"));
        }
        s.closeSession();
      }else{
          MessageCenter.getInstance().put(this, L.t (
            "sol.power_off_failed"));
      }
    }
  }

  /**
   * These setters fill the toolbar fields that every start, stop and power command reads, even
   * when the fields are hidden.
   */
  public void setIP(String ip)
  {
    jIPTextField.setText(ip);
  }

  public void setUsername(String username)
  {
    jIDTextField.setText(username);
  }

  public void setPassword(String password)
  {
    jPasswordField.setText(password);
  }

  /**
   * Hides the connection fields and the baud rate selector, but leaves privilege, encryption and
   * the buttons. The hidden fields are still read, so their values come from setIP, setUsername
   * and setPassword.
   */
  public void hideLoginInfo()
  {
    jHostNameLabel.setVisible(false);
    jIPTextField.setVisible(false);

    jUsernameLabel.setVisible(false);
    jIDTextField.setVisible(false);

    jPasswordLabel.setVisible(false);
    jPasswordField.setVisible(false);

    jBaudRateComboBox.setVisible(false);
    jBaudRateLabel.setVisible(false);

  }

  /**
   * Removes the whole toolbar, including Start and Stop, leaving startSOLNoThread and stopSOL as
   * the way to drive a session from outside.
   */
  public void removeToolBar()
  {
      this.remove(jPanel1);
  }

  /**
   * Variant for applet hosts: hides credentials, privilege and encryption but keeps the baud rate,
   * and makes the UTF-8 box visible.
   */
  public void hideLoginInfoForApplet(){
      jHostNameLabel.setVisible(false);
    jIPTextField.setVisible(false);

    jUsernameLabel.setVisible(false);
    jIDTextField.setVisible(false);

    jPasswordLabel.setVisible(false);
    jPasswordField.setVisible(false);

    jPrivLabel.setVisible(false);
    jPrivComboBox.setVisible(false);

    jEncodeCheckBox.setVisible(false);
    jutf8CheckBox.setVisible(true);
  }
  public void hidePowerControlPanel()
  {
    jPowerControlPanel.setVisible(false);
  }

  /**
   * Leaves only the UTF-8 box and the Start and Stop buttons visible in the toolbar, and hides the
   * status bar with its power buttons. Adding jPanel1 again moves it from the top slot of this
   * panel to the bottom slot.
   */
  public void hideUIForCMM()
  {
    jHostNameLabel.setVisible(false);
    jIPTextField.setVisible(false);

    jUsernameLabel.setVisible(false);
    jIDTextField.setVisible(false);

    jPasswordLabel.setVisible(false);
    jPasswordField.setVisible(false);

    jBaudRateComboBox.setVisible(false);
    jBaudRateLabel.setVisible(false);
    jPrivComboBox.setVisible(false);

    jBuildLabel.setVisible(false);
    jEncodeCheckBox.setVisible(false);
    jPrivLabel.setVisible(false);
    jStatusBarPanel.setVisible(false);

    jPanel1.setBorder(null);
    this.add(jPanel1, BorderLayout.SOUTH);
  }

  public void setEditableSOL(boolean isEditable)
  {
    vt100.Console.setEnabled(isEditable);
  }

  /**
   * Defers the font change with invokeLater, so it runs on the event thread after the click has
   * been handled.
   */
  public void jutf8CheckBox_actionPerformed(ActionEvent e)
  {
      SwingUtilities.invokeLater(   new Runnable(){
        public void run(){
            helpJutf8Change();
        }
        });
  }

    public void requestFocusForConsole()
    {
    if (vt100 != null && vt100.Console != null)
      vt100.Console.requestFocus();
    }

    /**
     * Switching on: the first time, it probes installed fonts, takes the first match at plain 12
     * pt, and adds a chooser when there are several; if none match, it returns with the console
     * unchanged while the box stays checked. Switching off picks a Courier font and disables the
     * chooser. Both paths tell VT100 the mode, set the console font, repaint and refocus the
     * console.
     */
    private void helpJutf8Change(){
        if(vt100 == null) {
            return;
        }

        Font font;
        if (jutf8CheckBox.isSelected()) {
                    
            if (utf8Font == null) {
                Vector v = testDisplayUTF8Font();
                if (v == null || v.size() == 0) {
                    return;
                } else {
                    utf8Font = (Font)v.get(0);
                    utf8Font  =  new Font(utf8Font.getFontName() , Font.PLAIN , 12);
                }
                if (v.size() > 1) {
                    helpAddFont(v);
                }
            }
            if(utf8Font == null){
                utf8Font = new Font("SimSun" , Font.PLAIN ,12);
            }
            font = utf8Font;
            vt100.setEnableUTF8(true);
            if (fontComboBox != null) {
                fontComboBox.setEnabled(true);
            }
        }
        else
        {
            font = new Font("Courier New" , Font.PLAIN ,12);
            // fall back to "Courier" when "Courier New" is not monospaced here
            FontMetrics fm = this.getFontMetrics(font);
            // A monospaced font gives 'i' and 'W' the same width; in a proportional font 'i' is
            // narrower, the widths differ, and plain Courier is used instead.
            if (fm.charWidth('i') != fm.charWidth('W')) {
                font = new Font("Courier" , Font.PLAIN ,12);
            }
            vt100.setEnableUTF8(false);
            if (fontComboBox != null) {
                fontComboBox.setEnabled(false);
            }
        }
        
        vt100.Console.setFont(font);
        vt100.InvalidateRect();
        this.requestFocusForConsole();
    }

    /**
     * helpJutf8Change calls this only while utf8Font is null and after setting it, so that path
     * adds one chooser per panel. Each pick in the chooser builds a plain 12 pt font by name,
     * stores it in utf8Font and applies it to the console.
     */
    public void helpAddFont(Vector fonts) {
        fontComboBox = new JComboBox();
        Iterator i = fonts.iterator();
        while(i.hasNext()) {
            Font f = (Font)i.next();
            fontComboBox.addItem(f.getFontName());
        }
        fontComboBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                String fn = (String)fontComboBox.getSelectedItem();
                utf8Font = new Font(fn , Font.PLAIN , 12);
                vt100.Console.setFont(utf8Font);
                vt100.InvalidateRect();
                    }
                });
            }});

        // rebuild the control panel with the font chooser inserted at position 9
        Vector v = new Vector();
        for (int j = 0; j < jControlPanel.getComponentCount(); j++)
        {
            v.add(jControlPanel.getComponent(j));
        }
        // After jbInit the control panel holds fifteen children, and index 9 is the baud rate
        // combo box, so the chooser lands between the baud label and its combo box.
        v.insertElementAt(fontComboBox , 9);
        // FlowLayout places children in add order, so clearing and re-adding the list is how the
        // new order takes effect.
        jControlPanel.removeAll();
        Iterator eleti = v.iterator();
        while(eleti.hasNext()) {
            Component c = (Component) eleti.next();
            jControlPanel.add(c);
        }
    }


    /**
     * Returns the fonts able to render a sample string and shows a wait cursor while scanning.
     * Fonts are deduplicated by name through tempInsideFont, which persists across rounds, so a
     * later round lists only fonts not accepted earlier. The loop moves to the next sample only
     * while at most one font was found.
     */
    public Vector testDisplayUTF8Font()
    {

        Vector goodFonts = new Vector();
        Vector tempInsideFont = new Vector();

        String chString[] = {"しました", "VELVERA"};
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAllFonts();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // try each sample string in turn until more than one font can render it
       int index = 0 ;
        do {
        goodFonts.clear();
        for (int i = 0; i < fonts.length; i++)
        {

            int mark = -1;
            mark = fonts[i].canDisplayUpTo(chString[index]);
            // canDisplayUpTo returns -1 when the whole string can be shown; an index equal to the
            // length is accepted as well.
            if (mark == -1 || mark == chString[index].length())
            {
                if (!tempInsideFont.contains(fonts[i].getFontName()))
                {
                    tempInsideFont.add(fonts[i].getFontName());
                    goodFonts.add(fonts[i]);
                }
            }
        }
        if (goodFonts.size()>1 || index>=2) {
            break;
        }
        index++;
        } while (true);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        return goodFonts;
    }
}

/**
 * Forwards the power-on click to the panel's handler; the adapters below follow the same pattern,
 * one per control.
 */
class SOLPanel_jPowerOnButton_actionAdapter implements ActionListener
{
  private SOLPanel adaptee;
  SOLPanel_jPowerOnButton_actionAdapter(SOLPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jPowerOnButton_actionPerformed(e);
  }
}

class SOLPanel_jResetButton_actionAdapter implements ActionListener
{
  private SOLPanel adaptee;
  SOLPanel_jResetButton_actionAdapter(SOLPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jResetButton_actionPerformed(e);
  }
}

class SOLPanel_jOffButton_actionAdapter implements ActionListener
{
  private SOLPanel adaptee;
  SOLPanel_jOffButton_actionAdapter(SOLPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jOffButton_actionPerformed(e);
  }
}

/**
 * Wired to the toggle button that jbInit hides.
 */
class SOLPanel_jToggleButton1_actionAdapter implements ActionListener
{
  private SOLPanel adaptee;
  SOLPanel_jToggleButton1_actionAdapter(SOLPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jToggleButton1_actionPerformed(e);
  }
}

/**
 * Forwards the Start button's clicks to jStartButton_actionPerformed.
 */
class SOLPanel_jButton1_actionAdapter implements ActionListener
{
  private SOLPanel adaptee;
  SOLPanel_jButton1_actionAdapter(SOLPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jStartButton_actionPerformed(e);
  }
}

class SOLPanel_jStopButton_actionAdapter implements ActionListener
{
  private SOLPanel adaptee;
  SOLPanel_jStopButton_actionAdapter(SOLPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jStopButton_actionPerformed(e);
  }
}

/**
 * Forwards UTF-8 checkbox clicks, which then defer the font switch to the event queue.
 */
class SOLPanel_jutf8CheckBox_actionAdapter implements ActionListener{
  private SOLPanel adaptee;
  SOLPanel_jutf8CheckBox_actionAdapter(SOLPanel adaptee)
  {
        this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
        adaptee.jutf8CheckBox_actionPerformed(e);
  }
}
