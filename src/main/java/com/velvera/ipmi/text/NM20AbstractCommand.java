/*
 * Shared setup for Node Manager commands, which subclasses finish in runNM20Command. runCommand
 * first rejects boards whose system GUID matches any listed family, then requires a Node Manager
 * OEM SDR. It then works out whether the manager sits in the BMC or the SPS, and builds
 * ipmiNM20Command on the path that reaches it. An SPS on IPMB is reached through an IPMB bridge to
 * the SDR's slave address and channel; anything else uses the direct interface. A failed check
 * sets statusCode 0x99 and returns without calling the subclass.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public abstract class NM20AbstractCommand extends SuperBladeCommand
{
    /**
     * Status values compared with the result of getCurrentNMStatus: 0x10 selects the BMC manager,
     * and SPS_NM is the default.
     */
    public static byte BMC_NM=0x10;
    public static byte SPS_NM=0x08;
    
    protected IPMINM20Command ipmiNM20Command = null;
    IPMISDRCommand ipmiSDRCommand = null;
    /**
     * Interface that Node Manager requests go over, either the IPMB bridge or the direct
     * interface. It is set before runNM20Command runs.
     */
    protected IPMIInterface ipmiInterfaceForNM = null;
    /**
     * Stays SPS unless the status query reports BMC_NM.
     */
    protected byte NMType = SPS_NM;
    @Override
    public void runCommand() throws Exception
    {

        byte[] buffer = new IPMIMessagingCommand(this.ipmiCMMOEMCommand.getIPMIInterface()).getSystemGUID();

           // A match on any of these GUID checks ends the command with 0x99 before any SDR access.
           if (IPMIMessagingCommand.isH11GUID(buffer) 
                   || IPMIMessagingCommand.isH12GUID(buffer) 
                   || IPMIMessagingCommand.isH12RoTGUID(buffer)
                   || IPMIMessagingCommand.isH13ROTMAC12GUID(buffer)
                   || IPMIMessagingCommand.isH13ROTMAC34GUID(buffer)
                   || IPMIMessagingCommand.isH12SSFFGUID(buffer)
                   || IPMIMessagingCommand.isH12SSFRGUID(buffer)
                   || IPMIMessagingCommand.isH12SSGGUID(buffer)
                   || IPMIMessagingCommand.isH12DSGGUID(buffer)
                   || IPMIMessagingCommand.isM12GUID(buffer)
                   || IPMIMessagingCommand.isH13GUID(buffer)
                   || IPMIMessagingCommand.isHGIMEZZGUID(buffer)
                   || IPMIMessagingCommand.isH13DeltaNextGUID(buffer)
                   || IPMIMessagingCommand.isH13DeltaNextHW1GUID(buffer)
                   || IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(buffer)
                   || IPMIMessagingCommand.isH13AST2600NonRoTGUID(buffer)
                   || IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(buffer)
        )
           {
               MOut.getForCommand(this).println("This device is not supported");
               this.statusCode = 0x99;
               return;
           }

        // check NMSDR is present
        GlobalDefine.PAUSE_DEBUG = true;
        // Everything from the SDR lookup to the choice of interface runs while
        // GlobalDefine.PAUSE_DEBUG is true.
        try {
        ipmiSDRCommand = new IPMISDRCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        
        SDRRecordC0h_NMOEMSDR nmSDR = ipmiSDRCommand.getNMSDR();
       
        // Without a valid Node Manager SDR, the command stops with 0x99 and the subclass never
        // runs.
        if (nmSDR==null|| !nmSDR.isNMOEMSDR()){
            MOut.getForCommand(this).println("No NMSDR is found. This device does not support Node Manager");
            this.statusCode = 0x99;
            return;
        }
        
        // This direct instance is used only for the status query, and both branches below replace
        // it.
        ipmiNM20Command = new IPMINM20Command(this.ipmiCMMOEMCommand.getIPMIInterface());
        
        try {
            // Any status other than 0x10, or an exception from the query, leaves NMType on the SPS
            // path.
            if (ipmiNM20Command.getCurrentNMStatus() ==  BMC_NM)
                NMType = BMC_NM;
            else
                NMType = SPS_NM;
        } catch (Exception e) {
            NMType = SPS_NM;
        }
         
        // Only an SPS reached over IPMB is bridged. A BMC manager is addressed directly even when
        // the SDR lists IPMB.
        if (nmSDR.isIPMB() && (NMType == SPS_NM)) {
            IPMB ipmb = new IPMB(this.ipmiCMMOEMCommand.getIPMIInterface());
            
            ipmb.setAddress(nmSDR.getSlaveAddress());
            ipmb.setChannel(nmSDR.getChannel());
            ipmb.setIpmbType(0);
            
            ipmiNM20Command = new IPMINM20Command(ipmb);
            // Subclasses can send other requests over the same IPMB route through this field.
            ipmiInterfaceForNM = ipmb;
        }
        else {
            ipmiNM20Command = new IPMINM20Command(this.ipmiCMMOEMCommand.getIPMIInterface());
            ipmiInterfaceForNM = this.ipmiCMMOEMCommand.getIPMIInterface();
            
        }
        } finally {
            // Cleared on every path, including the early return for a missing SDR.
            GlobalDefine.PAUSE_DEBUG = false;
        }

        // Called after the finally block, so the subclass runs with PAUSE_DEBUG cleared.
        this.runNM20Command();

    }
    
    /**
     * Implemented by subclasses. ipmiNM20Command, ipmiInterfaceForNM and NMType are already set
     * when it is called.
     */
    public abstract void runNM20Command()throws Exception;

}
