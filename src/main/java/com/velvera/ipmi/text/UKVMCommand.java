/*
 * Picks a remote-console launcher for the configured host and runs it as a nested text command.
 * runCommand checks an optional first parameter, then fetches the system GUID for the configured
 * IP and tests it against a chain of GUID checks in order. Each matching launcher branch fills
 * subArgs with a short argument path and calls runKVM. runKVM parses that path with a fresh
 * Parser, hands over config, executes the parsed command and copies its status code. The fields
 * subArgs and command carry state from the selector methods into runKVM.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

public class UKVMCommand extends SuperBladeCommand {

	String[] subArgs;
	Command command;
	Parser parser;


	public UKVMCommand(){
		isSupportBackgroundModeForTaskRunCommand = false ;
	}

	@Override
	public void runCommand() throws Exception {

		if ( parameters != null && parameters.length>0 ) {
			// Only parameters[0] is examined, so any later parameters are ignored; "-html5"
			// bypasses the GUID lookup entirely.
			if ( "-html5".equalsIgnoreCase( parameters[0].trim())) {
				runHTML5KVM() ;

				return ;
			}
			else if ( "-skipElevate".equalsIgnoreCase( parameters[0].trim()) ) {
				// Continue with the GUID-based KVM selection
			} else {
				// Any first parameter other than the two recognised flags ends with status 147,
				// before any network lookup is made.
				MOut.getForCommand(this).println( "Invalid parameter " + parameters[0] +"\nUsage: ukvm [-html5]" );
				statusCode = 147 ;
				return ;
			}
		}

		// check system GUID
		byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP( config.getIp() );
		// A null GUID ends with 149, the same code the unsupported-type branches use.
		if ( systemGUID == null ) {
			MOut.getForCommand(this).println( "Unknown KVM type");
			statusCode = 149 ;
			return ;
		}

		// System has AMI system GUID
		if (IPMIMessagingCommand.isAMIAddOnGUID(systemGUID) ) {
			// The first test that matches wins, so a GUID satisfying several of these checks takes
			// the earliest branch.
			runAMIKVM();
		} else if ( IPMIMessagingCommand.isAMIGUID( systemGUID ) ) {
			runAMIKVM();
		} else if ( IPMIMessagingCommand.isAMIOnBoardGUID(systemGUID ) ) {
			runAMIKVM();
		} else if ( IPMIMessagingCommand.isAMISIMBLGUID(systemGUID ) ) {
		runAMIKVM();
		} else if ( IPMIMessagingCommand.isAMIX9GUID(systemGUID) ) {
			runAMIX9KVM() ;
		} else if ( IPMIMessagingCommand.isATENGUID( systemGUID )){
			runATENKVM();
		} else if ( IPMIMessagingCommand.isCMMGUID(systemGUID ) ) {
			runPepperconKVM();
		} else if ( IPMIMessagingCommand.isNormalBladeCMMGUID(systemGUID) ) {
			runPepperconKVM();
		} else if ( IPMIMessagingCommand.isOfficeBladeCMMGUID(systemGUID) ) {
			runPepperconKVM();
		} else if ( IPMIMessagingCommand.isOSAGUID(systemGUID) ) {
			MOut.getForCommand(this).println( "Unsupported KVM type");
			statusCode = 149 ;
			return ;
		} else if ( IPMIMessagingCommand.isPepperconGUID(systemGUID) ) {
			runPepperconKVM() ;
		} else if ( IPMIMessagingCommand.isPepperconNoneKVMGUID(systemGUID) ) {
			MOut.getForCommand(this).println( "Unsupported KVM type");
			statusCode = 149 ;
			return ;
		} else if ( IPMIMessagingCommand.isSIMBL(systemGUID) ) {
			runPepperconKVM();
		} else if ( IPMIMessagingCommand.isTwinBladeCMMGUID(systemGUID) ) {
			runPepperconKVM();
		} else if ( IPMIMessagingCommand.isAMIX9GUID(systemGUID) ) {
			runAMIX9KVM() ;
		} else if ( IPMIMessagingCommand.isAMIAspeedGUID(systemGUID) ) {
			runAMIX9KVM() ;
		} else if ( IPMIMessagingCommand.isMicroBladeNodeGUID(systemGUID)) {
		    runATENKVM();
		} else if ( IPMIMessagingCommand.isATENSuperBladeGUID( systemGUID )){
            runATENKVM();
		} else if ( IPMIMessagingCommand.isMicroBladeCMMGUID( systemGUID ) ) {
			runMicroBladeKVM() ;
		} else if ( IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID) ){
			runMicroBladeKVM() ;
		} else if ( IPMIMessagingCommand.isMicroBladeCMMAST2600GUID( systemGUID ) ){
			runMicroBladeKVM() ;
		} else if ( IPMIMessagingCommand.isHGIMEZZGUID( systemGUID) ) {
			MOut.getForCommand(this).println( "Unsupported KVM type");
			statusCode = 149 ;
			return ;
		}
		else {
            // A GUID that matches none of the tests falls back to the ATEN launcher instead of
            // reporting an error.
            runATENKVM();
		}

	}

	private void runHTML5KVM() {
		// For example, "-html5" yields the two-part path redfish, kvm, while the vendor branches
		// mostly use a single word.
		subArgs = new String[2] ;
		subArgs[0] = "redfish" ;
		subArgs[1] = "kvm" ;

		runKVM() ;
	}

	public void runPepperconKVM() {
		subArgs = new String[1] ;
		subArgs[0] = "kvm" ;

		runKVM() ;
	}

	public void runAMIKVM() {
		subArgs = new String[1] ;
		subArgs[0] = "kvmw" ;

		runKVM() ;
	}

	public void runAMIX9KVM() {
		subArgs = new String[1] ;
		subArgs[0] = "kvmwx9" ;

		runKVM() ;
	}

	public void runATENKVM() {
		subArgs = new String[1] ;
		subArgs[0] = "kvmwa" ;

		runKVM() ;
	}

	public void runMicroBladeKVM() {
		subArgs = new String[2] ;
		subArgs[0] = "microblade" ;
		subArgs[1] = "kvm" ;

		runKVM() ;
	}

	public void runKVM() {
		// Init parser
		parser = new Parser() ;

		try {
			// A CommandIncompleteException is swallowed, leaving command unassigned here, so it
			// keeps its earlier value, which is null on a first run.
			command = parser.parse(parser.argumentRoot, subArgs);
		} catch( CommandIncompleteException ex ) { }

		if ( command == null ) {
			MOut.getForCommand(this).println( "run KVM parser failed.");
			statusCode = 149 ;
			return ;
		}

		command.setConfig( config ) ;

		try {
			// An exception from execute is only printed and not rethrown, so statusCode is still
			// read from the command below.
			command.execute() ;
		} catch (Exception e ) {
			e.printStackTrace();
		}

		statusCode = command.getStatusCode() ;

		return ;
	}
}
