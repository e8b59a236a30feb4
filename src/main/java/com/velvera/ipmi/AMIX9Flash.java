/*
 * Launches an external firmware flashing tool against a remote address with a user name, password,
 * image file and two optional switches. flash stores those values in fields, then picks one of
 * four ProcessBuilders by operating system and JNA's 64-bit check. The builders read those fields,
 * so calling one before flash feeds nulls, which become the text null. Windows builds one command
 * string run through cmd.exe start, with each value passed through quoteForCmd; Linux hands
 * separate arguments to xterm. The process is started and not waited on.
 */
package com.velvera.ipmi;

import com.sun.jna.Platform;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMIX9Flash {
	
	/**
	 * Slots are filled in order: address, user, password, image file, then the option text from
	 * getParameterString.
	 */
	public static String paraString=" -nw -ip %s -u %s -p %s %s %s ";
	
	public static String WINDOWS_32_FLASH_FOLDER = "/AMIX9Flsh/RWinFlsh/Win32";
	public static String WINDOWS_32_FLASH_TOOL = "RWin32Flsh.exe";
	
	public static String WINDOWS_64_FLASH_FOLDER = "/AMIX9Flsh/RWinFlsh/Win64";
	public static String WINDOWS_64_FLASH_TOOL = "RWin64Flsh.exe";
	
	public static String LINUX_32_FLASH_FOLDER = "/AMIX9Flsh/RLinFlsh/Linux_x86_32";
	public static String LINUX_32_FLASH_TOOL = "RLin32Flsh";
	
	public static String LINUX_64_FLASH_FOLDER = "/AMIX9Flsh/RLinFlsh/Linux_x86_64";
	public static String LINUX_64_FLASH_TOOL = "RLin64Flsh";
	
	private String filename;
	private String ip;
	private String username;
	private String password;
	private boolean isForceBoot;
	private boolean isPreserveConfig;

	public AMIX9Flash(){
		
		
	} 
	/**
	 * On any system other than Windows or Linux no builder is chosen and the call returns doing
	 * nothing; the started Process is not kept, so its exit code and output are never read, and a
	 * launch failure is only printed.
	 */
	public void flash(String filename,String ip,String username,String password,boolean isForceBoot,boolean isPreserveConfig){
		
		this.filename=filename;
		this.ip=ip;
		this.username=username;
		this.password=password;
		this.isForceBoot=isForceBoot;
		this.isPreserveConfig=isPreserveConfig;
		
		ProcessBuilder process=null;
		if(Platform.isWindows()){
			if(Platform.is64Bit())
				process=getWindows64Process();
			else 
				process=getWindows32Process();
		}else if(Platform.isLinux()){
			if(Platform.is64Bit())
				process=getLinux64Process();
			else 
				process=getLinux32Process();
		}
		
		if(process==null)
			return;
		
		try {			
			process.start();
		} catch (IOException ex) {
			ex.printStackTrace();
			System.out.println(" Failed");
		}
	}	
	
	private String getParameterString(){
		
		String parameter="";
		
		// Each option brings its own surrounding spaces, so with neither set the last format slot
		// is empty.
		if(isForceBoot)
			parameter=parameter+" -force-boot ";
		
		if(isPreserveConfig)
			parameter=parameter+" -preserve-config ";
		
		return String.format(AMIX9Flash.paraString, quoteForCmd(this.ip),quoteForCmd(this.username),quoteForCmd(this.password),quoteForCmd(this.filename),parameter);
	}
	
	/**
	 * Wraps a value in caret-prefixed quotes and puts a caret before each of ^&|<>()%!, caret
	 * being the cmd.exe escape character. Backslashes are copied as they come; before a quote mark
	 * a run of n backslashes gets n + 1 more, and a run at the very end is doubled before the
	 * closing quote. So a"b becomes ^"a\^"b^", c:\dir\ becomes ^"c:\dir\\^", and 50% becomes
	 * ^"50^%^". A null value becomes the text null.
	 */
	private static String quoteForCmd(String value){
		String arg=String.valueOf(value);
		StringBuilder sb=new StringBuilder("^\"");
		int backslashes=0;
		for(int i=0;i<arg.length();i++){
			char c=arg.charAt(i);
			if(c=='\\'){
				backslashes++;
				sb.append(c);
				continue;
			}
			if(c=='"'){
				for(int k=0;k<=backslashes;k++)
					sb.append('\\');
				sb.append("^\"");
			}else if("^&|<>()%!".indexOf(c)>=0){
				sb.append('^').append(c);
			}else{
				sb.append(c);
			}
			backslashes=0;
		}
		for(int k=0;k<backslashes;k++)
			sb.append('\\');
		sb.append("^\"");
		return sb.toString();
	}
	
	/**
	 * Each value is its own list element, so no quoting is applied; the tool is named with ./ so
	 * it is looked up in the working directory the caller sets.
	 */
	private List<String> getLinuxCommand(String tool){
		List<String> command=new ArrayList<String>();
		command.add("xterm");
		command.add("-e");
		command.add("./"+tool);
		command.add("-nw");
		command.add("-ip");
		command.add(String.valueOf(this.ip));
		command.add("-u");
		command.add(String.valueOf(this.username));
		command.add("-p");
		command.add(String.valueOf(this.password));
		command.add(String.valueOf(this.filename));
		
		if(isForceBoot)
			command.add("-force-boot");
		
		if(isPreserveConfig)
			command.add("-preserve-config");
		
		return command;
	}
		

	public ProcessBuilder getWindows32Process() {
		
		String para=getParameterString();
		
		String exec=AMIX9Flash.WINDOWS_32_FLASH_TOOL+para;
		
		// start opens the tool in a separate console window, with the working directory set just
		// below to the JVM's user.dir plus the 32-bit folder.
		ProcessBuilder process = new ProcessBuilder("cmd.exe", "/c", "start "+exec);
		process.directory(new File(System.getProperty("user.dir")+AMIX9Flash.WINDOWS_32_FLASH_FOLDER));
		
		return process;
	}
	public ProcessBuilder getWindows64Process() {
		String para=getParameterString();
		
		String exec=AMIX9Flash.WINDOWS_64_FLASH_TOOL+para;
		
		ProcessBuilder process = new ProcessBuilder("cmd.exe", "/c", "start "+exec);
		process.directory(new File(System.getProperty("user.dir")+AMIX9Flash.WINDOWS_64_FLASH_FOLDER));
		
		return process;
	}
	public ProcessBuilder getLinux32Process() {
		// The tool files must sit in this folder under the directory the JVM was started from.
		ProcessBuilder process = new ProcessBuilder(getLinuxCommand(AMIX9Flash.LINUX_32_FLASH_TOOL));
		process.directory(new File(System.getProperty("user.dir")+AMIX9Flash.LINUX_32_FLASH_FOLDER));
		
		return process;
	}
	public ProcessBuilder getLinux64Process() {
		ProcessBuilder process = new ProcessBuilder(getLinuxCommand(AMIX9Flash.LINUX_64_FLASH_TOOL));
		process.directory(new File(System.getProperty("user.dir")+AMIX9Flash.LINUX_64_FLASH_FOLDER));
		
		return process;
	}
	
	/**
	 * Hand-run sample that flashes one fixed image with both options on.
	 */
	public static void main(String[] args){
		AMIX9Flash flash=new AMIX9Flash();
		
		flash.flash("c:\\X9_0.10.49.ima","203.0.113.104",StunnelUtility.testADMIN(),StunnelUtility.testADMIN(),true,true);
	}
	
}
