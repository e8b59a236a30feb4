/*
 * Requests the alert thresholds of one Node Manager policy, identified by the domain and policy
 * IDs given on the command line. preValidate parses and range-checks both IDs into fields.
 * runNM20Command passes them as bytes to a GetNodeManagerPolicyAlertThresholds command built on
 * the Node Manager command object. Success gives status 0, and any exception prints its message
 * with status 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.nm.GetNodeManagerPolicyAlertThresholds;

public class NM20GetAlertThresholdCommand extends NM20AbstractCommand{
    private int domainId;
    private int policyId;
    @Override
    public boolean preValidate() {
        if(parameters==null||parameters.length<2){
            help();
            return false;
        }
        try{
            domainId = Integer.parseInt(this.parameters[0]);
            policyId=Integer.parseInt(parameters[1]);
            // The policy ID is limited to 0 to 255, but the domain ID has only a lower bound, so
            // 260 passes and is later cast to byte 4.
            if(domainId<0||policyId<0||policyId>255){
                help();
                return false;
            }
            return true;
        }catch(NumberFormatException e){
            // A non-numeric ID prints the parser's message without a newline and rejects the
            // command without showing usage.
            MOut.getForCommand(this).print(e.getMessage());
            return false;
        }
        
    }
    
    @Override
    public void runNM20Command() throws Exception{
        try{
            GetNodeManagerPolicyAlertThresholds command = 
                    new GetNodeManagerPolicyAlertThresholds(this.ipmiNM20Command);
            // Both IDs are narrowed to bytes here, and the status is 0 whenever execute returns
            // without throwing.
            command.execute((byte)domainId, (byte)policyId).toReadableString();
            this.statusCode = 0;
        }catch(Exception e){
            MOut.getForCommand(this).println(e.getMessage());
            this.statusCode = 148;
        }

    }
    
    private void help(){
        MOut.getForCommand(this).println("getAlertThreshold <domainId> <policyId>");
        MOut.getForCommand(this).println("domainId:");
        MOut.getForCommand(this).println("\t0 \u00a1V Entire platform");
        MOut.getForCommand(this).println("\t1 \u00a1V CPU subsystem");
        MOut.getForCommand(this).println("\t2 \u00a1V Memory subsystem");
        MOut.getForCommand(this).println("\t3 \u00a1V HW Protection (NM3.0)");
        MOut.getForCommand(this).println("\t4 \u00a1V High Power I/O subsystem");
        MOut.getForCommand(this).println("policyId: 0~255");
    }
    
}
