/*
 * Prints the alert settings stored on the device for one of 16 alert slots, or for all of them.
 * preValidate rejects a first argument outside 1 to 16. runCommand then checks device support and
 * the product key before it reads anything. Each slot is read with four getAlert calls on the same
 * selector. Item 0 gives a severity byte and an optional four-byte IPv4 address, and items 1 to 3
 * give the destination, subject and message text. With no arguments every slot is printed between
 * dashed separators; with an argument only that slot is printed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMAlertListCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public boolean preValidate() {
		// The first parameter, when given, is range-checked here.
		if( this.parameters!=null && parameters.length>=1 ) {
			int slot;
			try {
				slot = Integer.parseInt(parameters[0]);
			} catch (NumberFormatException e) {
				// A non-numeric argument becomes 0 so that it fails the range check below with the
				// same message, e.g. "abc" gives 0, and "17" is above 16; both return false.
				slot = 0;
			}
			if( slot<1 || slot>16 ) {
				MOut.getForCommand(this).println("Parameter error!");
				return false;
			}
		}
		return true;
	}
	
	
	@Override
	public void runCommand() throws Exception {
		
		// Both conditions must hold: the device must support this configuration set and pass
		// isBeforeX12. Otherwise status 153 is set and nothing is read.
		if( isX10CFGSupported() ==false || isBeforeX12() ==false ) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		if(this.checkIfSWProductKeyNotActivated()) {
			return;
		}

		IPMIOEMWebSettingCommand ipmiCMMOEMWebSettingCommand = new IPMIOEMWebSettingCommand( ipmiCMMOEMCommand.getIPMIInterface());
		
		if( this.parameters==null) {
			
			MOut.getForCommand(this).println("--------------------------------------------------------------------------------");

			// Selectors run from 0 to 15 while the printed index is i+1, so selector 0 appears as
			// slot 1.
			for(int i=0;i<16;i++) {
				
				final byte seletor = (byte)i;
				byte [] output = ipmiCMMOEMWebSettingCommand.getAlert(seletor, (byte)0);
				
				byte levelFlag = output[0];
				String Event_Address ="";
				// Bytes 1 to 4 are read as unsigned octets, e.g. 0xC0 0xA8 0x01 0x0A prints as
				// 192.168.1.10. A one-byte reply leaves the address empty, so N/A is printed for
				// it.
				if( output.length > 1) {
					Event_Address = String.format("%s.%s.%s.%s",
							Integer.valueOf( (output[1]&0xFF)),
							Integer.valueOf( (output[2]&0xFF)),
							Integer.valueOf( (output[3]&0xFF)),
							Integer.valueOf( (output[4]&0xFF))
							);
				}
				
				// Text items are decoded with the platform default charset, and an empty reply
				// prints N/A.
				String destinationAddress = new String( ipmiCMMOEMWebSettingCommand.getAlert(seletor, (byte)1) );
				String subject = new String( ipmiCMMOEMWebSettingCommand.getAlert(seletor, (byte)2) );
				String message = new String( ipmiCMMOEMWebSettingCommand.getAlert(seletor, (byte)3) );
				
				MOut.getForCommand(this).println( String.format("%2d. Event Severity      : %s", Integer.valueOf( (i+1)) , levelString(levelFlag)) );
				MOut.getForCommand(this).println( "    Destination Address : " + (Event_Address.length()==0?"N/A":Event_Address) +" & " + (destinationAddress.length()==0?"N/A":destinationAddress) );
				MOut.getForCommand(this).println( "    Subject             : " + (subject.length()==0?"N/A":subject) );
				MOut.getForCommand(this).println( "    Message             : " + (message.length()==0?"N/A":message) );
				MOut.getForCommand(this).println("--------------------------------------------------------------------------------");

			}
			
		}else {

			// The 1-based slot is turned into a 0-based selector, e.g. argument 5 reads selector
			// 4, while the printed index stays the argument itself.
			final byte seletor = (byte) ( (Integer.parseInt(parameters[0])-1) );

			byte [] output = ipmiCMMOEMWebSettingCommand.getAlert(seletor, (byte)0);

			byte levelFlag = output[0];
			
			String Event_Address ="";
			if( output.length > 1) {
				Event_Address = String.format("%s.%s.%s.%s",
						Integer.valueOf( (output[1]&0xFF)),
						Integer.valueOf( (output[2]&0xFF)),
						Integer.valueOf( (output[3]&0xFF)),
						Integer.valueOf( (output[4]&0xFF))
						);
			}

			String destinationAddress = new String( ipmiCMMOEMWebSettingCommand.getAlert(seletor, (byte)1) );
			String subject = new String( ipmiCMMOEMWebSettingCommand.getAlert(seletor, (byte)2) );
			String message = new String( ipmiCMMOEMWebSettingCommand.getAlert(seletor, (byte)3) );

			MOut.getForCommand(this).println( String.format("%2d. Event Severity      : %s", Integer.valueOf( (Integer.parseInt(parameters[0])) ), levelString(levelFlag) ) );
			MOut.getForCommand(this).println( "    Destination Address : " + (Event_Address.length()==0?"N/A":Event_Address) +" & " + (destinationAddress.length()==0?"N/A":destinationAddress) );
			MOut.getForCommand(this).println( "    Subject             : " + (subject.length()==0?"N/A":subject) );
			MOut.getForCommand(this).println( "    Message             : " + (message.length()==0?"N/A":message) );
			
		}

		statusCode = 0;

	}
	
	/**
	 * Maps the severity byte to a label; only the five listed values have names, and any other
	 * byte value prints N/A.
	 */
	private String levelString( byte levelFlag ) {
		
		switch( levelFlag) {
		case 0x0:	return "Disable All";
		case 0x2:	return "Information and Above";
		case 0x8:	return "Warning and Above";
		case 0x10:	return "Critical and Above";
		case 0x20:	return "Non-recoverable and Above";
		default:	return "N/A";
		}
		
	}

}
