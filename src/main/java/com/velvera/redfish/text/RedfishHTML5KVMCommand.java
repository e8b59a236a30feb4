/*
 * Reports, switches or launches the BMC's KVM console interface. runCommand looks only at an
 * optional first flag. -status and the two -switchOnly flags work through a KVMSessionConnection
 * and return without launching, and any other flag prints usage with code 147. With no flag, it
 * opens an IPMI session to check privilege, device type and, on pre-X12 hardware, a license. It
 * then switches to HTML5 and opens the console in a browser. The console URI comes from the
 * connection's Redfish state, or else from the manager's OEM IKVM link. openKVM sets the final
 * status code.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.kvm.authentication.KVMRedfishState;
import com.velvera.ipmi.kvm.authentication.KVMSessionConnection;
import com.velvera.ipmi.text.LicenseManager;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.URI;

public class RedfishHTML5KVMCommand extends RedfishCommand{

	@Override
	public void runCommand() throws Exception {
		boolean getKvmInterfaceOnly=false;
		// -1 means no switch was requested. Otherwise 0 selects Java and 1 selects HTML5, the same
		// codes that getKVMInterface returns.
		int switchInterface=-1;
		// Only parameters[0] is examined, trimmed and compared case-insensitively. Any further
		// parameters are ignored.
		if (null != parameters && 0 < parameters.length) {
			if ("-switchOnlyJava".equalsIgnoreCase(parameters[0].trim())) {
				switchInterface = 0;
			} else if ("-switchOnlyHTML5".equalsIgnoreCase(parameters[0].trim())) {
				switchInterface = 1;
			} else if ("-status".equalsIgnoreCase(parameters[0].trim())) {
				getKvmInterfaceOnly = true;
			} else {
				MOut.G(this).println("Usage: redfish kvm [options]");
				MOut.G(this).println("switchOptions:");
				MOut.G(this).println("-----------------------------------------------------");
				MOut.G(this).println("           -switchOnlyJava : switch to Java interface ");
				MOut.G(this).println("           -switchOnlyHTML5: switch to HTML5 interface");
				MOut.G(this).println("           -status: get current KVM interface");
				MOut.G(this).println("Note: It won't launch KVM when using the option");
				statusCode = 147;
				return;
			}
		}
    	byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		KVMSessionConnection conn = new KVMSessionConnection(config.getIp(), config.getUserName(), config.getPassword(),systemGUID);
		if (getKvmInterfaceOnly){
			int currInterface = conn.getKVMInterface();
			String currentKVM = "";
			// Interface code 0 is Java and 1 is HTML5. Any other value, including a failed query,
			// gives 148.
			switch (currInterface) {
				case 0:
					currentKVM = "JAVA-plugin";
					statusCode = 0;
					break;
				case 1:
					currentKVM = "HTML5";
					statusCode = 0;
					break;
				default:
					currentKVM = "Can't check the current kvm interface";
					statusCode = 148;
					break;
			}
			MOut.G(this).println("Current KVM interface: " + currentKVM);
			return;
		}
		if (switchInterface > -1) {
			boolean switchResult = conn.switchKVMInterface(switchInterface);
			if (!switchResult) {
				statusCode = 149;
				MOut.G(this).println("Switch fail");
			} else {
				statusCode = 0;
				MOut.G(this).println("Done");
			}
			return;
		}
		// The IPMI session is opened only on the launch path. Every exit before the switch closes
		// it.
		IPMIMessagingCommand mc = new IPMIMessagingCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config, mc);
		LicenseManager lm = new LicenseManager(mc.getIPMIInterface(), config);
		// Privilege below 3 is refused with the text of completion code D4. For example, privilege
		// 2 returns 148.
		if (config.getPrivilege() < 3) {
			MOut.G(this).println(GlobalDefine.completionCodeString.get("D4").toString());
			statusCode = 148;
			sc.closeSession();
			return;
		}
		if (IPMIMessagingCommand.isHGIMEZZGUID(systemGUID)) {
			MOut.G(this).println("This device is not supported");
			statusCode = 153;
			sc.closeSession();
			return;
		}
		boolean isBeforeX12 = IPMIMessagingCommand.isBeforeX12(systemGUID);
    	// A DCMS license is required only when all three hold: pre-X12 hardware, no license found,
    	// and privilege exactly 4.
    	if (isBeforeX12 && !lm.checkIfDCMSLicenseExist() && 4 == config.getPrivilege()) {
    		MOut.G(this).println("DCMS-single needs to be activated for this device");
			statusCode = 155;
			sc.closeSession();
    		return;
		}
    	sc.closeSession();
		// Launching needs the HTML5 interface. If switching to 1 fails, the command ends with 149
		// without printing a message here.
		boolean needJAVA = !conn.switchKVMInterface(1);
		if (needJAVA) {
			statusCode = 149;
			return;
		}
    	String baseUrl = "https://" + RedfishHttpUtils.getUrlIP(config.getIp());

		KVMRedfishState kvmRedfishState = conn.getKvmRedfishState();
		// A current interface of 1 with a known URI lets the launch skip both Redfish GETs below.
		if (kvmRedfishState != null && kvmRedfishState.getCurrentInterface() == 1 && kvmRedfishState.getKvmURI() != null){
			openKVM(baseUrl + kvmRedfishState.getKvmURI());
			return;
		}
       	String KVMRoot = "/redfish/v1/Managers/1/";
    	String managerUrl = baseUrl + KVMRoot;
        BasicAuthClient client = new BasicAuthClient(config);
        int httpCode = client.send_https_get(managerUrl);
        // A 404 on the manager resource is reported as an unsupported device (153), not as a
        // request failure.
        if(httpCode == 404){
        	MOut.G(this).println("404 not found");
        	statusCode = 153;
			return;
        }
        if(httpCode >= 200 && httpCode <=210) {
        	// Follows Oem/Velvera/IKVM/@odata.id to a second resource, whose URI field is then
        	// appended to the base URL.
        	String IKVMUrl = new ObjectMapper().readTree(client.getResponseString()).path("Oem").path("Velvera").path("IKVM").path("@odata.id").textValue();
        	String targetUrl = baseUrl + IKVMUrl;
        	httpCode = client.send_https_get(targetUrl);
			if(httpCode >= 200 && httpCode <=210) {
				String uri = new ObjectMapper().readTree(client.getResponseString()).path("URI").textValue();
				String htmlUrl = baseUrl + uri;
				openKVM(htmlUrl);

			} else {
				printFailMessage(httpCode, client.getResponseString());
				statusCode = 149;
			}
        } else {
			printFailMessage(httpCode, client.getResponseString());
			statusCode = 149;
		}
	}
	/**
	 * Tries the AWT desktop browser first. Otherwise it falls back to xdg-open if `which xdg-open`
	 * prints anything. Code 0 is set only when no exception occurred and a browser was found.
	 */
	void openKVM(String url){
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				MOut.G(this).println("Done");
			}else{
				Process p = Runtime.getRuntime().exec(new String[]{"which", "xdg-open"});
				InputStream st = p.getInputStream();
				// Reading one byte is enough: any output from which means xdg-open is on the PATH,
				// and -1 means which printed nothing.
				if(st==null || st.read() == -1){
					MOut.G(this).println("Can't launch HTML version KVM in this environment due to no available browser found");
					statusCode = 149;
					if(st!=null){
						st.close();
					}
					return;
				}
				p = Runtime.getRuntime().exec(new String[]{"xdg-open", url});
				st.close();
				MOut.G(this).println("Done");
			}
		} catch (Exception ex) {
			MOut.G(this).println("Open KVM exception " + ex.getMessage());
			statusCode = 149;
			return;
		}
		statusCode = 0;
	}
}
