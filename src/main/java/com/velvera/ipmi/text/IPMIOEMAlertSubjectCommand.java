/*
 * Reads or sets the subject text of one of 16 alert slots. One argument prints alert item 2 for
 * the 0-based slot, and two or more write the second argument through item 5. A write also
 * requires that the system is not locked down. The written payload is the text bytes followed by
 * one zero byte, e.g. "Test" becomes five bytes.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMAlertSubjectCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public boolean preValidate() {
		try {
			if(parameters.length > 0)
			{
				if(Integer.parseInt(parameters[0])<1 || Integer.parseInt(parameters[0])>16) {
					MOut.getForCommand(this).println("Out of range! (1 - 16)");
					return false;
				}
				return true;
			}
			else {
				MOut.getForCommand(this).println("Parameter error!");
				return false;
			}
		}
		catch(Exception e) {
			// A non-numeric slot and a missing parameter array are both reported as a parameter
			// error.
			MOut.getForCommand(this).println("Parameter error!");
			return false;
		}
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
		
		if(parameters.length==1) {
			byte [] ret = ipmiCMMOEMWebSettingCommand.getAlert((byte) ((Integer.parseInt(parameters[0])-1)), (byte)2);
			String r = new String(ret);
			
			MOut.getForCommand(this).println  ( r.length()==0?"N/A":r );
			
		} else {
			
			if(this.checkIfSystemLockdown()) {
				return;
			}

			byte [] text = parameters[1].getBytes();
			byte [] _data = new byte[ text.length+1 ];
			
			System.arraycopy(text, 0, _data, 0, text.length);
			ipmiCMMOEMWebSettingCommand.setAlert((byte)(Integer.parseInt(parameters[0])-1), (byte)5, _data);
			MOut.getForCommand(this).println("Done");
		}
		
		statusCode = 0;

	}

}
