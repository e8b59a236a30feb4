/*
 * Builds request messages for a few global device commands, sends them through the ipmiInterface
 * inherited from IPMICommand, and turns the replies into DeviceInfo, SelfTestResultInfo, ACPIInfo
 * or a boolean. Each low-level Command method fills an IPMIMessage with the first byte 0x18 and a
 * command byte with empty data, then returns whatever send gives back. The higher-level methods
 * treat a null reply or a nonzero completion code as failure: they post a text to MessageCenter
 * and return null or false instead of throwing. The interface must be set before any command is
 * sent, as main does once its session has started.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

public class IPMIGlobalCommand extends IPMICommand {
    public IPMIGlobalCommand(IPMIInterface ipmii) {
        super(ipmii);
    }
    
    /**
     * Sends command byte 0x01 and returns the raw reply, which may be null, without parsing it, so
     * callers must check completionCode themselves.
     */
    public IPMIMessage getDeviceIDCommand(){
        IPMIMessage m = new IPMIMessage();
        m.setCommandAndData((byte)0x18, (byte)0x01, new byte[]{});
        return this.ipmiInterface.send(m);
    }
    
    /**
     * Builds the same message as getDeviceIDCommand but passes it to drop instead of send, so no
     * reply reaches the caller.
     */
    public void dropGetDeviceIDCommand(){
        IPMIMessage m = new IPMIMessage();
        m.setCommandAndData((byte)0x18, (byte)0x01, new byte[]{});
        this.ipmiInterface.drop(m);
    }
    
    /**
     * The caller's resetState becomes the command byte itself: coldReset passes 0x02 and warmReset
     * passes 0x03, both with empty data.
     */
    public IPMIMessage bmcResetCommand(byte resetState){
        IPMIMessage m = new IPMIMessage();
        m.setCommandAndData((byte)0x18, resetState, new byte[]{});
        return this.ipmiInterface.send(m);
    }
    
    public IPMIMessage getSelfTestResultsCommand(){
        IPMIMessage m = new IPMIMessage();
        m.setCommandAndData((byte)0x18, (byte)0x04, new byte[]{});
        return this.ipmiInterface.send(m);
    }
    
    public IPMIMessage getACPIPowerStateCommand(){
        IPMIMessage m = new IPMIMessage();
        m.setCommandAndData((byte)0x18, (byte)0x07, new byte[]{});
        return this.ipmiInterface.send(m);
    }
    
    /**
     * Only a zero completion code leads to parsing m.data. A nonzero code posts its text from
     * GlobalDefine, and a null reply posts a fixed message; both cases return null.
     */
    public DeviceInfo getDevice(){
        IPMIMessage m = getDeviceIDCommand();
        if(m != null){
            if(m.completionCode == 0){
                return DeviceInfo.fromRaw(m.data);
            }else{
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
            }
        }else{
            MessageCenter.getInstance().put(this, "Can't execute Get Device ID");
        }
        return null;
    }
    
    /**
     * Returns true only for a reply whose completion code is zero, and warmReset follows the same
     * pattern with its own message.
     */
    public boolean coldReset(){
        IPMIMessage m = bmcResetCommand((byte)0x02);
        if(m != null){
            if(m.completionCode == 0){
                return true;
            }else{
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
            }
        }else{
            MessageCenter.getInstance().put(this, "Can't execute Cold reset command");
        }
        return false;
    }
    
    public boolean warmReset(){
        IPMIMessage m = bmcResetCommand((byte)0x03);
        if(m != null){
            if(m.completionCode == 0){
                return true;
            }else{
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
            }
        }else{
            MessageCenter.getInstance().put(this, "Can't execute Warm reset command");
        }
        return false;
    }
    
    public SelfTestResultInfo getSelfTestResult(){
        IPMIMessage m = getSelfTestResultsCommand();
        if(m != null){
            if(m.completionCode == 0){
                return SelfTestResultInfo.fromRaw(m.data);
            }else{
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
            }
        }else{
            MessageCenter.getInstance().put(this, "Can't execute get self test results command");
        }
        return null;
    }
    
    public ACPIInfo getACPI(){
        IPMIMessage m = getACPIPowerStateCommand();
        if(m != null){
            if(m.completionCode == 0){
                return ACPIInfo.fromRaw(m.data);
            }else{
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(m.completionCode));
            }
        }else{
            MessageCenter.getInstance().put(this, "Can't execute get ACPI Power state command");
        }
        return null;
    }
    
    /**
     * Sends a fresh Get Device ID request on every call, then matches the first three
     * manufacturerID bytes against 0xc5, 0x28, 0x00. Any failure inside getDevice yields false.
     */
    public boolean isPeppercon(){
        DeviceInfo device = getDevice();
        return (device != null) && (device.manufacturerID != null) && 
               (device.manufacturerID[0] == (byte)0xc5) &&
               (device.manufacturerID[1] == 0x28) && (device.manufacturerID[2] == 0x00);
    }
    
    /**
     * Uses the same check as isPeppercon with the bytes 0xd9, 0x15, 0x00, so calling both methods
     * sends two separate requests.
     */
    public boolean isOSA(){
        DeviceInfo device = getDevice();
        return (device != null) && (device.manufacturerID != null) && 
               (device.manufacturerID[0] == (byte)0xd9) &&
               (device.manufacturerID[1] == 0x15) && (device.manufacturerID[2] == 0x00);
    }
    
    /**
     * Command-line check that logs in with fixed settings and prints the result of each query.
     */
    public static void main(String args[]){
        
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp("203.0.113.242");
        config.setUserName(StunnelUtility.testADMIN());
        config.setPassword(StunnelUtility.testADMIN());
        config.setRetry(1);
        config.setTimeout(2);
        config.setCipherSuiteID((byte)3);
        config.setPrivilege((byte)4);
        
        // A null controller means no session controller was found for this config, so the program
        // stops before trying to log in.
        ISessionController controller = IPMIVersion.getSessionController(config);
        if(controller == null){
            System.out.println("divice didn't exist");
            return;
        }
        
        // The command starts with no interface. setIPMIInterface must run before any query, and
        // here it runs only after startup returns a network interface.
        IPMIGlobalCommand command = new IPMIGlobalCommand(null);
        IPMINetworkInterface nif = controller.startup(config);
        if(nif != null){
            MessageCenter.getInstance().put("RMCP Login successfully"); 
            command.setIPMIInterface(nif);
            try{
            DeviceInfo di = command.getDevice();
            if(di != null){
                System.out.println(di.toString());
            }
            SelfTestResultInfo si = command.getSelfTestResult();
            if(si != null){
                System.out.println("self tset result =" + si.getResultInfo());
                System.out.println("self tset result desc =" + si.getDescriptionInfo());
            }
            ACPIInfo acpi = command.getACPI();
            if(acpi != null){
                System.out.println("System state info = "+ acpi.getSystemStateInfo());
                System.out.println("System state desc = "+ acpi.getSystemStateDescription());
                System.out.println("Device state info = "+ acpi.getDeviceStateInfo());
                System.out.println("Device state desc = "+ acpi.getDeviceStateDescription());
            }
            System.out.println("is peppercon = " + command.isPeppercon()); 
            System.out.println("is OSA       = " + command.isOSA()); 
            }finally{
                controller.closeSession();
            }
        }else{
            MessageCenter.getInstance().put("Network error");
        }
    }
}
