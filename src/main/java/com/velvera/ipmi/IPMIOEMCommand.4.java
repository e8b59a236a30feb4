package com.velvera.ipmi;

/**
 * OEM wrappers over IPMICommand. Methods differ in how they report failure: null, false, -1 or
 * IPMIException. Check each one before relying on it.
 */
public class IPMIOEMCommand extends IPMICommand {

    public byte getFANSpeedModeCapability() throws IPMIException
    {
        IPMIMessage msg = getFanSpeedModeCapabilityCommand();
        if(msg == null){
            throw new IPMIException("Call getFanSpeedModeCommand failed");
        }
        // The reply must carry exactly one data byte. Anything else is treated as unsupported.
        if(msg.completionCode != 0){
            throw this.ccode2Exception(msg);
        }
        if(msg.data == null || msg.data.length != 1){
            throw new IPMIException("Call getFanSpeedModeCommand failed (Not supported Command)");
        }
        return msg.data[0];
    }

    public byte[] getFirmwareBuild() throws IPMIException
    {
        // A command that throws yields null, while a missing reply throws IPMIException. Callers
        // see these as two different failures.
        IPMIMessage msg = null;
        try {
            msg = getFirmwareBuildCommand();
        } catch (Exception e) {
            return null;
        }
        if(msg == null){
            throw new IPMIException("Call getFirmwareBuildCommand failed");
        }
        if(msg.completionCode != 0){
            throw this.ccode2Exception(msg);
        }

        // A reply shorter than 30 bytes makes the copy below throw, and that exception is not
        // caught here.
        byte[] imageBuild = new byte[10];
        //Get the Firmware build date,bytes 20-29 of data
        System.arraycopy(msg.data, 20, imageBuild, 0, 10);
        return imageBuild;
    }

    public byte[] getBiosVer() throws IPMIException
    {
        IPMIMessage msg = null;
        try {
            msg = getBIOSVerCommand();
        } catch (Exception e) {
            return null;
        }
        if(msg == null){
            throw new IPMIException("Call getBIOSVerCommand failed");
        }
        if(msg.completionCode != 0){
            throw this.ccode2Exception(msg);
        }
        // An empty reply returns null instead of an empty array.
        if(msg.data.length == 0){
            return null;
        }
        byte[] biosVer = new byte[msg.data.length];
        System.arraycopy(msg.data, 0, biosVer, 0, biosVer.length);
        return biosVer;
    }

    public byte[] getBiosDate() throws IPMIException
    {
        IPMIMessage msg = null;
        // do/while(false) lets each null reply break to the shared exception below. The newer date
        // command is tried first, and only completion code 0xC7 falls back to the older one. A
        // command that throws yields null instead.
        do {
            try {
                msg = getBIOSDateCommand2();
            } catch (Exception e) {
                return null;
            }
            if(msg == null){
                break;
            }
            if(msg.completionCode == 0){
                byte[] biosDate = new byte[10];
                System.arraycopy(msg.data, 0, biosDate, 0, 10);
                return biosDate;
            }
            else if(msg.completionCode == (byte)0xC7){
                // Fall back to the older BIOS date command
                try {
                    msg = getBIOSDateCommand();
                } catch (Exception e) {
                    return null;
                }
                if(msg == null){
                    break;
                }
                if(msg.completionCode == 0){
                    byte[] biosDate = new byte[10];
                    System.arraycopy(msg.data, 0, biosDate, 0, 10);
                    return biosDate;
                }
                else{
                    throw this.ccode2Exception(msg);
                }
            }
            else{
                throw this.ccode2Exception(msg);
            }
        } while (false);
        throw new IPMIException("Call getBIOSDateCommand failed");
    }

    public String getSCPVer() throws IPMIException
    {
        String ret = null;

        IPMIMessage msg = null;
        try {
            msg = getSCPVersionCommand();
        } catch (Exception e) {
            return null;
        }
        if(msg == null){
            throw new IPMIException("Call getSCPVerCommand failed");
        }
        if(msg.completionCode != 0){
            throw this.ccode2Exception(msg);
        }
        if(msg.data.length == 0){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The first byte prints as signed decimal and the rest as hex. For example, {3, 0x10}
        // gives "3." followed by the hex of 0x10.
        for(int i=0;i<msg.data.length;i++)
        {
            if(i == 0)
                sb.append(String.valueOf(msg.data[i]));
            else{
                sb.append(".");
                sb.append(ByteUtility.byteToHex(msg.data[i]));
            }
        }

        ret = sb.toString();

        return ret;
    }

    /**
     * 1 resets the BMC configuration with argument 0, and 2 restores factory defaults. Any other
     * value resets with argument 1. Exceptions are dropped; no reply returns -1, otherwise the raw
     * completion code.
     */
    public byte resetToDefault(int operation)
    {
        IPMIMessage msg = null;
        try {
            if(operation == 1){
                msg = this.resetBMCConfigurationCommand(0);
            }
            else if(operation == 2){
                msg = this.resetToFactoryDefaultsCommand();
            }
            else {
                msg = this.resetBMCConfigurationCommand(1);
            }
        } catch (Exception e) {

        }
        if(msg == null){
            return -1;
        }
        return msg.completionCode;
    }

    public boolean setUniquePassword(String newpass) throws IPMIException
    {
        // Subcommand 0x01 with the password bytes sets it. getBytes uses the platform default
        // charset, so non-ASCII passwords encode differently across platforms.
        IPMIMessage msg = this.uniquePasswordCommand((byte)0x01, newpass.getBytes());

        if(msg != null && msg.completionCode == 0){
            return true;
        }

        return false;
    }

    public boolean checkIfUniquePasswordExist() throws IPMIException
    {
        // The same subcommand 0x01 with an empty payload acts as a query. Reply byte 0x01 means a
        // password is stored.
        IPMIMessage msg = this.uniquePasswordCommand((byte)0x01, new byte[0]);

        if(msg != null && msg.completionCode == 0){
            if(msg.data[0] == 0x01) //Password exist.
                return true;
        }

        return false;
    }

    public boolean ValidateUniquePassword(String pass) throws IPMIException
    {
        // Subcommand 0x03 validates. Only reply byte 0x01 counts as success.
        IPMIMessage msg = this.uniquePasswordCommand((byte)0x03, pass.getBytes());

        if(msg != null && msg.completionCode == 0){
            if(msg.data[0] == 0x01) //successful validate.
                return true;
        }

        return false;
    }

    public boolean lockUniquePassword() throws IPMIException
    {
        IPMIMessage msg = this.uniquePasswordCommand((byte)0x01, new byte[]{0x4c,(byte)0x4f,(byte)0x43,(byte)0x4B});

        if(msg != null && msg.completionCode == 0){
            return true;
        }

        return false;
    }

    public String getRotCPLDversion()
    {
        byte[] rawver = new byte[3];
        IPMIMessage msg = null;
        try {
            msg = getRoTCPLDCommand();
            // The reply must carry at least 3 bytes. Only IPMIException becomes null; other
            // exceptions propagate.
            System.arraycopy(msg.data, 0, rawver, 0, 3);
        } catch (IPMIException e) {
            return null;
        }

        //3 bytes, reported as xx.xx.xx.
        String ver = ByteUtility.byteToHex(rawver[2]) + "."
                + ByteUtility.byteToHex(rawver[1]) + "."
                + ByteUtility.byteToHex(rawver[0]);
        return ver.toLowerCase();
    }

    public String getRotCPLDversion(byte index)
    {
        byte[] rawver = new byte[3];
        IPMIMessage msg = null;
        try {
            msg = getRoTCPLDCommand(index);
            System.arraycopy(msg.data, 0, rawver, 0, 3);
        } catch (IPMIException e) {
            return null;
        }

        //3 bytes, reported as xx.xx.xx.
        String ver = ByteUtility.byteToHex(rawver[2]) + "."
                + ByteUtility.byteToHex(rawver[1]) + "."
                + ByteUtility.byteToHex(rawver[0]);
        return ver.toLowerCase();
    }

    public boolean isSMCRakpEnabled() throws IPMIException
    {
        IPMIMessage msg = this.getSMCRAKPModeCommand();
        // Every failure, including a missing reply, reads as disabled rather than throwing.
        if(msg == null || msg.completionCode != 0 || msg.data == null){
            return false;
        }

        return msg.data[0] == 0x01;
    }

    public boolean setSMCRakpMode(boolean enabled) throws IPMIException
    {
        IPMIMessage msg = this.setSMCRAKPModeCommand(enabled);

        if(msg == null || msg.completionCode != 0 || msg.data == null){
            return false;
        }

        // The result is the reply byte being 0x01, not the value that was requested.
        return msg.data[0] == 0x01;
    }

    public byte[] getPSUFRU(byte psuID) throws IPMIException
    {
        //align as packet size per 0x20
        byte[] fruData = new byte[0x0100];
        // Eight pages numbered 1 to 8, each placed at (i-1)*0x20; for example, page 3 lands at
        // 0x40. A reply longer than 0x20 spills into the next page's slot, and on page 8 it
        // throws.
        for(int i=1;i<9;i++){
            IPMIMessage msg = this.getPSUFRUCommand(psuID, (byte)i);
            System.arraycopy(msg.data, 0, fruData, (i-1)*0x20, msg.data.length);
        }

        return fruData;
    }

    public IPMIMessage getAllNetworkInfoCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = 0x00;
        msg.setCommandAndData((byte)0xc0, (byte)0x2b, data);
        return ipmiInterface.send(msg);
    }

    public IPMIMessage setAllNetworkInfoCommand(byte[] netInfo)
    {
        IPMIMessage msg = new IPMIMessage();
        // Get and set share one command pair. The first data byte selects get (0x00) or set
        // (0x01), and the 15-byte record follows it.
        byte[] data = new byte[1+netInfo.length];
        data[0] = 0x01;
        System.arraycopy(netInfo, 0, data, 1, netInfo.length);

        msg.setCommandAndData((byte)0xc0, (byte)0x2b, data);
        return ipmiInterface.send(msg);
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing IPMIOEMCommand.
     */
    public class NetworkInfo{
        byte[] raw;
        public byte ipSource;
        public String ip;
        public String subnet;
        public String gateway;
        public int vLanID;
        public boolean isVLANEnabled;

        public void fromRaw(byte[] data)
        {
            // Layout is 15 bytes: source at 0, IP at 1-4, subnet at 5-8, gateway at 9-12, VLAN at
            // 13-14. Shorter data throws ArrayIndexOutOfBoundsException. This method only ever
            // sets isVLANEnabled to true, and a new instance starts false.
            int index = 0;
            ipSource = data[index++];
            ip  = ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff);
            subnet  = ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff);
            gateway  = ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff);

            // VLAN ID is 12 bits: the low byte at offset 13 plus the low nibble of offset 14. For
            // example 0x64, 0x80 gives vLanID 100 with the enable flag set.
            vLanID = (int)(((data[index]) & 0xff) + ((((data[index+1] & 0x0f)) & 0xff) << 8));
            index+=2;
            // The high bit of the second VLAN byte is the enable flag
            if(((byte)(data[index-1] & 0x80)) == (byte)0x80)
                isVLANEnabled = true;

            raw = data;
        }
        public byte[] toRaw(){
            // Same 15-byte layout that fromRaw reads, so a parsed object can be written back
            // unchanged.
            byte[] bs = new byte[15];

            int index = 0;
            bs[index++] = ipSource;

            System.arraycopy(ByteUtility.ipToBytes(ip), 0, bs, index, 4);
            index+=4;
            System.arraycopy(ByteUtility.ipToBytes(subnet), 0, bs, index, 4);
            index+=4;
            System.arraycopy(ByteUtility.ipToBytes(gateway), 0, bs, index, 4);
            index+=4;

            bs[index++] = (byte)vLanID;
            // The second byte takes bits 8-15 of vLanID as they are, then gets 0x80 when enabled.
            // For example, 100 enabled is written as 0x64, 0x80.
            bs[index++] = (byte)(vLanID >> 8);
            if(isVLANEnabled){
                int b = bs[index-1];
                b = b | 0x80;
                bs[index-1] = (byte)(b);
            }

            return bs;
        }

        public String toString()
        {
            String ret = "\n IP Source = 0X" + ByteUtility.byteToHex(ipSource);
            ret += "\n IP = " + ip;
            ret += "\n Subnet = " + subnet;
            ret += "\n gateway  = " + gateway;
            ret += "\n vLanID  = " + vLanID;
            ret += "\n isVlanEnable  = " + isVLANEnabled;
            ret += "\n raw  = " + ByteUtility.bytesToHex(raw);

            return ret;
        }
    }

    public NetworkInfo getAllNetworkInfo() throws IPMIException
    {
        // The reply data must hold the full 15-byte record that fromRaw expects.
        IPMIMessage msg = this.getAllNetworkInfoCommand();
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call getAllNetworkInfoCommand failed");
        }

        NetworkInfo info = new NetworkInfo();
        info.fromRaw(msg.data);
        return info;
    }

    public void setAllNetworkInfo(NetworkInfo info) throws IPMIException
    {
        IPMIMessage msg = this.setAllNetworkInfoCommand(info.toRaw());
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call setAllNetworkInfoCommand failed");
        }
    }

    public boolean clearSyslog(){
        IPMIMessage msg = this.clearSyslogCommand();
        if(msg != null){
            if(msg.completionCode == 0)
                return true;
            // Failures are reported through MessageCenter and the method returns false. Nothing is
            // thrown.
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        else{
            MessageCenter.getInstance().put(this, "Can't execute clear system event log command");
        }

        return false;
    }

    public boolean clearSyslogWithLog(){
        IPMIMessage msg = this.clearSyslogWithLogCommand();
        if(msg != null){
            if(msg.completionCode == 0)
                return true;
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        else{
            MessageCenter.getInstance().put(this, "Can't execute clear system event log command");
        }

        return false;
    }

    public boolean isOlderBootOptionDevice(){
        IPMIMessage msg = this.getBootOrderCommand();
        if(msg != null){
            if(msg.completionCode == 0)
                return msg.data[0]<0x02;
            else
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }else{
            MessageCenter.getInstance().put(this, "Can't execute clear system event log command");
        }

        return true;
    }

    public void setMERecoveryRetry(boolean enabled) throws IPMIException{
        IPMIMessage msg = this.setMERecoveryRetryFlagCommand(enabled);
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call setMERecoveryRetryFlagCommand failed");
        }
    }

    public byte getMultinodeStatus() throws IPMIException{
        IPMIMessage msg = this.getMultiNodeStatusCommand();
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call getMultiNodeStatusCommand failed");
        }

        return msg.data[0];
    }

    public void setMultinodeStatus(byte status) throws IPMIException{
        IPMIMessage msg = this.setMultiNodeStatusCommand(status);
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call getMultiNodeStatusCommand failed");
        }
    }

    public byte[] getCPUID() throws IPMIException{
        IPMIMessage msg = this.getCPUIDCommand();
        if(msg != null){
            if(msg.completionCode == 0){
                return msg.data;
            }
            // The completion code goes to standard output before the exception is thrown.
            System.out.println("ccode =" + ByteUtility.byteToHex(msg.completionCode));
        }

        throw new IPMIException("Call getMultiNodeStatusCommand failed");
    }

    public boolean isBoardProvision() throws IPMIException{
        IPMIMessage msg = this.getBoardProvisionStatusCommand();
        if(msg == null){
            throw new IPMIException("Call getMultiNodeStatusCommand failed");
        }

        // A nonzero completion code reads as false. Only a missing reply throws.
        if(msg.completionCode == 0){
            return msg.data[0] == 0x01;
        }

        return false;
    }

    public byte[] getBladePosition() throws IPMIException{
        IPMIMessage msg = this.getBladePositionCommand();
        if(msg == null){
            throw new IPMIException("Call getNodePositionCommand failed");
        }
        if(msg.completionCode == 0){
            byte[] blade = null;
            // Bytes 44-45 are copied only when the reply has at least 46 bytes. Otherwise null is
            // returned even though the completion code is 0.
            if(msg.data.length > 45){
                blade = new byte[2];
                System.arraycopy(msg.data, 44, blade, 0, 2);
            }

            return blade;
        }
        else{
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }

        throw new IPMIException("Call getNodePositionCommand failed");
    }

    public byte[] getCMMIP() throws IPMIException{
        IPMIMessage msg = this.getBladePositionCommand();
        if(msg == null){
            throw new IPMIException("Call getNodePositionCommand failed");
        }
        if(msg.completionCode == 0){
            byte[] ip = null;
            // Shares the blade position reply. Bytes 28-31 are copied only when the reply is
            // longer than 32 bytes, otherwise null.
            if(msg.data.length > 32){
                ip = new byte[4];
                System.arraycopy(msg.data, 28, ip, 0, 4);
            }

            return ip;
        }
        else{
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        throw new IPMIException("Call getNodePositionCommand failed");
    }

    public byte[] getCMMVersion() throws IPMIException{
        IPMIMessage msg = this.getCMMVersionCommand();
        if(msg == null){
            throw new IPMIException("Call getCMMVersionCommand failed");
        }
        if(msg.completionCode == 0){
            return msg.data;
        }
        else{
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        throw new IPMIException("Call getCMMVersionCommand failed");
    }

    public byte getWebSessionTimeout() throws IPMIException{
        IPMIMessage msg = this.getWebSessionTimeoutCommand();
        if(msg == null){
            throw new IPMIException("Call getWebSessionTimeoutCommand failed");
        }
        if(msg.completionCode == 0){
            return msg.data[0];
        }
        else{
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        throw new IPMIException("Call getWebSessionTimeoutCommand failed");
    }

    public boolean setWebSessionTimeout(byte to) throws IPMIException{
        IPMIMessage msg = this.setWebSessionTimeoutCommand(to);
        if(msg == null){
            throw new IPMIException("Call getMultiNodeStatusCommand failed");
        }
        // A nonzero completion code returns false. Only a missing reply throws.
        return msg.completionCode == 0;
    }
    /**
     * Manual check: logs in, prints board model, UID presence, VLAN support and network info. A
     * failing network info read is ignored.
     */
    public static void main(String args[])
    {
        ISessionController session = null;
        
        IPMIInterfaceConfig ic = new IPMIInterfaceConfig();
        ic.setIp("203.0.113.16");
        ic.setUserName("xxx");
        ic.setPassword("xxx");
        ic.setPrivilege((byte)4);
        
        session = IPMIVersion.getSessionController(ic);
        
        IPMIOEMCommand oc = new IPMIOEMCommand(null);

        IPMINetworkInterface ni = session.startup(ic);

        if(ni != null){
            String message;
            message = "RMCP Login successfully";
            MessageCenter.getInstance().put(message);

            oc.setIPMIInterface(ni);
            byte[] modelByte = oc.getBoardModelByte();
            String bm = oc.getBoardModel();
            System.out.println("board model is " + ByteUtility.bytesToHex(modelByte) + "[" + bm + "]");

            boolean isUIDPresent = oc.isUIDPresent();
            System.out.println("is UID present ? " + isUIDPresent);

            boolean vlan_support = oc.isVLANCommandSupported();
            System.out.println("is vlan command support ? " + vlan_support);

            try {
                NetworkInfo info = oc.getAllNetworkInfo();
                System.out.println(info.toString());
            } catch (IPMIException e) {

            }

        }else{
            String message;
            message = "Network error";
            MessageCenter.getInstance().put(message);
        }
    }
    /**
     * Runs the bytes 0 to 9 through encrypt and decrypt and prints both, so the result can be
     * compared with the input.
     */
    public static void main_(String args[])
    {
        KIRAConfiguration config = new KIRAConfiguration(null);
        byte []data = new byte[]{0,1,2,3,4,5,6,7,8,9};

        byte[] encdata;
        encdata = config.encrypt(data);

        System.out.println("encdata =" + ByteUtility.bytesToHex(encdata));

        System.out.println("decdata =" + ByteUtility.bytesToHex(config.decrypt(encdata)));
    }

    private void API____________(){}

    //IPMI OEM COMMANDS
    private void CMD____________(){}

}
