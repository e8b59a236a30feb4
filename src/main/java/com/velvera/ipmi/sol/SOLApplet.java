/*
 * Serial-over-LAN applet that reads its settings from applet parameters, or from system properties
 * when standalone, and builds a SOLPanel from them. When proxy is off, it hides the login fields,
 * fills in IP and credentials, and opens an IPMI session to read the current SOL bit rate so the
 * baud-rate box can be preselected. When the applet stops, it stops an active SOL session.
 */
package com.velvera.ipmi.sol;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISOLCommand;
import com.velvera.ipmi.ProxyConfig;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.algo.AES_CBC_128;

import java.applet.Applet;
import java.awt.BorderLayout;

public class SOLApplet extends Applet {
    boolean isStandalone = false;
    BorderLayout borderLayout1 = new BorderLayout();

    boolean isEnableProxy;
    String proxyIP;
    int proxyPort;

    String ip;
    String id;
    String password;
    int power=1;
    int enc=0;

    //Read a parameter from system properties when standalone, else from the applet parameters
    public String getParameter(String key, String def) {
        // An applet parameter that is present overrides def; getParameter(key) is called twice on
        // that path.
        return isStandalone ? System.getProperty(key, def) :
            (getParameter(key) != null ? getParameter(key) : def);
    }

    //Construct the applet
    public SOLApplet() {
    }

    //Initialize the applet
    public void init() {
        // Each parameter is parsed in its own try, so a bad value only prints a stack trace and
        // leaves that field at its initial value. For example, enc "x" keeps enc 0 and power "y"
        // keeps power 1.
        try {
            isEnableProxy = Boolean.valueOf(getParameter("isEnableProxy", "false")).booleanValue(); }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            proxyIP = getParameter("proxyIP", ""); }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            proxyPort = Integer.parseInt(getParameter("proxyPort", "0")); }
        catch(Exception e) {
            e.printStackTrace();
        }

        try {
            ip = getParameter("ip", "");
            if(ip.length() == 0){
                // An empty ip falls back to the host the applet code was loaded from.
                ip = this.getCodeBase().getHost();
                System.out.println("ip = " + ip);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            id = getParameter("id", ""); }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            password = getParameter("password", ""); }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            enc = Integer.parseInt(getParameter("enc", "0")); }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            power = Integer.parseInt(getParameter("power", "1")); }
        catch(Exception e) {
            e.printStackTrace();
        }

        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        solPanel = new SOLPanel();
        solPanel.setIsApplet(true);

        ProxyConfig proxyConfig = new ProxyConfig();
        proxyConfig.isProxyEnabled = isEnableProxy;
        proxyConfig.proxyIP = proxyIP;
        proxyConfig.proxyPort = proxyPort;

        solPanel.setProxyConfig(proxyConfig);

        // Credentials and the bit-rate lookup are used only without a proxy; with a proxy, the
        // panel keeps its own login fields.
        if(isEnableProxy == false){
            solPanel.hideLoginInfoForApplet();

            if(power==0){
                solPanel.hidePowerControlPanel();
            }

            solPanel.setIP(ip);
            solPanel.setUsername(id);
            if(enc == 1){
                String decrypt_pass=decryptPassword(password);
                solPanel.setPassword(decrypt_pass);
                byte baudrate= getBaudRate(ip,id,decrypt_pass);
                // Bit-rate codes 6..10 map to combo indexes 0..4; for example, 8 selects index 2.
                // Other values, including the 0 returned when no session was created, leave the
                // selection unchanged.
                if(baudrate >= 6 && baudrate <= 10)
                    solPanel.jBaudRateComboBox.setSelectedIndex(baudrate -6 );
            }else{
                solPanel.setPassword(password);
                byte baudrate= getBaudRate(ip,id,password);
                if(baudrate >= 6 && baudrate <= 10)
                    solPanel.jBaudRateComboBox.setSelectedIndex(baudrate -6 );
            }
        }

        this.add(solPanel);
        solPanel.statusBar.setText("Ready");


    }

    /**
     * Opens an IPMI session for the given credentials and reads the volatile SOL bit rate; it
     * returns 0 when the session controller cannot be created.
     */
    public byte getBaudRate(String ip, String id,String password)
    {
        byte baudrate=0;
        IPMIInterfaceConfig lanConfig = new IPMIInterfaceConfig();
        lanConfig.setIp(ip);
        lanConfig.setUserName(id);
        lanConfig.setPassword(password);

        IPMISOLCommand ic = new IPMISOLCommand(null);

        if(SessionControllerFactory.createSessionController(lanConfig, ic) == null)
        {
            return baudrate;
        }

        baudrate = ic.getSOLBitRateVolatile();

        return baudrate;
    }

    /**
     * Converts the string with ByteUtility.toBinArray, decrypts it with AES-CBC-128 using the
     * fixed iv and key arrays, and trims whitespace from the result.
     */
    public String decryptPassword(String ch) {
        AES_CBC_128 aes = new AES_CBC_128();
        byte[] iv = new byte[] { (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09, (byte) 0x0A,
            (byte) 0x0B, (byte) 0x0C, (byte) 0x0D, (byte) 0x0E, (byte) 0x0F, (byte) 0x10 };
        byte[] key = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

        byte[] src = ByteUtility.toBinArray(ch);
        byte[] output = aes.decrypt(iv, key, src);

        return (new String(output)).trim();
    }


    //Start the applet
    public void start() {    System.out.println("call applet START");

    }

    //Stop the applet
    public void stop() {
        System.out.println("call applet STOP");
        // Needs solPanel to have been created in init; the stop handler is called with a null
        // event.
        if(solPanel.isSOLActivated){
            solPanel.jStopButton_actionPerformed(null);
        }
    }

    //Get Applet information
    public String getAppletInfo() {
        return "Applet Information";
    }

    //Get parameter info
    public String[][] getParameterInfo() {
        // Only the proxy parameters are listed, though init reads more.
        String[][] pinfo =
            {
                {"isEnableProxy", "boolean", ""},
                {"proxyIP", "String", ""},
                {"proxyPort", "int", ""},
            };
        return pinfo;
    }

    //Component initialization
    private void jbInit() throws Exception {

    }

    SOLPanel solPanel;

}
