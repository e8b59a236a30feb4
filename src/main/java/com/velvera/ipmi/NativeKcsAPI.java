/*
 * Gives Java code access to a native IPMI library through JNA and prepares the Linux IPMI kernel
 * driver. The Wraper interface binds the two native functions, and the library loads when INSTANCE
 * is first touched. loadIPMIDriver loads the kernel modules with modprobe and checks for the
 * device node. main shows the call order: initIPMIInterface first, then executeCommand calls that
 * fill a caller-supplied response buffer.
 */
package com.velvera.ipmi;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.ptr.IntByReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class NativeKcsAPI 
{
	public static interface Wraper extends Library
	{
		/**
		 * The library name is chosen by operating system and pointer width. Loading happens during
		 * interface initialization, so a missing library fails on first access to INSTANCE.
		 */
		Wraper INSTANCE = (Wraper)Native.loadLibrary( Platform.isWindows() ? 
				( Platform.is64Bit() ? "" : "") : (Platform.is64Bit() ? "" : ""), Wraper.class);

		int initIPMIInterface();
		
		/**
		 * rspsize is passed by reference so the native side can set it, and rsp_data and workBuf
		 * are caller-owned buffers.
		 */
		int executeCommand( int netfn, int command, int lun, byte[] req_data, IntByReference rspsize, byte[] rsp_data, byte[] workBuf);
	}
	
	public static final int REQUEST_DATA_SIZE = 256;
	public static final int RESPONSE_DATA_SIZE = 1024;
	
	/**
	 * Only Linux needs action; Windows and any other platform report success without loading
	 * anything.
	 */
	public static boolean loadIPMIDriver() throws Exception{
		if ( Platform.isWindows() ) {
			return true;
		}
		else if ( Platform.isLinux() ) {
			return loadLinuxIpmiDriver();
		}
		
		return true;
	}
	
	/**
	 * Returns true if any of the checked device paths exists, including /dev/ipmidev/0.
	 */
	public static boolean isLinuxIpmiDriverLoaded(){	
		return new File("").exists() || new File("").exists() || new File("/dev/ipmidev/0").exists();	
	}
	
	/**
	 * Loads ipmi_si before ipmi_devintf, then waits 500 ms for the device node to appear before
	 * checking again; an interrupt cuts the wait short and is ignored. The result comes from that
	 * final check, not from the modprobe runs.
	 */
	public static boolean loadLinuxIpmiDriver() throws Exception{
		if ( isLinuxIpmiDriverLoaded() )
			return true;
		
		cmd1(  );
		cmd2(  );
        try {
			Thread.sleep( 500 );
		} catch (InterruptedException e1) {}
		return isLinuxIpmiDriverLoaded();
	}
	
	public static void test() {
		Process pcs;
		try {
			// Runs both modprobe calls in one command line and echoes the output; I/O errors are
			// swallowed.
			pcs = Runtime.getRuntime().exec("/bin/sh -c \"modprobe ipmi_si | modprobe ipmi_devintf\"");
			BufferedReader input = new BufferedReader(new InputStreamReader(pcs.getInputStream()));
			String line;
			while ((line = input.readLine()) != null)
				System.out.println(line);
			input.close();
		} 
		catch (IOException e) {
			
		}
	}
	
	/**
	 * Runs modprobe ipmi_si through /bin/sh and echoes its standard output. Reading to end of
	 * stream makes the call wait until the process closes its output. Failures to start or read
	 * print a stack trace and do not stop the caller.
	 */
	public static void cmd1(  ){
 
		try {
			String[] command = {"/bin/sh", "", "modprobe ipmi_si"};
			InputStream stdout = new ProcessBuilder(command).start().getInputStream();
	        InputStreamReader isr = new InputStreamReader(stdout);
	        BufferedReader br = new BufferedReader(isr);
	        System.out.printf("Output of running %s is:",Arrays.toString(command));
	        String line;
	        while ((line = br.readLine()) != null) {
	            System.out.println(line);
	        }

	        /* Close the streams.*/
	        br.close();
	        isr.close();
	        stdout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as cmd1 but for ipmi_devintf, which loadLinuxIpmiDriver runs second.
	 */
	public static void cmd2(  ){
		 
		try {
			String[] command = {"/bin/sh", "", "modprobe ipmi_devintf"};
			InputStream stdout = new ProcessBuilder(command).start().getInputStream();
	        InputStreamReader isr = new InputStreamReader(stdout);
	        BufferedReader br = new BufferedReader(isr);
	        System.out.printf("Output of running %s is:",Arrays.toString(command));
	        String line;
	        while ((line = br.readLine()) != null) {
	            System.out.println(line);
	        }

	        /* Close the streams.*/
	        br.close();
	        isr.close();
	        stdout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void main( String[] args ){

		// The 1024-byte response and work buffers match RESPONSE_DATA_SIZE. rspData is reused by
		// both commands, so the second call overwrites the first result, which has already been
		// turned into ipStr by then.
		byte[] reqData = new byte[] {};
		byte[] rspData = new byte[1024];
		byte[] workBuf = new byte[1024]; 
		IntByReference rspSize = new IntByReference();
		
		
		NativeKcsAPI.Wraper.INSTANCE.initIPMIInterface();
		
		//read BMC IP
		NativeKcsAPI.Wraper.INSTANCE.executeCommand(0xC, 2, 4, reqData, rspSize, rspData, workBuf );
		// Byte 0 of the response is skipped and bytes 1..4 form the dotted address. The &0xFF
		// turns each signed byte into 0..255, so (byte)0xC0 prints 192 instead of -64.
		String ipStr = "" + (rspData[1]&0xFF) + "." + (rspData[2]&0xFF) + "." + (rspData[3]&0xFF) + "." + (rspData[4]&0xFF);
		
		//read GUID
		NativeKcsAPI.Wraper.INSTANCE.executeCommand(0x06, 0x37, 0 , new byte[]{}, rspSize, rspData, workBuf );
		// Bytes 1..15 of the response are joined with spaces in decimal, and rspSize is not
		// consulted.
		String guidStr = (rspData[1]&0xFF) + " " + (rspData[2]&0xFF) + " " + (rspData[3]&0xFF) + " " + (rspData[4]&0xFF) + " " + 
				(rspData[5]&0xFF) + " " + (rspData[6]&0xFF) + " " + (rspData[7]&0xFF) + " " + (rspData[8]&0xFF) + " " + 
				(rspData[9]&0xFF) + " " + (rspData[10]&0xFF) + " " + (rspData[11]&0xFF) + " " + (rspData[12]&0xFF) + " " + 
				(rspData[13]&0xFF) + " " + (rspData[14]&0xFF) + " " + (rspData[15]&0xFF);
		
		System.out.println( ipStr );
		System.out.println( "GUID = " + guidStr );

		
	}
}
