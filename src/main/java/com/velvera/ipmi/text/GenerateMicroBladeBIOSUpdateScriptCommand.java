/*
 * Appends a BIOS update script to a file, with one task line for each node of every blade. Blade
 * and node data come from the shared MicroBladeInfoManager, loaded with this session's IP and
 * credentials. Each line runs "bios update" with the BIOS filename on one node's address, using
 * the same username and password. Exactly two parameters are required: the BIOS file and the
 * script file.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.MicroBladeInfoManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class GenerateMicroBladeBIOSUpdateScriptCommand extends Command
{

	@Override
	public void execute() throws Exception
	{
		if(parameters != null && parameters.length == 2)
		{
			// The shared instance is pointed at this session's IP and credentials before getData,
			// so these setters must run first.
			MicroBladeInfoManager microBladeInfoManager = MicroBladeInfoManager.getInstance();
			String username = config.getUserName();
			String password = config.getPassword();
			microBladeInfoManager.setIp(config.getIp());
			microBladeInfoManager.setUsername(username);
			microBladeInfoManager.setPassword(password);
			microBladeInfoManager.getData();
			BladeRemoteInfo[] bladeRemoteInfos = microBladeInfoManager.bladeRemoteInfos;
			// The second FileWriter argument opens the file for appending, so running the command
			// again adds lines after the existing script.
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(parameters[1]), true));
			bw.write("# blade 1...n");
			bw.newLine();
			for(int i = 0; i < bladeRemoteInfos.length; i++)
			{
				BladeRemoteInfo remoteInfo = bladeRemoteInfos[i];
				// Each blade contributes nodeCount lines, so a blade whose nodeCount is 0 adds
				// none.
				for(int j = 0; j < remoteInfo.nodeCount; j++)
				{
					// task run <IP> <username> <password> command arg1 arg2
					StringBuffer sb = new StringBuffer();
					sb.append("task run ");
					sb.append(remoteInfo.getNodeRemoteInfo(j).getBMCPIP()).append(' ');
					sb.append(username).append(' ');
					sb.append(password).append(' ');
					sb.append("bios update ").append(parameters[0]);
					bw.write(sb.toString());
					bw.newLine();
				}
			}
			bw.close();
			statusCode = 0;
		}
		else
		{
			// The wrong-argument path prints usage only and leaves statusCode unchanged.
			MOut.getForCommand(this).println("Usage: genMicroBladeBIOSUpdateScript <BIOSFilename> <scriptFilename>");
		}
	}
}
