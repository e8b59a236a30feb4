/*
 * Reads or sets the mail destination of one of 16 alert slots. One argument prints the stored
 * destination, and two arguments write a new one. preValidate enforces the slot range and an email
 * format. runCommand checks device support and the product key, and it checks lockdown only before
 * a write. Reading uses alert item 1, while writing uses item 4 on the same 0-based selector.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.util.regex.Pattern;

public class IPMIOEMAlertMailCommand extends IPMIX10OEMWebSettingAbstractCommand {
	
	private Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
            Pattern.CASE_INSENSITIVE);

	@Override
	public boolean preValidate() {
		try {
			if(parameters.length == 1)
			{
				if(Integer.parseInt(parameters[0])<1 || Integer.parseInt(parameters[0])>16) {
					MOut.getForCommand(this).println("Out of range! (1 - 16)");
					return false;
				}
				return true;
			}else if( parameters.length == 2 )
			{
				if(Integer.parseInt(parameters[0])<1 || Integer.parseInt(parameters[0])>16) {
					MOut.getForCommand(this).println("Out of range! (1 - 16)");
					return false;
				} else if( !isValidEmail(parameters[1]) && parameters[1].length() !=0 ) {
					MOut.getForCommand(this).println("Email format error!");
					return false;
				}
				return true;
			}else {
				MOut.getForCommand(this).println("Parameter error!");
				return false;
			}				
		}catch(Exception e) {
			// A non-numeric slot and a null parameter array both end up here and are reported as a
			// parameter error.
			MOut.getForCommand(this).println("Parameter error!");
			return false;
		}
	}
	
	private boolean isValidEmail(String e) {
        return EMAIL_PATTERN.matcher(e).matches();
	}	

	@Override
	public void runCommand() throws Exception {
		
		if( isX10CFGSupported() ==false || isBeforeX12() ==false ) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		if(this.checkIfSWProductKeyNotActivated()) {
			return;
		}
		
		IPMIOEMWebSettingCommand ipmiCMMOEMWebSettingCommand = new IPMIOEMWebSettingCommand( ipmiCMMOEMCommand.getIPMIInterface());
		
		if( parameters.length==1 ) {
			byte [] ret = ipmiCMMOEMWebSettingCommand.getAlert((byte) ((Integer.parseInt(parameters[0])-1)), (byte)1);
			String r = new String(ret);
			
			MOut.getForCommand(this).println  (r.length()==0?"N/A":r );
			
		}else {

			if(this.checkIfSystemLockdown()) {
				return;
			}

			byte [] _data = new byte[ parameters[1].length()+1 ];
			
			System.arraycopy(parameters[1].getBytes(), 0, _data, 0, parameters[1].length());
			ipmiCMMOEMWebSettingCommand.setAlert((byte) ((Integer.parseInt(parameters[0])-1)), (byte)4, _data);
			MOut.getForCommand(this).println("Done");

		}

		statusCode = 0;

	}

}
