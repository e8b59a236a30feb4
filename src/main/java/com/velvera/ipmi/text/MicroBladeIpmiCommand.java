package com.velvera.ipmi.text;

import com.velvera.ipmi.ATENFlash;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.NodeRemoteInfo;
import com.velvera.ipmi.microblade.NodeSensorInfo;

import java.io.File;

public class MicroBladeIpmiCommand extends Command {
	@Override
	public void execute() throws Exception {
		// Non-CMM targets stop here with status 153; validateForCMM has already printed the
		// reason.
		if (!validateForCMM()) {
			statusCode = 153;
			return;
		}

		// With no arguments the command only prints usage and ends with status 0.
		if ( (getParameters() == null) || (getParameters().length < 1) ) {
			MOut.G(this).println("[<blade index> [node index]] <BMCFilename> is required");
			MOut.G(this).println("");
			MOut.G(this).println("Ex: Update the ipmi of b1 node 3.");
			MOut.G(this).println("IPMI>microblade ipmi b1 3 C:\\MicroBlade_1.03.bin");
			MOut.G(this).println("Ex: Update the ipmi of all nodes of b12.");
			MOut.G(this).println("IPMI>microblade ipmi b12 C:\\MicroBlade_1.03.bin");
			MOut.G(this).println("Ex: Update the ipmi of all nodes.");
			MOut.G(this).println("IPMI>microblade ipmi C:\\MicroBlade_1.03.bin");
			MOut.G(this).println("");
			MOut.G(this).println("Please use \"task\" command to manage the IPMI update tasks.");
			statusCode = 0;
			return;
		}

		// The session is used only to look up blade and node data; once the controller is
		// non-null, each exit path below closes it before any flashing starts.
		IPMIMicroBladeOEMCommand cMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
		ISessionController controller = SessionControllerFactory
				.createSessionController(config, cMicroBladeOEMCommand);

		if (controller == null)
			return;

		BladeRemoteInfo[] allBlade = null;

		String blade = null;
		String node = null;
		String filename = null;
		int idx = 0;
		int sIdx = 0;
		// 0 means all nodes of the selected blades
		int nIdx = 0;

		// One argument means flash every node of every blade returned by getAllBladeRemoteInfo.
		if (getParameters().length == 1) {
			filename = getParameters()[idx++];
			allBlade = cMicroBladeOEMCommand.getAllBladeRemoteInfo(28);
		}
		else if (getParameters().length == 2) {
			blade = getParameters()[idx++];
			filename = getParameters()[idx++];
			
			// The index is narrowed to a byte, so a negative result from getBladeIndex stays
			// negative and is rejected with 0x93.
			sIdx = (byte) NodeSensorInfo.getBladeIndex(blade);
			if (sIdx < 0) {
				MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
				statusCode = 0x93;
				controller.closeSession();
				return;
			}

			allBlade = new BladeRemoteInfo[1];
			allBlade[0] = cMicroBladeOEMCommand.getBladeRemoteInfo((byte) sIdx);

			if (!allBlade[0].isPresent()) {
				MOut.G(this).println("Blade " + blade + " is not presented");
				statusCode = 0x97;
				controller.closeSession();
				return;
			}
		}
		else {
			// Three or more arguments are read as blade, node and file, and anything after the
			// third is ignored; a non-numeric node closes the session and rethrows the
			// NumberFormatException.
			blade = getParameters()[idx++];
			node = getParameters()[idx++];
			filename = getParameters()[idx++];
			try {
				nIdx = Integer.parseInt(node);
			} catch (NumberFormatException e) {
				controller.closeSession();
				throw e;
			}

			sIdx = (byte) NodeSensorInfo.getBladeIndex(blade);
			if (sIdx < 0) {
				MOut.G(this).println("The blade index must be A1-A14 or B1-B14");
				statusCode = 0x93;
				controller.closeSession();
				return;
			}

			if (nIdx < 1 || nIdx > 4) {
				MOut.G(this).println("The node index must be 1-4");
				statusCode = 0x93;
				controller.closeSession();
				return;
			}

			allBlade = new BladeRemoteInfo[1];
			allBlade[0] = cMicroBladeOEMCommand.getBladeRemoteInfo((byte) sIdx);

			if (!allBlade[0].isPresent() || nIdx < 1 || nIdx > 4) {
				MOut.G(this).println("Blade " + blade + " Node " + nIdx + " is not presented");
				statusCode = 0x97;
				controller.closeSession();
				return;
			}

		}

		// Everything needed later is already held in allBlade, so the session closes before the
		// file check and the queued updates.
		controller.closeSession();

		// Check file exist.
		if (new java.io.File(filename).isFile() == false) {
			MOut.G(this).println("File(" + filename + ") not found");
			return;
		}

		// Check firmware version is correct or not.
		ATENFlash flasher = new ATENFlash();
		flasher.setMOut(MOut.G(this));
		String version = null;
		// The file's firmware version is checked before any task is built; an exception prints its
		// message and ends without creating a task.
		MOut.G(this).print("Check firmware file...");
		try {
			version = flasher.checkFirmwareVersionMicroBladeNode(filename);
		} catch (Exception ex) {
			MOut.G(this).println(ex.getMessage());
			return;
		}
		MOut.G(this).println("Done (ver:" + version + ")");

		for (int x = 0; x < allBlade.length; x++) {
			BladeRemoteInfo blInfo = allBlade[x];
			// nIdx stays 0 unless a node was given, so this branch walks every node of each
			// selected blade up to its nodeCount.
			if (nIdx <= 0) {
				for (int i = 0; i < blInfo.nodeCount; i++) {
					NodeRemoteInfo nInfo = blInfo.getNodeRemoteInfo(i);
					// The parsed line carries the node BMC address, username and password, while
					// the echoed line leaves the credentials out.
					StringBuilder sb = new StringBuilder();
					sb.append("task run ");
					sb.append(nInfo.getBMCPIP());
					sb.append(" ");
					sb.append(nInfo.getDecryptedUsername());
					sb.append(" ");
					sb.append(nInfo.getDecryptedPassword());
					sb.append(" ipmi flasha ");
					sb.append(filename);
	
					String line = sb.toString();
					MOut.G(this).println("task run " + nInfo.getBMCPIP() + " ipmi flasha " + filename);
					// The line is split and parsed against the original parser's root, so it runs
					// as the same task run command a user could type.
					Command com = (Command) getOriginalParser().parse(
							getOriginalParser().argumentRoot,
							MicroBladeBiosCommand.getCommandArray(line));
	
					if (com == null) {
						statusCode = 0xB4;
						return;
					}
	
					// A command that cannot run in background mode ends everything with 0x9A,
					// skipping the remaining nodes.
					if (com.isSupportBackgroundModeForTaskRunCommand == false) {
						statusCode = 0x9A;
						return;
					}
					com.setConfig(config);
					com.setOriginalParser(getOriginalParser());
					com.execute();
				}
			}
			else {
				// Node numbers are 1-based on the command line: "b1 3 file" reads node index 2 of
				// blade b1.
				NodeRemoteInfo nInfo = blInfo.getNodeRemoteInfo(nIdx - 1);
				StringBuilder sb = new StringBuilder();
				sb.append("task run ");
				sb.append(nInfo.getBMCPIP());
				sb.append(" ");
				sb.append(nInfo.getDecryptedUsername());
				sb.append(" ");
				sb.append(nInfo.getDecryptedPassword());
				sb.append(" ipmi flasha ");
				sb.append(filename);
	
				String line = sb.toString();
				MOut.G(this).println("task run " + nInfo.getBMCPIP() + " ipmi flasha " + filename);
				Command com;
				com = (Command) getOriginalParser().parse(
						getOriginalParser().argumentRoot,
						MicroBladeBiosCommand.getCommandArray(line));
				if (com == null) {
					statusCode = 0xB4;
					return;
				}

				if (com.isSupportBackgroundModeForTaskRunCommand == false) {
					statusCode = 0x9A;
					return;
				}
				com.setConfig(config);
				com.setOriginalParser(getOriginalParser());
				com.execute();
				// allBlade holds a single blade in this case, so the loop ends after one task.
				break;
			}
		}
		statusCode = 0;
	}

	/**
	 * Reads the system GUID of the configured IP and accepts it only if one of the three
	 * MicroBlade CMM GUID checks matches; otherwise it prints a notice and returns false.
	 */
	public boolean validateForCMM() {
		byte[] currentGUID = IPMIMessagingCommand
				.getSystemGUIDByIP(config.getIp());
		if (!IPMIMessagingCommand.isMicroBladeCMMGUID(currentGUID)
				&& !IPMIMessagingCommand.isMicroBladeCMM64MBGUID(currentGUID)
				&& !IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(currentGUID)) {
			MOut.G(this).println("This command only supports MicroCMM devices.");
			return false;
		}
		return true;
	}
}
