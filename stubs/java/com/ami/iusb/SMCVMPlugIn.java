/*
 * Stand-in for the vendor SDK's virtual-media shell command (com.ami.iusb), which no package
 * registry serves: the `vmw` command that the Parser creates. It mounts an image file through the
 * SMCVMManager/IUSBRedirSession stand-ins (which keep the mount state only; no device protocol is
 * spoken) and reports that state.
 */
package com.ami.iusb;

import com.velvera.ipmi.text.Command;
import com.velvera.ipmi.text.MOut;

public class SMCVMPlugIn extends Command {

	public SMCVMPlugIn() {
		isSupportBackgroundModeForTaskRunCommand = false;
	}

	@Override
	public String[] getSubCommandsForTabCompletion() {
		return new String[] { "iso", "stop", "status" };
	}

	@Override
	public void execute() throws Exception {
		if (parameters == null || parameters.length == 0
				|| ("iso".equalsIgnoreCase(parameters[0]) && parameters.length < 2)) {
			printUsage();
			statusCode = STATUS_EXECUTE_PARAMETER_VALIDATE_FAILED;
			return;
		}
		SMCVMManager manager = SMCVMManager.getInstance();
		IUSBRedirSession session = manager.createIUSBRedirSession(config.getIp());
		if ("status".equalsIgnoreCase(parameters[0])) {
			String iso = session.getISOFilename();
			MOut.G(this).println(iso == null ? "Device: None" : "Device: " + iso);
			statusCode = STATUS_DONE;
		} else if ("stop".equalsIgnoreCase(parameters[0])) {
			session.StopISORedir();
			MOut.G(this).println("Stopped");
			statusCode = STATUS_DONE;
		} else if ("iso".equalsIgnoreCase(parameters[0])) {
			String token = manager.helpGetKVMSessionToken(config.getIp(), config.getUserName(), config.getPassword());
			if (token == null) {
				MOut.G(this).println("Login failed");
				statusCode = STATUS_LOGIN_FAILED;
				return;
			}
			try {
				session.simpleStartISORedir(config.getIp(), token, parameters[1]);
				MOut.G(this).println("Mounted " + session.getISOFilename());
				statusCode = STATUS_DONE;
			} catch (java.io.IOException e) {
				MOut.G(this).println(e.getMessage());
				statusCode = STATUS_EXECUTE_FAILED;
			}
		} else {
			printUsage();
			statusCode = STATUS_EXECUTE_PARAMETER_VALIDATE_FAILED;
		}
	}

	private void printUsage() {
		MOut.G(this).println("Available commands:");
		MOut.G(this).println("iso <filename>   Mount ISO file");
		MOut.G(this).println("stop             Stop virtual media");
		MOut.G(this).println("status           Show status");
	}
}
