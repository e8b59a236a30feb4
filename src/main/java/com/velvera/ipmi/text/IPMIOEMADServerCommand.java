/*
 * Validates eight arguments for Active Directory settings, then writes them to the device over OEM
 * IPMI, with a Redfish PATCH as one fallback for the server addresses. preValidate parses and
 * range-checks each argument and stores the encoded forms in fields and in three ServerAddress
 * objects. runCommand reads only those fields, so it must run after a successful preValidate.
 * runCommand first refuses when device, license, lockdown, LDAP or RADIUS state forbids the
 * change, then sends the flags, port and timeout, then the user domain name, then the three
 * addresses. statusCode ends as 0 on success, 147 for a bad address, and 149 or 153 for refusals
 * and failures.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishHttpUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class IPMIOEMADServerCommand extends IPMIX10OEMWebSettingAbstractCommand {
    /**
     * Authentication and SSL flags, each 0 or 1 once preValidate accepts them; they become the
     * first two bytes of the selector-0 payload.
     */
    private byte authentication;
    private byte ssl;
    /**
     * Port and timeout as two-byte encodings from ByteUtility.intTo2Bytes; they fill bytes 2-3 and
     * 4-5 of the six-byte selector-0 payload.
     */
    private byte[] port;
    private byte[] timeout;
    /**
     * Domain name bytes use the platform default charset because getBytes() is called without one,
     * unlike the addresses, which are encoded as UTF-8.
     */
    private byte[] userDomainName;

    /**
     * Each ServerAddress takes a 1-based id and keeps a 0-based index, so address1 reads
     * parameters[5] and is sent with index byte 0.
     */
    private ServerAddress address1= new ServerAddress(1);
    private ServerAddress address2 = new ServerAddress(2);
    private ServerAddress address3 = new ServerAddress(3);

    /**
     * preValidate fills this in the order 1, 2, 3, and the per-address OEM path iterates it. If
     * preValidate never ran, the list is empty, and that path sends nothing yet reports success.
     */
    private List<ServerAddress>addressList= new ArrayList<ServerAddress>();


    /**
     * Checks run in argument order and stop at the first failure, each printing a reason plus the
     * usage text. Only a bad server address sets statusCode (147); every other rejection leaves it
     * untouched. Fields are written as each argument passes, so a rejected call can leave earlier
     * fields updated.
     */
    @Override
    public boolean preValidate() {
        // Requires exactly eight arguments: authentication, SSL, port, timeout, domain name and
        // three server addresses. A null array is caught here before any indexing.
        if (parameters==null || parameters.length!=8){
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );

            return false;
        }
        try {
            // Byte.parseByte throws for text and for values outside -128..127, so an input such as
            // 200 reports "should be number" rather than the 0-or-1 message below.
            this.authentication=Byte.parseByte(parameters[0]);
        }catch (NumberFormatException e){
            MOut.getForCommand(this).println("authentication should be number");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );            return false;
        }

        if (this.authentication< 0 || this.authentication>1){
            MOut.getForCommand(this).println("authentication should be 0 or 1");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );            return false;
        }

        try {
            this.ssl=Byte.parseByte(parameters[1]);
        }catch (NumberFormatException e){
            MOut.getForCommand(this).println("ssl should be number");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );            return false;
        }

        if (this.ssl<0 || this.ssl>1){
            MOut.getForCommand(this).println("ssl should be 0 or 1");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );            return false;
        }
        // The port is parsed as an int so it can be checked against the pair allowed for the
        // chosen SSL mode.
        int port;
        try {
            port=Integer.parseInt(parameters[2]);
        }catch (NumberFormatException e){
            MOut.getForCommand(this).println("port should be number");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );
            return false;
        }

        // SSL on accepts only 636 or 3269, and SSL off only 389 or 3268. For example, ssl=0 with
        // port 636 is rejected with the 389/3268 message.
        if (this.ssl==1 ){
            if (port!=636 && port !=3269){
                MOut.getForCommand(this).println("port should be 636 or 3269");
                MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                        "\nFor authentication:\n" +
                        "On  : 1\n" +
                        "Off : 0\n" +
                        "For SSL:\n" +
                        "On  : 1\n" +
                        "Off : 0\n" +
                        "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
                );
                return false;
            }
        }else if (port!=389 && port !=3268){
            MOut.getForCommand(this).println("port should be 389 or 3268");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );
            return false;
        }

        // Only the four allowed port values reach this point, all well within two bytes.
        this.port= new byte[2];
        ByteUtility.intTo2Bytes(this.port,0,port);

        // The timeout must fit an unsigned 16-bit value, 0 through 65535, because it is packed
        // into two bytes; 65536 is rejected as out of range.
        int timeOut=0;
        try {
             timeOut = Integer.parseInt(parameters[3]);
            if (timeOut < 0|| timeOut >65535){
                MOut.getForCommand(this).println("Time out is out of range");
                MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                        "\nFor authentication:\n" +
                        "On  : 1\n" +
                        "Off : 0\n" +
                        "For SSL:\n" +
                        "On  : 1\n" +
                        "Off : 0\n" +
                        "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
                );
                return false;
            }
        }catch (NumberFormatException e){
            MOut.getForCommand(this).println("time out should be number");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );
            return false;
        }

        this.timeout= new byte[2];
        ByteUtility.intTo2Bytes(this.timeout,0,timeOut);



        // The bytes are taken before the format checks, but the two pattern checks below test the
        // original string.
        this.userDomainName=parameters[4].getBytes();

        Pattern special = Pattern.compile ("[,;&'\"<>\\\\=$|^?*~`()\\[\\]\\{\\}#%!]");
        if (special.matcher(parameters[4]).matches()){
            MOut.getForCommand(this).println("Invalid domain name");
            return false;
        }

        // Requires one or more dot-terminated labels of 1-63 letters, digits or inner hyphens,
        // then a final label of 2-24 letters. "corp.local" passes, while "localhost" (no dot) and
        // "corp-.local" (label ending in a hyphen) fail.
        Pattern validRule = Pattern.compile ("^([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,24}$");
        if (!validRule.matcher(parameters[4]).matches()){
            MOut.getForCommand(this).println("Invalid domain name");
            return false;
        }

        // The encoded name may be at most 63 bytes, and 64 or more is rejected; runCommand later
        // appends one NUL byte.
        if (this.userDomainName.length>63){
            MOut.getForCommand(this).println("user domain name should less then 63 characters");
            MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                    "\nFor authentication:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "For SSL:\n" +
                    "On  : 1\n" +
                    "Off : 0\n" +
                    "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
            );
            return false;
        }

        // Clearing first keeps the list at exactly three entries if preValidate is called more
        // than once on the same instance.
        this.addressList.clear();
        this.addressList.add(this.address1);
        this.addressList.add(this.address2);
        this.addressList.add(this.address3);

        for (IPMIOEMADServerCommand.ServerAddress address:this.addressList) {
            // getIndex is 0..2, which maps the three addresses to parameters[5], [6] and [7]. The
            // first invalid address stops the loop, leaving earlier addresses already set.
            if (!address.setAddress(this.parameters[5+address.getIndex()])){
                MOut.getForCommand(this).println(address.getErrorMsg());
                MOut.getForCommand(this).println("Usage: ipmi oem x10cfg ad server <authentication> <SSL> <port> <time out> <user domain name> <domain controller server address1> <domain controller server address2> <domain controller server address3> \n" +
                        "\nFor authentication:\n" +
                        "On  : 1\n" +
                        "Off : 0\n" +
                        "For SSL:\n" +
                        "On  : 1\n" +
                        "Off : 0\n" +
                        "* When SSL is on, port number should be 636 or 3269; Off, port number should be 389 or 3268"
                );
                this.statusCode=147;
                return false;
            }
        }

        return true;
    }

    /**
     * Precondition: preValidate returned true; otherwise the payload fields are null. The gate
     * checks come first and each ends the call: an unsupported configuration or isBeforeX12 false
     * gives 153, and an inactive product key or system lockdown gives 149.
     */
    @Override
    public void runCommand() throws Exception {
        if (!this.isX10CFGSupported() ){
            MOut.getForCommand(this).println("This device is not supported ");
            statusCode = 153;

            return;
        }

        if (!isBeforeX12()){
            MOut.getForCommand(this).println("AD command is not supported on this device, you may try redfish accountService ad command instead.");
            statusCode = 153;
            return;
        }

        if(checkIfSWProductKeyNotActivated()){
            statusCode = 149;
            return;
        }

        if (checkIfSystemLockdown()){
            statusCode = 149;
            return;
        }

        // The helper is created without an interface and given the current one through the setter
        // before any get or set call.
        IPMIOEMWebSettingCommand command= new IPMIOEMWebSettingCommand(null);
        command.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
        // Byte 0 of the LDAP selector-0 reply is read as the enabled flag, and a 1 blocks enabling
        // AD. RADIUS is checked the same way below, with a null reply treated as a failure.
        if(command.getLdap((byte) 0)[0]==1){
            MOut.getForCommand(this).println("LDAP has been enabled, please disable LDAP before enabling Active Directory");
            statusCode = 149;
            return;
        }


        byte[] radiusActive=command.getRadius((byte) 0);
        byte enableRadiusActive=0;
        if (radiusActive!=null) {
            enableRadiusActive=radiusActive[0];
        }
        if (radiusActive==null) {
            MOut.getForCommand(this).println("Get Radius fail");
            statusCode = 149;
            return;
        }else if(enableRadiusActive==1){
            MOut.getForCommand(this).println("Radius has been enabled, please disable Radius before enabling Active Directory");
            statusCode = 149;
            return;
        }

        // Six bytes in order: authentication, SSL, two port bytes, two timeout bytes. The buffer
        // size matches these fields exactly.
        ByteBuffer byteBuffer= ByteBuffer.allocate(6);
        byteBuffer.put(this.authentication);
        byteBuffer.put(this.ssl);
        byteBuffer.put(this.port);
        byteBuffer.put(this.timeout);

        // Selector 0 carries the flags, port and timeout; selector 1 below carries the domain
        // name.
        boolean success= command.setActiveDirectory((byte) 0,byteBuffer.array());
        if (!success){
            MOut.getForCommand(this).println("Set AD server parameters failed");
            statusCode = 149;
            return;
        }

        // The domain name is sent NUL-terminated. "corp.local" is 10 bytes, so the buffer is 11
        // bytes with a trailing 0.
        ByteBuffer byteBuffer1= ByteBuffer.allocate(this.userDomainName.length+1);
        byteBuffer1.put(this.userDomainName);
        byteBuffer1.put((byte) 0);

        success= command.setActiveDirectory((byte) 1,byteBuffer1.array());
        if (!success){
            statusCode = 149;
            return;
        }
        // Try the per-address OEM command first, then Redfish, then the legacy IPv4-only OEM command
        success=setActiveDirectoryWithOEMCommand7(command);
        // statusCode 149 is set only when all three paths fail. The settings from selectors 0 and
        // 1 are already applied either way.
        if (!success){
            success=setActiveDirectoryWithRedifhCommand();
            if (!success){
                success=setActiveDirectoryWithOEMCommand2(command);
                if (!success){
                    statusCode = 149;
                    return;
                }
            }
        }
        MOut.getForCommand(this).println("Done");
        statusCode = 0;
    }

    /**
     * This legacy path sends every address in one selector-2 payload, so it needs all three to be
     * IPv4. The binary forms from ByteUtility.ipToBytes are concatenated in order 1, 2, 3, and the
     * buffer is sized to their total length.
     */
    private boolean setActiveDirectoryWithOEMCommand2(IPMIOEMWebSettingCommand command) throws IPMIException {

        if (!this.address1.isIPv4()
                || !this.address2.isIPv4()|| !this.address3.isIPv4()){
            MOut.getForCommand(this).println("AD command is not supported with IPv6 or domain name format on this device.");
            return false;
        }


        ByteBuffer allByteBuffer= ByteBuffer.allocate(this.address1.getAddressBytes().length
                +this.address2.getAddressBytes().length
                +this.address3.getAddressBytes().length
        );
        allByteBuffer.put(this.address1.getAddressBytes());
        allByteBuffer.put(this.address2.getAddressBytes());
        allByteBuffer.put(this.address3.getAddressBytes());

        boolean success= command.setActiveDirectory((byte) 2,allByteBuffer.array());
        if (!success){
            MOut.getForCommand(this).println("Set AD server 3 ip failed");
            return false;
        }

        return true;

    }

    /**
     * Sends one selector-7 request per address in list order and returns false at the first
     * rejection. Earlier addresses may therefore already be written when the Redfish fallback
     * runs. An empty list returns true without sending anything.
     */
    private boolean setActiveDirectoryWithOEMCommand7(IPMIOEMWebSettingCommand command) throws IPMIException {


        for (IPMIOEMADServerCommand.ServerAddress address:this.addressList) {

            boolean success=command.setActiveDirectory((byte) 7, address.getAddressBytesWithIndex());

            if (!success){
                return false;
            }
        }

        return true;
    }




    /**
     * PATCHes the three address strings and the raw domain-name argument as JSON to the manager's
     * ActiveDirectory resource over HTTPS, using a BasicAuthClient built from the command's
     * config. The local statusCode is the HTTP status and shadows the field, so this method never
     * changes the command's exit status. Only 200-210 or 302 count as success.
     */
    private boolean setActiveDirectoryWithRedifhCommand() throws Exception {

        String url="https://"+RedfishHttpUtils.getUrlIP(this.config.getIp())+"/redfish/v1/Managers/1/ActiveDirectory"
                ;

        BasicAuthClient client=new BasicAuthClient(this.config);


        int statusCode=client.send_https_patch(url,"{\"DCSAddress1\": \""+this.address1.getAddressStr()+"\",\"DCSAddress2\": \""+this.address2.getAddressStr()+"\",\"DCSAddress3\": \""+this.address3.getAddressStr()+"\",\"UserDomainName\": \""+this.parameters[4]+"\" }");

        if ((statusCode>= 200 && statusCode <= 210) || statusCode == 302){
            return true;
        }

        return false;
    }




    /**
     * One domain controller address: the accepted text, its binary or UTF-8 form, whether it was
     * classified as IPv4, and its 0-based slot.
     */
    private class ServerAddress{
        private boolean isIPv4Type;

        private String addressStr;
        private byte[]addressBytes;
        private int index;



        /**
         * The id is 1-based (1..3) and stored 0-based, so ServerAddress(3) has index 2.
         */
        public ServerAddress(int id){
            this.index=id-1;
        }
        public  int getIndex(){
            return this.index;
        }



        public String getAddressStr(){
            return addressStr;
        }



        public byte[] getAddressBytes(){
            return addressBytes;
        }

        /**
         * Builds the selector-7 payload: index byte, UTF-8 text, then NUL. For index 0 and
         * "dc1.corp.local" that is 1 + 14 + 1 = 16 bytes. It needs a prior successful setAddress,
         * since addressStr is null until then.
         */
        public byte[] getAddressBytesWithIndex(){

            byte[]sources= this.addressStr.getBytes(StandardCharsets.UTF_8);
            ByteBuffer buffer= ByteBuffer.allocate(sources.length+2);
            buffer.put((byte) this.index);
            buffer.put(sources);
            buffer.put((byte) 0);

            return buffer.array();
        }

        /**
         * Classifies the input in a fixed order: anything isIPAddress accepts is IPv4, then IPv6,
         * then a domain name; IPv6 and domain names both keep their UTF-8 text as bytes. Returns
         * false if none match or the IPv4 conversion throws NumberFormatException. addressStr is
         * updated only on success, but isIPv4Type has already changed by then.
         */
        public boolean setAddress(String ipAddressStr){

            if (IPMILanCommand.isIPAddress(ipAddressStr)){
                this.isIPv4Type=true;
            }else if (RedfishHttpUtils.isIPv6(ipAddressStr)){
                this.isIPv4Type=false;
            }else {
                if (IPMILanCommand.isValidateDomain(ipAddressStr)){
                    this.isIPv4Type=false;
                }else {
                    return false;
                }
            }

            try {
                if (isIPv4Type){
                    this.addressBytes=ByteUtility.ipToBytes(ipAddressStr);
                }else {
                    this.addressBytes=ipAddressStr.getBytes(StandardCharsets.UTF_8);
                }
            }catch (NumberFormatException e){
                return false;
            }

            this.addressStr= ipAddressStr;
            return true;
        }

        public boolean isIPv4(){
            return this.isIPv4Type;
        }

        /**
         * Reports the 1-based number, matching the order of the command-line arguments.
         */
        public String getErrorMsg(){
            return "domain controller server "+(this.index+1)+" is a illegal IP address or domain name";
        }


    }
}
