/*
 * Sets up a local stunnel TLS client that forwards a local port to a BMC's remote ports, and
 * launches or reloads stunnel for the current OS. configAndStartStunnel picks a bind address and a
 * free random port, asks StunnelFacotry for an OS- and CA-mode-specific BaseStunnel, then runs
 * either the multi-instance flow (prepare files, append hosts, start a new process) or the
 * single-instance flow (shared folder guarded by an exclusive lock on lockKey.txt, prune host
 * sections of clients no longer running, append new ones, reload). Both flows copy certificates,
 * keys and native binaries from a BMCSecurity folder beside the jar into a mode folder under
 * java.io.tmpdir and append [HOST_...] sections to stunnel.conf there. The public static
 * isSingleStunnelInstance flag, which getInstance can only clear, picks the flow and the mode 3
 * CAfile name. Other helpers probe ports, scan process lists, stop stunnel and run
 * iKVM_precheck.jar to test the tunnel.
 */
package com.velvera.ipmi.stunnel;

import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.kvm.authentication.KVMUser;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.SuperBladeTool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static state; the object returned by getInstance has no fields of its own, so every
 * method can also be called statically.
 */
public class StunnelUtility {
	
	public static final String VM = "VirtualMedia";
	public static final String KVM = "iKVM";
	public static final String KO = "ko";
	public static final String SC = "sc";
	public static final String UN = "Unknow";
	/**
	 * When true, long-running steps print a dot to standard output as a progress indicator.
	 */
	public static boolean showProgress = false;
	/**
	 * True selects the single shared stunnel flow, false one stunnel per connection; it also
	 * decides whether the mode 3 CAfile name written to stunnel.conf carries the BMC IP prefix. A
	 * static boolean starts as false.
	 */
	public static boolean isSingleStunnelInstance;
	/**
	 * These four jar names are searched for in process listings to find running viewer clients
	 * whose command line carries a tunnel port.
	 */
	private static final String KVMJAR= "iKVM.jar";
	private static final String SCJAR= "sc.jar";
	private static final String KOJAR= "ko.jar";
	private static final String KVMSSLJAR= "iKVM_ssl.jar";
	private static StunnelUtility instance;
	/**
	 * With this false, the board's answer decides the stunnel version, certificate files are
	 * written and host sections are appended; the true branches are never reached in this build.
	 */
	private static final boolean buildForCMM = false;
	/**
	 * Lazily creates the shared instance under the class lock. It reads CMServerP.properties from
	 * the working directory, stores multidvo=true through ConfigAccessor when the key is absent,
	 * and clears isSingleStunnelInstance when the value is "true"; any other value leaves the flag
	 * as it was, so this method never turns the single-instance flow on.
	 */
	public static synchronized StunnelUtility getInstance() {
		if (instance == null) {
			String confFolder = ".";
			String fileName = "CMServerP.properties";
			String multidvo = "multidvo";
			
			ConfigAccessor MultiDVO = new ConfigAccessor(confFolder, fileName);

			if (MultiDVO.getProperty(multidvo) == null) {
				MultiDVO.setProperty(multidvo, "true");
			}
			if ("true".equals(MultiDVO.getProperty(multidvo))) {
				isSingleStunnelInstance = false;
			}
			instance = new StunnelUtility();
		}
		return instance;
	}

	/**
	 * Fills stunnelParameters with the bind IP, folder and accept port, writes stunnel.conf and
	 * starts stunnel, then returns the same object. mode goes to StunnelFacotry and also, as the
	 * CA mode, to the config writer and the host pruner. When no free port is found the method
	 * returns early with 49999 recorded and nothing started.
	 */
	public static StunnelParameters configAndStartStunnel(StunnelParameters stunnelParameters, IPMIInterface mIPMIInterface, int mode) throws Exception{
		BaseStunnel sunnlMode;
		String localIP = "127.0.0.1";
		
		String OSsetting = checkOS();
		boolean isIPV6 = false;
		boolean proxy_on = false;
		// Any failure leaves isIPV6 false, so the IPv4 loopback is used; isIPv6 already catches
		// its own parse errors and returns false.
		try {
			isIPV6 = isIPv6(stunnelParameters.getBMCIP());
		} catch (Exception e) {
		}
		
		if (isIPV6)  localIP = "::1";
		else  localIP = "127.0.0.1";
			
		// On Windows the loopback chosen above is kept; on other systems a proxy_ip from
		// stunnel.properties or a detected address may replace it.
		if (OSsetting.indexOf("Windows") == -1) {	
			String stunnel_proxy_ip = null ;
		
			// The do/while(false) block lets break jump to the fallback when proxy_ip is absent or
			// does not resolve to an IPv4 or IPv6 address; only a usable value sets proxy_on.
			do{
				ConfigAccessor stunnelConfig = new ConfigAccessor(".", "stunnel.properties");
				
				
				if(stunnelConfig.getProperty("proxy_ip") == null){
					break;
				}
				
				stunnel_proxy_ip = stunnelConfig.getProperty("proxy_ip");
				
				int type = isaIP(stunnel_proxy_ip);
				if(type == -1){
					MOut.G().println("The proxy_ip in stunnel.properties is not a valid IP, tool will use default method setup Stunnel.");
					break;
				}
				
				proxy_on = true;
				localIP = stunnel_proxy_ip; 
			}while(false);
			
			// Without a proxy, a release line containing "ubuntu" keeps the loopback; other
			// distributions bind IPv4 tunnels to the first non-loopback IPv4 address found. When
			// there is none, getFirstNonLoopbackAddress returns null, the getHostAddress call
			// throws inside this try, and the catch restores 127.0.0.1.
			if(!proxy_on ){
				try {
					
					String getLinuxRelease = getEtcRelease();
					if (getLinuxRelease != null
							&& getLinuxRelease.toLowerCase().contains("ubuntu")) {
						if (isIPV6) {
							localIP = "::1";
						} else {
							localIP = "127.0.0.1";
						}
					} else {

						if (isIPV6) {
							localIP = "::1";
						} else {
							localIP = getFirstNonLoopbackAddress(!isIPV6,
									isIPV6).getHostAddress();
						}

					}

					if (localIP == null) {
						if (isIPV6) {
							localIP = "::1";
						} else {
							localIP = "127.0.0.1";
						}
					}
				} catch (Exception e) {
					if (isIPV6) {
						localIP = "::1";
					} else {
						localIP = "127.0.0.1";
					}
					if (localIP == null) {

						if (isIPV6) {
							localIP = "::1";
						} else {
							localIP = "127.0.0.1";
						}
					}
				
				}
		
				if (isIPV6 && localIP.contains("%")) {
					localIP = localIP.substring(0, localIP.indexOf("%"));
				}
			}	
		}
		// The progress dots here and below only show activity; they do not track real percentages.
		if (showProgress)
			System.out.print(".");

		stunnelParameters.setStunnelIP(localIP);
		if (showProgress)
			System.out.print(".");

		
		// The factory result fixes the native binary names, the CA source files and the folder,
		// relative to the temp directory, used by every later step.
		sunnlMode = StunnelFacotry.createStunnel(OSsetting, mode);
		CAModeInterface ca = sunnlMode.getCaInterface();
		// File names are appended to this path without a separator, so the folder name from
		// getStunnelDir has to end with one.
		String stunnelDirPath = getTmpDir() + ca.getStunnelDir()+"";
		
		// Only the relative folder name is stored; the flows and stopStunnel prepend getTmpDir
		// themselves.
		stunnelParameters.setStunnelFolder(sunnlMode.getCaInterface().getStunnelDir());
		
		
		// getRandomConnectPort returns 49999 as its no-port-found marker; the port is recorded
		// first and only then compared with that marker.
		int randomPort = getRandomConnectPort();
		stunnelParameters.setSturnnlPort(""+randomPort);
		String stunnlPort =  ""+randomPort;
		if ("49999".equals(stunnlPort)){
			MOut.G().println("Can not find an unused port for stunnel");
			return stunnelParameters;
		}
		
		// The multi-instance flow neither locks nor prunes; the single-instance flow does both
		// around the shared stunnel.conf.
		if(!isSingleStunnelInstance){
			multiStunnelFlow(sunnlMode, mIPMIInterface, stunnelParameters, mode);
		}
		else{
			singleStunnelFlow(sunnlMode, mIPMIInterface, stunnelParameters, mode);
			
		}
		
		
		
        // Polls until the accept port is busy, which means stunnel has bound it, calling
        // startStunnel again every half second. The loop stops once integer division of the
        // elapsed milliseconds by 1000 exceeds 4, i.e. from 5000 ms; 4999 ms still gives 4 and
        // continues. In the multi-instance branch each retry launches one more process and waits
        // four seconds. The parameters are returned whether or not the port became busy.
        long time1=System.currentTimeMillis();
        while(!isPortUsed(Integer.parseInt(stunnlPort)))
		{
			if ((System.currentTimeMillis() - time1) / 1000 > 4) {
				break;
			}

			if (showProgress)
				System.out.print(".");
			StunnelUtility.startStunnel(stunnelDirPath, sunnlMode);
			Thread.sleep(500);

		}
			
		return stunnelParameters;	

	}
	
	
	/**
	 * Prepares the mode folder with multiStunnelSetup, appends the host sections to its
	 * stunnel.conf and starts a stunnel process on it, with half-second pauses between steps. An
	 * interrupt during a pause is printed and the remaining steps are skipped.
	 */
	public static void multiStunnelFlow(BaseStunnel sunnlMode,IPMIInterface mIPMIInterface,StunnelParameters stunnelParameters, int mode){
		String stunnelDirPath = stunnelParameters.getStunnelFolder();
		stunnelDirPath = getTmpDir()+stunnelDirPath;
		if (showProgress)
			System.out.print(".");
		multiStunnelSetup(sunnlMode, mIPMIInterface, stunnelParameters);
		try {
			Thread.sleep(500);
			if (showProgress)
				System.out.print(".");
			StunnelUtility.addHostTolConfig(stunnelParameters, stunnelDirPath, mode, sunnlMode);
			if (showProgress)
				System.out.print(".");
			Thread.sleep(500);
			StunnelUtility.startStunnel(stunnelDirPath, sunnlMode);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		
	}
	/**
	 * Shared-folder variant. CopyStunnelConfigToTemp prepares files under its own lock on
	 * lockKey.txt and releases it; this method then locks the same file again so pruning,
	 * appending and starting or reloading stunnel run as one unit against other processes using
	 * the folder. FileChannel.lock blocks while another process holds the lock; inside one JVM an
	 * overlapping lock throws OverlappingFileLockException instead, and that is printed by the
	 * catch below.
	 */
	public static void singleStunnelFlow(BaseStunnel BasestunnelMode,IPMIInterface mIPMIInterface,StunnelParameters stunnelParameters, int mode){
		CAModeInterface sunnlMode = BasestunnelMode.getCaInterface();
		
		String stunnelDirPath = getTmpDir()+sunnlMode.getStunnelDir();
		CopyStunnelConfigToTemp(BasestunnelMode, mIPMIInterface, stunnelParameters);
		FileLock fileLock = null;
		FileChannel fileChannel = null;
		try {
		    fileChannel = new RandomAccessFile(new File(stunnelDirPath+"lockKey.txt"),"rw").getChannel();
		    fileLock=fileChannel.lock();
		    Thread.sleep(500);
			// Sections of clients that are no longer running are dropped before the new section is
			// appended, so stunnel.conf does not grow with every connection.
			removeClosedHostFromConfig(stunnelDirPath,mode);
			addHostTolConfig(stunnelParameters, stunnelDirPath, mode, BasestunnelMode);
			Thread.sleep(500);
			startStunnel(stunnelDirPath, BasestunnelMode);
		} catch (Exception e) {
		   e.printStackTrace();
		}finally{
			 // The lock is released before its channel is closed, and both happen even when a step
			 // above threw.
			 if (fileLock != null) {
	                try {
	                	fileLock.release();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        if (fileChannel != null) {
	            try {
	            	fileChannel.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
		}

	}
	
	/**
	 * Creates the temp mode folder and fills in missing files; any file that already exists there
	 * is left untouched and reused. CA mode 1 copies the listed CA files from BMCSecurity; mode 2
	 * downloads each one from the BMC through IPMIBMCFileCommand and moves it into the folder;
	 * mode 3 writes the server certificate held by the KVM user session. Native binaries from
	 * BMCSecurity/<OS directory> are copied last. Failures are printed and the next file is tried.
	 */
	public static void multiStunnelSetup(BaseStunnel sunnlMode,IPMIInterface mIPMIInterface,StunnelParameters stunnelParameters){
		CAModeInterface sunnlCA = sunnlMode.getCaInterface();
		
		String stunnelFolder = stunnelParameters.getStunnelFolder();
		String[] CAfiles =sunnlCA.getCASource();
		int mode = sunnlCA.CAMode;
		String stunnelDirPath =getTmpDir()+stunnelFolder;
		
		File file = new File(stunnelDirPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				MOut.G().println("Unable to create directory at "+ stunnelDirPath);
			}
		}
		// getJarPath returns the folder holding the jar, so BMCSecurity is looked up beside the
		// jar, not in the working directory.
		String path = getJarPath(StunnelUtility.class) +File.separator;

		// mail.pem is copied for every CA mode; addHostTolConfig points the global cert line at
		// this copy on non-Windows systems.
		String pemfilepath = stunnelDirPath+"mail.pem"; 
		
		StunnelUtility fu= new StunnelUtility();
		File fconf1=new File(pemfilepath);
		FileInputStream in ;
		if(!fconf1.exists())
		{
			try {
				in = new FileInputStream(new File(path+"BMCSecurity"+File.separator+"mail.pem"));
				doCreateTempFile(in, fconf1,pemfilepath);
			} catch (Exception e) 
			{
				e.printStackTrace();
				MOut.G().println(
						"Can not find mail.pem under "+ SuperBladeTool.softwareName+"(IPMIView) directory");
			}									
		}
		
		
		if(mode == 1){
			for(int i = 0;i < CAfiles.length;i++){
				String filePathAndName = stunnelDirPath+CAfiles[i];
				fconf1=new File(filePathAndName);
				if(fconf1.exists())
				{
					continue;
				}
				else{				
					try {
						in = new FileInputStream(new File(path+"BMCSecurity"+File.separator+CAfiles[i]));
						doCreateTempFile(in, fconf1,filePathAndName);
					} catch (Exception e) {
						MOut.G().println("Can not find BMCSecurity"+ File.separator + CAfiles[i]+" under "+ SuperBladeTool.softwareName+"(IPMIView) directory");
						continue;
					}					
				}
			}
		}
		else if(mode == 2){
			try {
				// Index i pairs CAfiles[i] with CAModeTwo.optionCode[i] and with the display name
				// cAfileNames[i], so those arrays must list files in the same order and be at
				// least as long as CAfiles.
				String[] cAfileNames = CAModeOne.getCAfileNames();
				for(int i = 0;i < CAfiles.length;i++){
					String filePathAndName = CAfiles[i];
					byte fileType = CAModeTwo.optionCode[i];
					// The move below reads the downloaded file from the jar folder under the same
					// name; a failed download skips that file.
					if (!new IPMIBMCFileCommand(mIPMIInterface).generalFileDownload(fileType, filePathAndName, false, false)) {
						MOut.G().println("download " + cAfileNames[i] + " fail");
						continue;
					}
					
					String stunnldir = stunnelDirPath+filePathAndName;
					fconf1=new File(stunnldir);
					// A file already in the temp folder is kept, and the fresh download then stays
					// in the jar folder.
					if (!fconf1.exists()) {
						Path source = Paths.get(new File(path + filePathAndName).getAbsolutePath());
						Path target = Paths.get(stunnldir);
						Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
						if (!fconf1.exists()) {
							MOut.G().println("Move file " + cAfileNames[i] +" fail");
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(mode == 3){
			
			// The certificate is written under the plain CA file name, the name addHostTolConfig
			// uses for CAfile when isSingleStunnelInstance is false. A null user only prints a
			// message, and a user without a certificate writes nothing.
			for(int i = 0;i < CAfiles.length;i++){
				String stunnldir = stunnelDirPath+CAfiles[i];
				fconf1=new File(stunnldir);
				if(fconf1.exists())
				{
					continue;
				}
			
				try {
					
					if(buildForCMM == false){
					if(stunnelParameters.getUser() != null){
						if(stunnelParameters.getUser().getServerCertificate() != null ){
							String certificate = stunnelParameters.getUser().getServerCertificate();
							
							Files.write(Paths.get(stunnldir), certificate.getBytes("UTF-8"));
						}
					}
					else{
						MOut.G().println("There is no KVMUser session");
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MOut.G().println("Can not set CAfile");
				} 
				
				
			}
		}
		
		
		// Index 0 of the native list is the stunnel binary that startStunnel runs; any further
		// entries are copied alongside it.
		String[] stunnelNativeFiles = sunnlMode.getNativeSource();
		
		for(int i = 0;i < stunnelNativeFiles.length;i++){
			String nativePathAndName = stunnelDirPath+stunnelNativeFiles[i];
			fconf1=new File(nativePathAndName);
			if(fconf1.exists())
			{
				continue;
			}

			try {
				in = new FileInputStream(new File(path+"BMCSecurity"+File.separator+sunnlMode.OSDircetory+File.separator+	stunnelNativeFiles[i]));
				doCreateTempFile(in, fconf1,nativePathAndName);
			} catch (Exception e) {
				MOut.G().println("Can not find BMCSecurity"+ File.separator+sunnlMode.OSDircetory + File.separator + stunnelNativeFiles[i]+" under "+ SuperBladeTool.softwareName+"(IPMIView) directory");
				MOut.G().println("This might cause ikvm can not start due to stunnel fail");
				e.printStackTrace();
				
			}
		}	
	
}
	/**
	 * Single-instance counterpart of multiStunnelSetup. It first makes sure lockKey.txt exists,
	 * then holds an exclusive lock on it while copying mail.pem, the CA files and the native
	 * binaries. In mode 3 the certificate is stored as <BMC IP>_<CA name> so several BMCs can
	 * share one folder. On Windows, copying the first native file afresh also installs stunnel.exe
	 * with -install -quiet before the lock is released.
	 */
	public static void CopyStunnelConfigToTemp(BaseStunnel mStunnel,IPMIInterface mIPMIInterface,StunnelParameters stunnelParameters) {
		CAModeInterface sunnlCA = mStunnel.getCaInterface();
		String stunnelDirPath = getTmpDir()+sunnlCA.getStunnelDir()+"";
		int mode = sunnlCA.getCAMode();
		String OSsetting = checkOS();	
		File file = new File(stunnelDirPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				MOut.G().println("Unable to create directory at "+ stunnelDirPath);
			}
		}
		String path = getJarPath(StunnelUtility.class) +File.separator;
		// lockKey.txt must exist because the lock is taken on that file itself; if the copy fails,
		// opening it with RandomAccessFile in "rw" mode below creates an empty one, which still
		// serves as a lock.
		String filePathAndName = stunnelDirPath+"lockKey.txt";
		File fconf1=new File(filePathAndName);
		if(!fconf1.exists()){
			
			try {
				FileInputStream in = new FileInputStream(new File(path+"BMCSecurity"+File.separator+"lockKey.txt"));
				doCreateTempFile(in, fconf1,filePathAndName);
			} catch (Exception e) 
			{
				MOut.G().println(
						"Can not find lockKey.txt under "+ SuperBladeTool.softwareName+"(IPMIView) directory");
				e.printStackTrace();
			}	
		}
		FileLock fileLock = null;
		FileChannel fileChannel = null;

		try {
		    fileChannel = new RandomAccessFile(new File(stunnelDirPath+"lockKey.txt"),"rw").getChannel();
		    fileLock=fileChannel.lock();
		 
		
		filePathAndName = stunnelDirPath+"mail.pem";
		fconf1=new File(filePathAndName);
		FileInputStream in;
		
		if(!fconf1.exists())
		{
			try {
				in = new FileInputStream(new File(path+"BMCSecurity"+File.separator+"mail.pem"));
				doCreateTempFile(in, fconf1,filePathAndName);
			} catch (Exception e) 
			{
				MOut.G().println(
						"Can not find mail.pem under "+ SuperBladeTool.softwareName+"(IPMIView) directory");
				e.printStackTrace();
			}	
		}
		// The CA source list is read from the same CA interface as sunnlCA above.
		String[] CAfiles =mStunnel.getCaInterface().getCASource();
		if(mode == 1){
			for(int i = 0;i < CAfiles.length;i++){
				filePathAndName = stunnelDirPath+CAfiles[i];
				fconf1=new File(filePathAndName);
				if(fconf1.exists())
				{
					continue;
				}
				else{				
					try {
						in = new FileInputStream(new File(path+"BMCSecurity"+File.separator+CAfiles[i]));
						doCreateTempFile(in, fconf1,filePathAndName);
					} catch (FileNotFoundException e) {
						MOut.G().println("Can not find BMCSecurity"+ File.separator + CAfiles[i]+" under "+ SuperBladeTool.softwareName+"(IPMIView) directory");
						continue;
					}					
				}
			}
		}
		else if(mode == 2){
			// Same download-then-move sequence as multiStunnelSetup, but File.renameTo reports a
			// failed move by returning false, which is logged, rather than throwing.
			String[] cAfileNames = CAModeOne.getCAfileNames();
			for(int i = 0;i < CAfiles.length;i++){
				
				filePathAndName = CAfiles[i];
				byte fileType = CAModeTwo.optionCode[i];
				if (!new IPMIBMCFileCommand(mIPMIInterface).generalFileDownload(fileType, filePathAndName, false, false)) {
					MOut.G().println("download " + cAfileNames[i] + " fail");
					continue;
				}
				
				String stunnldir = stunnelDirPath+filePathAndName;
				fconf1=new File(stunnldir);
				if (!fconf1.exists()) {
					if (!new File(path + filePathAndName).renameTo(fconf1)) {
						MOut.G().println("Move " + cAfileNames[i] +" fail");
					}
				} 
			}
		}
		else if(mode == 3){
			
			for(int i = 0;i < CAfiles.length;i++){
				// addHostTolConfig builds this same prefixed name when isSingleStunnelInstance is
				// true. getUser is dereferenced directly, so a null user raises an exception that
				// the catch reports as Can not set CAfile.
				filePathAndName = stunnelDirPath+stunnelParameters.getBMCIP()+"_"+CAfiles[i];
				fconf1=new File(filePathAndName);
				if(fconf1.exists())
				{
					continue;
				}
				try {
					if(buildForCMM == false){
						if(stunnelParameters.getUser().getServerCertificate() != null){
						String certificate = stunnelParameters.getUser().getServerCertificate();
						Files.write(Paths.get(filePathAndName), certificate.getBytes("UTF-8"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MOut.G().println("Can not set CAfile");
				} 
				
				
			}
		}
		
		
		// set when the Windows stunnel binary was freshly copied and still needs installing
		int winMultiThread = 0;
		String[] stunnelNativeFiles = mStunnel.getNativeSource();
		
		for(int i = 0;i < stunnelNativeFiles.length;i++){
			filePathAndName = stunnelDirPath+stunnelNativeFiles[i];
			fconf1=new File(filePathAndName);
			if(fconf1.exists())
			{
				continue;
			}

			try {
				in = new FileInputStream(new File(path+"BMCSecurity"+File.separator+mStunnel.OSDircetory+File.separator+	stunnelNativeFiles[i]));
				doCreateTempFile(in, fconf1,filePathAndName);
				// Only index 0, the stunnel binary, on Windows marks installation; when the binary
				// already exists the copy, and therefore the install, is skipped.
				if(OSsetting.indexOf("Windows") > -1 && i == 0){
					winMultiThread = 1;
				}
			} catch (Exception e) {
				MOut.G().println("Can not find BMCSecurity"+ File.separator+mStunnel.OSDircetory + File.separator + stunnelNativeFiles[i]+" under "+ SuperBladeTool.softwareName+"(IPMIView) directory");
				MOut.G().println("This might cause ikvm can not start via stunnel");
				e.printStackTrace();
			}
			
			
		}	
	
		// Installation runs while the lock is still held and waitFor blocks until the installer
		// exits, so another process cannot start reconfiguring midway.
		if(winMultiThread != 0){
			
			try{
				String stunnelInstall = new File(stunnelDirPath + "stunnel.exe").toString();
				Runtime rt = Runtime.getRuntime();
				Process p = rt.exec(new String[] { stunnelInstall, "-install", "-quiet" }); 
				p.waitFor();
			}catch(Exception e){
				MOut.G().println("stunnel install failure");
				e.printStackTrace();
			}	
		}
		} catch (Exception e) {
		 	MOut.G().println("stunnel install fail");
			e.printStackTrace();
		}finally{
			 if (fileLock != null) {
	                try {
	                	fileLock.release();
	                } catch (IOException e) {
	                	MOut.G().println("release lock fail");
	                    e.printStackTrace();
	                }
	            }
	        if (fileChannel != null) {
	            try {
	            	fileChannel.close();
	            } catch (IOException e) {
	            	MOut.G().println("close file fail");
	                e.printStackTrace();
	            }
	        }
		}

	}
	/**
	 * Rewrites stunnel.conf in place. It copies the existing lines, pointing a global cert line at
	 * the temp mail.pem on non-Windows systems, and appends one [HOST_<command>] section per port
	 * in getportList, pairing the n-th port with the n-th entry of getCommandList. The first
	 * section accepts on getSturnnlPort; each later one gets a fresh port that is recorded with
	 * setPortToSturnnlList. Lines are joined with \r\n whatever the OS.
	 */
	public static void addHostTolConfig(StunnelParameters stunnelParameters, String stunnelDirPath,int CAMode,BaseStunnel mStunnel) {
		String filePathAndName = stunnelDirPath+"stunnel.conf";
		BufferedReader in = null;
		int HOSTStart = 0;
		int accpetOnly = 1;
		try {
			in = new BufferedReader(new FileReader(filePathAndName));

			String rLine;
			StringBuffer bufHostStart = new StringBuffer();
			String OSsetting = checkOS();
			while ((rLine = in.readLine()) != null) {
				// HOSTStart latches at the first existing host section, so only lines before it,
				// the global part, are candidates for the cert rewrite.
				if (-1 < rLine.indexOf("HOST_"))
					HOSTStart = 1;

				if (0 == HOSTStart)
				{
					// Any global line containing cert keeps the text before '=' and gets the temp
					// mail.pem as value: "cert = stunnel.pem" splits into "cert " and "
					// stunnel.pem" and becomes "cert =<dir>mail.pem" after trim.
					if (OSsetting.indexOf("Windows") == -1
							&& rLine.indexOf("cert") > -1) 
					{	
						String[] CAThumbprint = rLine.split("=");
						if(buildForCMM == false)
							rLine = (CAThumbprint[0] + "=" + stunnelDirPath + "mail.pem").trim();

					}
				}

				bufHostStart.append(rLine);
				bufHostStart.append("\r\n");
			}
			// The extra blank line separates the copied text from the first appended section.
			bufHostStart.append("\r\n");
			
			String hostport = stunnelParameters.getSturnnlPort();
			Iterator<String> PortIt = stunnelParameters.getportList().iterator();
			int hostIndex = 0;
			while (PortIt.hasNext()) {
				String serverPort = PortIt.next();
				if(buildForCMM)
					break;
				// From the second port on, the accept port is the previous one plus one, e.g.
				// 51000 then 51001, or a random port from 50000 to 65535 while that is busy. After
				// more than five whole seconds of busy ports it settles on 49999, which is still
				// recorded and written.
				if (0 == accpetOnly) {
					long time1 = System.currentTimeMillis();
					int tempHostport = Integer.parseInt(hostport) + 1;
					while (isPortUsed(tempHostport)) {
						tempHostport = (int) ((Math.random() * 15536) + 50000);
						if ((System.currentTimeMillis() - time1) / 1000 > 5) {
							tempHostport = 49999;
							break;
						}
					}
					stunnelParameters.setPortToSturnnlList(tempHostport);
					hostport = tempHostport + "";
				}
				
				String stunnelIP = stunnelParameters.getBMCIP();
				String stunnelBindIP = stunnelParameters.getStunnelIP();
				List<String> loginType = stunnelParameters.getCommandList();
				// hostIndex walks getCommandList in step with the port iterator; the command list
				// needs at least as many entries as there are ports, or get throws and the
				// exception leaves the method uncaught.
				String remoteAccessType = loginType.get(hostIndex++);

				CAModeInterface  Ca = mStunnel.getCaInterface();
				
				// The bracketed name is what removeClosedHostFromConfig looks for as the start of
				// a section.
				bufHostStart.append("[HOST_" + remoteAccessType+ "]");
				 
				bufHostStart.append("\r\n");

				
				
				bufHostStart.append("client = yes");
				bufHostStart.append("\r\n");

				// removeClosedHostFromConfig reads this line back by splitting it on ':', so the
				// port must follow the last colon.
				bufHostStart.append("accept = " + stunnelBindIP + ":"+ hostport);
				bufHostStart.append("\r\n");
				bufHostStart.append("connect = " + stunnelIP + ":"+ serverPort);
				bufHostStart.append("\r\n");
				

				

				
				// Mode 1 uses fixed file names in the folder: client.crt, client.key and
				// server.crt.
				if(CAMode == 1 ){
					bufHostStart.append("verify = 3");
					bufHostStart.append("\r\n");
					bufHostStart.append("cert = " + stunnelDirPath + "client.crt");
					bufHostStart.append("\r\n");
					bufHostStart.append("key = " + stunnelDirPath + "client.key");
					bufHostStart.append("\r\n");
					bufHostStart.append("CAfile = " + stunnelDirPath+ "server.crt");
					bufHostStart.append("\r\n");
				} 
				else if(CAMode == 2){
					bufHostStart.append("verify = 3");
					bufHostStart.append("\r\n");
					String[] caSource = Ca.getCASource();
					bufHostStart.append("cert = " + stunnelDirPath+caSource[0]);
					bufHostStart.append("\r\n");
					
					bufHostStart.append("key = " + stunnelDirPath+caSource[1]);
					bufHostStart.append("\r\n");
					
					bufHostStart.append("CAfile = " + stunnelDirPath+caSource[2]);
					bufHostStart.append("\r\n");
				} 
				else if (CAMode == 3){
					// Mode 3 writes only a CAfile line, no client certificate or key.
					String[] caSource = Ca.getCASource();
					bufHostStart.append("verify = 3");
					bufHostStart.append("\r\n");
					if(isSingleStunnelInstance)
						bufHostStart.append("CAfile = " + stunnelDirPath+stunnelParameters.getBMCIP()+"_"+caSource[0]);
					else
						bufHostStart.append("CAfile = " + stunnelDirPath+caSource[0]);
					bufHostStart.append("\r\n");
				}

				bufHostStart.append("\r\n");
				// The reader is not read again after the first pass; closing it on later
				// iterations and in finally has no further effect.
				in.close();
				// Each iteration overwrites the whole file from the growing buffer, so after the
				// last port it holds the original text plus every new section; a failure midway
				// leaves the sections added so far.
				PrintWriter out = new PrintWriter(stunnelDirPath+"stunnel.conf");

				BufferedWriter bw = new BufferedWriter(out);
				try {
					bw.write(bufHostStart.toString());
				} catch (IOException e) {
					MOut.G().println("Write buffer fail");
				}
				try {
					bw.close();
				} catch (IOException e) {
					MOut.G().println("Close buffer fail");
				}
				out.close();

				if(accpetOnly == 1) accpetOnly = 0;
			}

		} catch (FileNotFoundException e) {
			// A missing stunnel.conf leaves the file absent and no section added; the message is
			// the only sign of it.
			MOut.G().println("Read BaseStunnel.CONFIG Failure");
		} catch (IOException e) {
			MOut.G().println(" BufferedReader  Failure");
		} finally {
			try {
				if (null != in)
					in.close();
			} catch (IOException e) {
				MOut.G().println("BufferedReader close fail");
			}
		}
		return;
	}
		
	/**
	 * Rewrites stunnel.conf keeping the global part and only those host sections whose accept port
	 * still belongs to a running client, checked with jps on Windows and ps with grep elsewhere. A
	 * section's lines are buffered from [HOST_...] until its CAfile line, or its connect line when
	 * stunnelMode is 0, then copied to the output or dropped as a whole. The returned list is
	 * always empty.
	 */
	public static List<String> removeClosedHostFromConfig(String stunnelDirPath,int stunnelMode) {
		
		List<String> remoteClientList = new ArrayList<String>();
		String OSsetting = checkOS();
		BufferedReader in = null;
		String lastClientPort = null;
		try {
			in = new BufferedReader(new FileReader(stunnelDirPath+"stunnel.conf"));
			
			String rLine;
			StringBuffer bufHostStart = new StringBuffer();
			StringBuffer bufHost = new StringBuffer();
			boolean startTag = false, bufferAddTag = false, hostConnected = false;
			while ((rLine = in.readLine()) != null) {
				if (-1 < rLine.indexOf("HOST_"))
					startTag = true;
				
				// Before the first host section a CAfile line is dropped from the output entirely.
				if (false == startTag
						&& (-1 < rLine.indexOf("CAfile")))
					continue;
					
				// host section lines are collected and kept only while the client behind them is still running
				if (0 <= rLine.indexOf("HOST_")
						|| ( (0 <= rLine.indexOf("client"))&&( 0 <= rLine.indexOf("=")))
						|| (0 <= rLine.indexOf("accept"))
						|| (0 <= rLine.indexOf("connect"))
						|| (0 <= rLine.indexOf("verify"))
						|| (true == startTag && (0 <= rLine.indexOf("cert")))
						|| (true == startTag && (0 <= rLine.indexOf("key")))
						|| (true == startTag && (0 <= rLine.indexOf("CAfile")))) {
					// Lines are matched by substring, so any line containing accept, connect or
					// verify, or client together with '=', goes into the section buffer, even
					// before the first host section.
					bufHost.append(rLine);
					bufHost.append("\r\n");

					// The port is the last ':'-separated field, which also holds for an IPv6 bind:
					// "accept = ::1:51000" splits into "accept = ", "", "1" and "51000", and the
					// last one is the port. On Windows the check goes through jps; elsewhere the
					// port is passed to isHostStillConnectInLinux.
					if(rLine.indexOf("accept") > -1){
						String[] ClientTabble = rLine.split(":");

						int index = OSsetting.indexOf("Windows");
						if(index > -1){
							if(isHostStillConnectByJPS(ClientTabble[ClientTabble.length - 1].trim())){
								hostConnected = true;
							}
						}
						else{
							if (isHostStillConnectInLinux(stunnelDirPath,ClientTabble[ClientTabble.length - 1].trim())) {
								hostConnected = true;
							}
						}
						bufferAddTag = false;
					}
					
					// A CAfile line closes a section in CA modes 1 to 3, and with stunnelMode 0
					// the connect line does, since addHostTolConfig writes no certificate lines
					// then. A live section is flushed with a line separator; a dead one is
					// discarded and bufferAddTag is set. hostConnected is reset either way for the
					// next section.
					if(rLine.indexOf("CAfile") > -1){
						if(hostConnected){
							bufHostStart.append(bufHost.toString());
							bufHostStart.append(System.lineSeparator());
						} else 
							bufferAddTag = true;
						bufHost.setLength(0);
						hostConnected = false;
					} else if(rLine.indexOf("connect") > -1
								&& stunnelMode == 0){
						
						if(hostConnected){
							bufHostStart.append(bufHost.toString());
							bufHostStart.append(System.lineSeparator());
						} else 
							bufferAddTag = true;
						bufHost.setLength(0);
						hostConnected = false;
					} 
				} 
				else {
					// Plain lines are copied, but one equal to the previous plain line is skipped,
					// which collapses repeated blank lines. Once bufferAddTag is set by a dropped
					// section or a duplicate, plain lines are appended without a line break until
					// the next accept line clears it.
					if (!rLine.equals(lastClientPort))
						bufHostStart.append(rLine); 
					else 
						bufferAddTag = true;
					if (bufferAddTag == false)
						bufHostStart.append("\r\n");
					lastClientPort = rLine;
				}
			}

			// The file is overwritten only after the whole input has been read, so a read error
			// goes to the catch and leaves stunnel.conf as it was.
			PrintWriter out = new PrintWriter(stunnelDirPath+"stunnel.conf");

			BufferedWriter bw = new BufferedWriter(out);
			try {
				bw.write(bufHostStart.toString());
			} catch (IOException e) {
				MOut.G().println("Unable to write buffer wrtier");
			}
			
			bw.close();
			out.close();
		} catch (Exception e) {
			MOut.G().println("parseStunnelConfig failure ");
		} finally {
			try {
				if(null != in)
				in.close();
			} catch (IOException e) {
				MOut.G().println("Unable to close buffer reader");
			}
		}
		return remoteClientList;
	}
	
	
	/**
	 * Starts or refreshes stunnel with the binary at index 0 of the native list. On Windows the
	 * single-instance path runs it with -start, waits 1.5 s, then runs -reload, waiting for each
	 * command; the multi-instance path launches it on this folder's stunnel.conf without waiting
	 * and then pauses 4 s.
	 */
	public static void startStunnel(String stunnelDirPath, BaseStunnel sunnlMode) throws InterruptedException {
		
		String OSsetting = checkOS();
		
		String[] binaryNativeCA = sunnlMode.getNativeSource();
		String stunnelExe = binaryNativeCA[0];
		if(OSsetting.indexOf("Windows") > -1 )
		{
			if (isSingleStunnelInstance) {
				try {
					String stunnelStart = new File(stunnelDirPath + stunnelExe).toString();
					Runtime rt = Runtime.getRuntime();
					Process p = rt.exec(new String[] { stunnelStart, "-start", "-quiet" });
					p.waitFor();
					Thread.sleep(1500);
					Runtime rt1 = Runtime.getRuntime();
					Process p1 = rt1.exec(new String[] { stunnelStart, "-reload", "-quiet" });
					p1.waitFor();
				} catch (Exception e) {
					MOut.G().println("start stunnel Failed");
					e.printStackTrace();
				}
			}else{
				try{
				String stunnelExecute = new File(stunnelDirPath + stunnelExe).toString();
				Runtime rt = Runtime.getRuntime();
				rt.exec(new String[] { stunnelExecute, stunnelDirPath + "stunnel.conf" });
				if (showProgress)
					System.out.print(".");
				Thread.sleep(4000);
				
				}catch(IOException e){
					e.printStackTrace();
					}
			}
		}
		else {
			// On other systems, a single instance is launched only when getPIDinLinux finds no
			// process matching the full binary path; otherwise the running one is sent SIGHUP. The
			// multi-instance path always launches a new process on this folder's conf and pauses 4
			// s.
			if (isSingleStunnelInstance) {
				int pid = getPIDinLinux(stunnelDirPath, stunnelExe);
				if (pid == -1) {
					String stunnelConf = stunnelDirPath + "stunnel.conf";
					String stunnelExePath = stunnelDirPath + stunnelExe;
					// The copied binary may lack the execute permission, so it is set before every
					// launch.
					new File(stunnelExePath).setExecutable(true);
					String stunnelConfPath = stunnelExePath + " " + stunnelConf;
					stunnelConfPath = new File(stunnelConfPath).toString();

					try {
						
						Runtime rt = Runtime.getRuntime();
						// Runtime.exec(String) splits the command on whitespace into the binary
						// and the conf path; waitFor then waits for that command to return.
						Process p = rt.exec(stunnelConfPath);
						p.waitFor();
					} catch (Exception e) {
						MOut.G().println("start stunnel Failed");
						e.printStackTrace();
					}
				} else {
					BufferedReader inputStream = null;
					try {
						// pkill matches by the binary name, not the full path, so every process
						// with that name receives SIGHUP; the merged output is echoed and a
						// permission failure gets a sudo hint.
						ProcessBuilder procBuilder = new ProcessBuilder("pkill", "-HUP", stunnelExe);
						procBuilder.redirectErrorStream(true);
						Process process = procBuilder.start();
						process.waitFor();

						InputStream inStream = process.getInputStream();
						inputStream = new BufferedReader(new InputStreamReader(inStream));
						String inline;

						while ((inline = inputStream.readLine()) != null) {
							if (inline.indexOf("Operation not permitted") > -1) {
								MOut.G().println("Please type sudo before operation.");
							}

							else {
								MOut.G().println(inline);
							}
						}
					} catch (Exception e) {
						MOut.G().println("reload stunnel Failed");
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} else {
				try {
					String stunnelExecute = stunnelDirPath + stunnelExe + " " + stunnelDirPath + "stunnel.conf";
					String stunnelExePath = stunnelDirPath + stunnelExe;
					new File(stunnelExePath).setExecutable(true);
					stunnelExecute = new File(stunnelExecute).toString();
					Runtime rt = Runtime.getRuntime();
					rt.exec(stunnelExecute);

					if (showProgress)
						System.out.print(".");
					Thread.sleep(4000);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			

	}
		
	/**
	 * Copies the source into destFile only when destFile does not exist yet, holding an exclusive
	 * lock on the destination while copying. filePathAndName names the same file: opening the
	 * RandomAccessFile already created it, so the length check lets the copy run on that fresh
	 * empty file and skips it when another process has already filled it. In that branch the
	 * source channel and stream are closed afterwards.
	 */
	public static void doCreateTempFile(FileInputStream fileInputStream, File destFile, String filePathAndName) {
		if(null == fileInputStream){
			MOut.G().println("Unable to duplicate null stream");
			return;
		}
		FileChannel inputChannel = fileInputStream.getChannel();
		if (!destFile.exists()) {
			FileChannel outputChannel = null;
			FileLock fileLock = null;
			try {
				outputChannel = new RandomAccessFile(destFile,"rw").getChannel();
				fileLock = outputChannel.lock();
				
				File file = new File(filePathAndName);
				if(!file.exists() || file.length() <=0){
				copyFileChannels(inputChannel, outputChannel);
				}
			} catch (IOException e) {
				MOut.G().println("CreateTempFile Failed "+ e);
			}
			finally {
				if (fileLock != null) {
		                try {
		                	fileLock.release();
		                } catch (Exception e) {
		                    MOut.G().println(e.getMessage());
		                }
		            }
		        if (outputChannel != null) {
		            try {
		            	outputChannel.close();
		            } catch (Exception e) {
		                MOut.G().println(e.getMessage());
		            }
		        }
		        if (inputChannel != null) {
		            try {
		            	inputChannel.close();
		            } catch (Exception e) {
		                MOut.G().println(e.getMessage());
		            }
		        }
		        try {
		        	fileInputStream.close();
		        } catch (Exception e) {
		            MOut.G().println(e.getMessage());
		        }
			}
			
		}
	}
	


	/**
	 * Streams is into outfile through a 4 MiB buffer, truncating any existing file, then closes
	 * both streams and registers outfile for deletion when the JVM exits. A read of 0 bytes also
	 * ends the loop; errors are printed and the partial file is kept.
	 */
	public static void doCreateTempFile(InputStream is, File outfile) {
		 final int MAX_BUFFER = 1024 * 1024 * 4;	
		byte[] buffer = new byte[MAX_BUFFER];

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outfile);

			while (true) {
				int data = is.read(buffer);
				if (data <= 0) {
					break;
				}
				fos.write(buffer, 0, data);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			outfile.deleteOnExit();
		} catch (SecurityException exp) {
			exp.printStackTrace();

		}

	}

	/**
	 * Copies in chunks of at most 10 KiB from the input's current position to the output at offset
	 * until size bytes are written. Example: a 25,000-byte file moves as 10,240, 10,240 and then
	 * 4,520 bytes.
	 */
	protected static void copyFileChannels(FileChannel inputFile,FileChannel outputFile) throws IOException {

	    long offset = 0;
	    long size = inputFile.size();
	    while(offset < size) {
	        long count = outputFile.transferFrom(inputFile, offset, (offset + 10 * 1024 > size) ? size - offset : 10 * 1024);
	        offset += count;
	    }
	}
	
	/**
	 * Draws ports from 50000 to 65535 (Math.random() * 15536 covers 0 to just under 15536,
	 * truncated, plus 50000) until one is free. After more than five whole seconds of busy ports
	 * it returns 49999, the value callers treat as failure.
	 */
	public static int getRandomConnectPort(){
		 long time1=System.currentTimeMillis();
	     
	     int tempPort=(int)((Math.random()*15536)+50000);
	     
	     while(isPortUsed(tempPort))
	     {
	              tempPort=(int)((Math.random()*15536)+50000);
	                     if(((System.currentTimeMillis()-time1) / 1000) > 5){
	                      tempPort=49999;
	                      break;
	                      }

	      }
		return tempPort;
	}
	
	/**
	 * Tries to bind a TCP server socket and a UDP socket on the port on all local addresses; if
	 * either bind fails the port counts as used. Both sockets are closed before returning, so a
	 * free result is only true at the moment of the check. Any other Throwable, such as the
	 * IllegalArgumentException for a port like 70000, also counts as used.
	 */
	static boolean isPortUsed(int portNum) {
		DatagramSocket sd = null;
		ServerSocket ss = null;
		try {
			ss = new ServerSocket(portNum);
			ss.setReuseAddress(true);
			sd = new DatagramSocket(portNum);
			sd.setReuseAddress(true);
		} catch (IOException e) {
			if (sd != null) {
				sd.close();
			}

			if (ss != null) {
				try {
					ss.close();
				} catch (IOException f) {
				}
			}
			return true;
		} catch (Throwable e) {
			if (sd != null) {
				sd.close();
			}

			if (ss != null) {
				try {
					ss.close();
				} catch (IOException f) {
				}
			}
			return true;
		}
		sd.close();
		try {
			ss.close();
		} catch (IOException f) {
		}
		return false;
	}
	
	
	

 
	/**
	 * Runs ps -ef, pipes its output into grep for the full binary path by copying streams in Java,
	 * and parses the second whitespace-separated field, the PID column, of each result line not
	 * containing grep. Example: "root 1234 1 0 ... <dir>stunnel64 <dir>stunnel.conf" yields 1234.
	 * The last matching line wins; -1 means none was found or parsing failed.
	 */
	public static int getPIDinLinux(String stunnelDirPath, String stunnelExe) {
		int pid = -1;
		InputStream pIn = null;
		OutputStream pOut = null;
		InputStream pErr = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			Process whoami = runtime.exec(new String[] { "ps", "-ef" });
			pErr = whoami.getInputStream();
			Process grep = Runtime.getRuntime().exec(new String[] { "grep", stunnelDirPath + stunnelExe });

			pOut = grep.getOutputStream();
			copy(pErr, pOut);

			pIn = grep.getInputStream();

			// Closing grep's stdin gives it end of input; without that readLines would wait
			// forever for grep to finish.
			pOut.close();
			List<String> str = readLines(pIn);
			for (int i = 0; i < str.size(); i++) {
				if (str.get(i).indexOf("grep") < 0) {
					pid = Integer.parseInt(str.get(i).replaceAll("\\s{1,}", " ").trim().split(" ")[1]);
				}
			}
		} catch (Exception e) {
			MOut.G().println("get PID Failed");
		} finally {
			if (pOut != null) {
				try {
					pOut.close();
				} catch (IOException ex) {
				}
			}
			if (pErr != null) {
				try {
					pErr.close();
				} catch (IOException ex) {
				}
			}
			if (pIn != null) {
				try {
					pIn.close();
				} catch (IOException ioe) {
				}
			}
		}

		return pid;
	}

	/**
	 * Returns the byte count, or -1 when it exceeds Integer.MAX_VALUE (2147483647); the copy
	 * itself still runs to the end. Neither stream is closed.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		long count = copyLarge(input, output);
		if (count > 2147483647L) {
			return -1;
		}
		return (int) count;
	}

	/**
	 * Copies until read returns -1 through a 4 KiB buffer and returns the total byte count.
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		
		byte[] buffer = new byte[4096];
		long count = 0L;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	public static List<String> readLines(InputStream input) throws IOException {
        return readLines(new InputStreamReader(input));
    }
	
	/**
	 * Reads every line with the platform default charset and closes the reader, which also closes
	 * the stream underneath.
	 */
	public static List<String> readLines(Reader input) throws IOException {
		BufferedReader reader = new BufferedReader(input);
		List<String> list = new ArrayList<String>();
		String line = reader.readLine();
		while (line != null) {
			list.add(line);
			line = reader.readLine();
		}
		reader.close();
		return list;
	}
	

	
	/**
	 * Uses .\jre\bin\jps.exe when a bundled jre has it, otherwise jps from the PATH, listing JVMs
	 * with -lm. For each line naming a viewer jar, the port is compared with the space-separated
	 * fields at index 6 and 7; in "1234 iKVM.jar a b c d e f" those are e and f. A line with fewer
	 * fields throws, prints "jps not support" and ends the scan with false.
	 */
	static boolean isHostStillConnectByJPS(String port){
		String jpsExe = "jps.exe";
		File file = new File("jre");
		if (file.isDirectory()) {
			String relativePath = ".\\jre\\bin\\jps.exe";
			File jre = new File(relativePath);
			if (jre.exists())
				jpsExe = relativePath;
		}
		ProcessBuilder builder = new ProcessBuilder(jpsExe, "-lm");
		BufferedReader in = null;
		try {

			Process p = builder.start();
			p.waitFor();

			InputStream pIn = p.getInputStream();
			in = new BufferedReader(new InputStreamReader(pIn));
			String inline;

			try {
				while ((inline = in.readLine()) != null)
				if( inline.indexOf(KVMJAR) > -1 ||
						inline.indexOf(SCJAR) > -1 ||
						inline.indexOf(KOJAR) > -1 ||inline.indexOf(KVMSSLJAR) > -1 
						)
				{
					
					String lines[] = inline.split(" ");
					if (port.equals(lines[6])) {
						in.close();
						return true;
					}
					if (port.equals(lines[7])) {
						in.close();
						return true;
					}
				}
			} catch (Exception e) {
				MOut.G().println("Warning: jps not support");
			}
		}

		catch (Exception e) {
			MOut.G().println("Warning: jps not support");

		} finally {
			if (null != in)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return false;
	}
	
	
	/**
	 * Runs tasklist /v piped into findstr java, collapses whitespace in each line and returns true
	 * when a line containing iKVM, sc or ko also contains the port text anywhere.
	 */
	static boolean isHostStillConnectByTaskList(String port){
		
		OutputStream pOut = null;
		InputStream pErr = null;
		InputStream pIn = null;
		try {

			 
			Process whoami = Runtime.getRuntime().exec(new String[] { "tasklist", "/v" });

			pErr = whoami.getInputStream();
		
			Process grep = Runtime.getRuntime().exec(new String[] { "findstr", "java" });
			pOut = grep.getOutputStream();
			copy(pErr, pOut);
			pIn = grep.getInputStream();
			
			List<String> str = readLines(pIn);
			for (int i = 0; i < str.size(); i++) {
			        str.set(i, str.get(i).replaceAll("\\s{1,}", " ").trim());
			        if(str.get(i).indexOf("iKVM") > -1 ||
			           	str.get(i).indexOf("sc") > -1 ||
			        	str.get(i).indexOf("ko") > -1){
			                if(str.get(i).indexOf(port) > -1 ){
			                        return true;
			                   }             
			        }
			} 
			return false;
        }
        catch (Exception e){
        	MOut.G().println("Warning: tasklist not support");
        } finally {
			if (pOut != null) {
				try {
					pOut.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (pErr != null) {
				try {
					pErr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (pIn != null) {
				try {
					pIn.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
        return false;
	}

	/**
	 * The second parameter receives the accept port from removeClosedHostFromConfig. For each ps
	 * -ef | grep java line naming a viewer jar, the whitespace-collapsed line is cut at the offset
	 * where the jar name appeared in the raw line, split on spaces, and field 4 is compared with
	 * the value; for "iKVM.jar a b c 51000 ..." that field is 51000.
	 */
	static boolean isHostStillConnectInLinux(String stunnelDirPath,String IP){
	
		OutputStream pOut = null;
		InputStream pErr = null;
		InputStream pIn = null;
		try {
			Process whoami = Runtime.getRuntime().exec(new String[] { "ps", "-ef" });

			pErr = whoami.getInputStream();
		
			Process grep = Runtime.getRuntime().exec(new String[] { "grep", "java" });
			pOut = grep.getOutputStream();
			copy(pErr, pOut);
			// grep only finishes, and its output only ends, after its stdin is closed.
			pOut.close();
			pIn = grep.getInputStream();
			
			List<String> str = readLines(pIn);
			
			for (int i = 0; i < str.size(); i++) {
				int connectAction = str.get(i).indexOf(KVMJAR);
				if (connectAction <= -1) {
					connectAction = str.get(i).indexOf(SCJAR);
				}
				if (connectAction <= -1) {
					connectAction = str.get(i).indexOf(KOJAR);
				}
				if (connectAction <= -1) {
					connectAction = str.get(i).indexOf(KVMSSLJAR);
				}
				if (connectAction > -1) {
					String ProcessStateInfo = str.get(i).replaceAll("\\s{1,}", " ").trim().substring(connectAction);
													
					String[] ProcessString = ProcessStateInfo.trim().split(" ");
		
					String connectIP = ProcessString[4];
					if (IP.equals(connectIP)) {
						return true;
					}
				}
			}
        } catch (Exception e){
        	MOut.G().println("ps -ef | grep java failure");
        } finally {
			if (pOut != null) {
				try {
					pOut.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (pErr != null) {
				try {
					pErr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (pIn != null) {
				try {
					pIn.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
        return false;
	}
	
    /**
     * Walks interfaces and their addresses in the order NetworkInterface enumerates them and
     * returns the first non-loopback one of the wanted family: IPV4 true skips IPv6 addresses,
     * IPV6 true skips IPv4 ones, and with both false the first of either family wins. Returns null
     * when nothing qualifies.
     */
    public static InetAddress getFirstNonLoopbackAddress(boolean IPV4,boolean IPV6) 
            throws SocketException {
        Enumeration en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface i = (NetworkInterface) en.nextElement();
            for (Enumeration<InetAddress> en2 =i.getInetAddresses(); en2.hasMoreElements();) {
                InetAddress addr = en2.nextElement();
                if (!addr.isLoopbackAddress()) {
                    if (addr instanceof Inet4Address) {
                        if(IPV6) continue;               
                        return addr;
                    }
                    if (addr instanceof Inet6Address) {
                        if(IPV4) continue;
                        return addr;
                    }
                }
            }
        }
        return null;
    }
	
	/**
	 * Produces text such as "Linux:amd64"; callers test it by substring for Windows, mac and 64.
	 */
	public static String checkOS() {
		return System.getProperty("os.name") + ":" + System.getProperty("os.arch");
	}

	/**
	 * getByName also resolves host names, so a name whose lookup yields an IPv6 address counts as
	 * IPv6; any failure prints a message and returns false.
	 */
	public static boolean isIPv6(String address){
		try {
			InetAddress inet = InetAddress.getByName(address);
			if (inet instanceof Inet6Address)
				return true;
		} catch (Exception ex) {
			MOut.G().println("parse ip format fail");
		}
		return false;
	}
	
	
	/**
	 * Returns the parent of the class's code source location: for a jar, the folder holding the
	 * jar; for a classes directory, that directory's parent. URI.getPath decodes escapes such as
	 * %20 into plain characters.
	 */
	public static String getJarPath(Class cls) {
		String path = "";
		try {
				ProtectionDomain pDomain=cls.getProtectionDomain();
					CodeSource cSource=pDomain.getCodeSource();
					URL loc = cSource.getLocation();
					URI uri = loc.toURI();
					path = new File(uri.getPath()).getParentFile().getPath();
				
			  
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * Asks the board through IPMIOEMPortServiceCommand.checkStunenelVer and folds the answer into
	 * two values: 7 or 9 become 2, any other answer 1. Exceptions from the command reach the
	 * caller.
	 */
	public static int getStunnelVerOnPowerBoard(IPMIInterface mIPMIInterface) throws Exception{
		int stunnelVer = 1;

		IPMIOEMPortServiceCommand portServiceCommand = new IPMIOEMPortServiceCommand(null);
			portServiceCommand.setIPMIInterface(mIPMIInterface);
			stunnelVer=portServiceCommand.checkStunenelVer();
			if(stunnelVer == 7 || stunnelVer == 9 || buildForCMM){
				stunnelVer = 2;
			}
			else{
				stunnelVer = 1;
			}
				
			return stunnelVer;
	}
	
	/**
	 * Ensures exactly one trailing separator so callers can append folder and file names directly:
	 * /tmp becomes /tmp/, while /tmp/ is returned as is.
	 */
	public static String getTmpDir() {
		String temp = System.getProperty("java.io.tmpdir");
		String separator = File.separator;

		if (separator.equals(temp.substring(temp.length() - 1, temp.length())))
			return temp;
		else
			return temp + separator;
	}
	
	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory; failures are
	 * ignored, so callers check exists() afterwards.
	 */
	static void deleteDir(File dir) {
		if (showProgress)
			System.out.print(".");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}
	
	/**
	 * Takes a folder relative to the temp directory and stops the stunnel running from it, then
	 * deletes the folder; nothing happens when the folder or its binary is missing. On Windows it
	 * runs stunnel.exe -exit -quiet and deletes, retrying once after another second if the folder
	 * survives.
	 */
	public static void stopStunnel(String stunnelDirPath){
		if (showProgress)
			System.out.print(".");
		stunnelDirPath = getTmpDir() + stunnelDirPath;
		File stunnelDir = new File(stunnelDirPath);
		String OSsetting = checkOS();
		if (OSsetting.indexOf("Windows") > -1) {
			if (stunnelDir.exists() && new File(stunnelDirPath + "stunnel.exe").exists()) {

				String[] killPath = { stunnelDirPath + "stunnel.exe", "-exit", "-quiet" };


				try {
					if (showProgress)
						System.out.print(".");
					Runtime.getRuntime().exec(killPath);
					Thread.sleep(1000);
					deleteDir(stunnelDir);
					if (stunnelDir.exists()) {
						Runtime.getRuntime().exec(killPath);
						Thread.sleep(1000);
						deleteDir(stunnelDir);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// The binary is stunnel on mac, otherwise stunnel64 or stunnel32 depending on whether
			// os.arch contains 64; the name must match what the factory copied.
			String stunnelExe = "";
			try {
				if (OSsetting.toLowerCase().indexOf("mac") > -1) {
					stunnelExe = "stunnel";
				} else {
					if (OSsetting.indexOf("64") > -1) {
						stunnelExe = "stunnel64";
					} else {
						stunnelExe = "stunnel32";
					}
				}
				
				if (stunnelDir.exists() && new File(stunnelDirPath + stunnelExe).exists()) {
					try {
						// pkill -f matches the full command line, so only stunnel started from
						// this folder is killed; killall below is tried only when the folder still
						// exists.
						ProcessBuilder procBuilder = new ProcessBuilder("pkill", "-f", stunnelDirPath + stunnelExe);
						procBuilder.redirectErrorStream(true);
						Process process = procBuilder.start();
						process.waitFor();

						if (showProgress)
							System.out.print(".");
						Thread.sleep(1000);
						deleteDir(stunnelDir);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (stunnelDir.exists()) {
							ProcessBuilder procBuilder1 = new ProcessBuilder("killall", stunnelDirPath + stunnelExe);
							procBuilder1.redirectErrorStream(true);
							Process process1 = procBuilder1.start();
							process1.waitFor();

							if (showProgress)
								System.out.print(".");
							Thread.sleep(1000);
							deleteDir(stunnelDir);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A surviving folder means neither kill nor delete worked, so hints are
					// printed directly to standard output.
					if (stunnelDir.exists()) {
						System.out.println("1. Please install 'killall' command for stopping stunnel correctly.");
						System.out.println("2. Make sure you have the right to kill process and delete files.");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs iKVM_precheck.jar from the working directory and returns the text after the first
	 * "vmStatus:" marker in its output, or an empty string. Tunnel IP, folder and ports come from
	 * stunnelParameters when given; without them the target is config's IP with ports 5900 and
	 * 623. A given KVMUser overrides config's credentials. The time limit is checked only when a
	 * line arrives, and triggers once elapsed milliseconds divided by 500 exceed 30, i.e. from
	 * 15.5 s.
	 */
	public static String getVMStatus(StunnelParameters stunnelParameters, IPMIInterfaceConfig config,int stunnelVersion,KVMUser user) {
		String stunnelIP = null;
		String path = null;
		String serialPort = "0";
		String sparsePort = "0";
		List<Integer> portList = null;
		if(stunnelParameters != null){
			stunnelIP = stunnelParameters.getStunnelIP();
			path = stunnelParameters.getStunnelFolder();
			portList = stunnelParameters.getSturnnlPortList();
		}
		else{
			stunnelIP = config.getIp();
		}

		String usr = null;
		String pwd = null;
		if (user != null) {
			usr = user.getUsername();
			pwd = user.getPassword();
		} else {
			usr = config.getUserName().trim();
			pwd = config.getPassword().trim();
		}

		String remoteIP = config.getIp();
	
		String vncPort = "5900";
		if (portList != null && portList.size() > 0) {
			vncPort = portList.get(0) + "";
		}
		String vmPort = "623";
		if (portList != null && portList.size() > 1) {
			vmPort = portList.get(1) + "";
		}
		String javaExe;
		  
		// A jre folder in the working directory means a bundled runtime, whose java is run with
		// the OS-specific relative path; otherwise java from the PATH.
		File file = new File("jre");


			if (file.isDirectory()) {

				String os_name = System.getProperty("os.name");
				if (os_name.indexOf("Windows") >= 0){
					javaExe = ".\\jre\\bin\\java";
				}
				else{
					javaExe = "./jre/bin/java";
				}
			} else {
				javaExe = "java";
			}
		// The launcher reads its arguments by position; String.valueOf turns a null IP, user or
		// password into the text "null".
		String[] command = { javaExe, "-Djava.library.path=.", "-jar", "iKVM_precheck.jar",
				String.valueOf(stunnelIP), String.valueOf(usr), String.valueOf(pwd), "null", vncPort,
				vmPort, serialPort, sparsePort, "--BMCIP" + remoteIP, "--stunnelFolder-" + path,
				"--stunnelVer-" + stunnelVersion, "--getvmstatus-" };
		BufferedReader in = null;
		try {
			Process p = Runtime.getRuntime().exec(command);
			InputStream pIn = p.getInputStream();

			in = new BufferedReader(new InputStreamReader(pIn));
			String inline;
			long time1=System.currentTimeMillis();
			while ((inline = in.readLine()) != null) 
			{
				int index=inline.indexOf("vmStatus:");
				if (index > -1) 
				{
					String status_start = "vmStatus:";
					String result = inline.substring(index + status_start.length());
					return result;
				}
				if(((System.currentTimeMillis() - time1) / 500) > 30)
				{
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return "";
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if(null != in)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Same launcher as getVMStatus, with config's credentials, the first tunnel port and fixed
	 * values 623, 0 and 0. Returns true on the first line containing OK and false on one
	 * containing Fail; OK is tested first, so a line with both gives true. The tunnel port list
	 * must not be empty, or get(0) throws.
	 */
	public static boolean preCheck(StunnelParameters stunnelParameters, IPMIInterfaceConfig config,int stunnelVer){
		String stunnelIP = stunnelParameters.getStunnelIP();
		String usr = null;
		String pwd = null;
		usr = config.getUserName().trim();
		pwd = config.getPassword().trim();
		String path = stunnelParameters.getStunnelFolder();
		List<Integer> portList = stunnelParameters.getSturnnlPortList();
		String remoteIP = config.getIp();
		  
		String javaExe;
			if (new File("jre").isDirectory()) {

				String os_name = System.getProperty("os.name");
				if (os_name.indexOf("Windows") >= 0){
					javaExe = ".\\jre\\bin\\java";
				}
				else{
					javaExe = "./jre/bin/java";
				}
			} else {
				javaExe = "java";
			}
		String[] command = { javaExe, "-Djava.library.path=.", "-jar", "iKVM_precheck.jar",
				String.valueOf(stunnelIP), String.valueOf(usr), String.valueOf(pwd), "null",
				String.valueOf(portList.get(0)), "623", "0", "0", "--BMCIP" + remoteIP,
				"--stunnelFolder-" + path, "--stunnelVer-" + stunnelVer };
		BufferedReader in = null;
		try {
			Process p = Runtime.getRuntime().exec(command);
			InputStream pIn = p.getInputStream();
			in = new BufferedReader(new InputStreamReader(pIn));
			String inline;
			long time1=System.currentTimeMillis();
			while ((inline = in.readLine()) != null)
			{
				if (inline.indexOf("OK") > -1)
				{
					try 
					{
						in.close();
					} catch (IOException e)
					 {}
					return true;
				}
				if (inline.indexOf("Fail") > -1)
				{
					try {
						in.close();
					} catch (IOException e) 
					{}
					return false;
				}
				// Checked only when a line arrives: from 11 s (more than ten whole seconds) the
				// method gives up with false; end of output or an I/O error also gives false.
				if(((System.currentTimeMillis() - time1) / 1000) > 10)
				{
					break;
				}
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			
			try {
				if(null != in)
				in.close();
			} catch (IOException e) 
			{}
		}
		return false;
	}
	
	public static String testADMIN(){
		String usr="TEST";
		return usr;
	}
	
	public static String getEtcRelease() {  

		String[] command = { "/bin/sh", "-c", "cat /etc/*-release" };
		String OSRelease = "";
		String inline = null;
		BufferedReader in = null;
		try {

			Process p = Runtime.getRuntime().exec(command);

			InputStream pIn = p.getInputStream();
			in = new BufferedReader(new InputStreamReader(pIn));

			while ((inline = in.readLine()) != null) {
				if (-1 < inline.indexOf("PRETTY_NAME")) {
					return inline;
				}
				if (inline.contains("CentOS") && inline.contains("6")) {
					return inline;
				}

				if (inline.contains("Red Hat") && inline.contains("6.")) {
					return inline;
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return OSRelease;

	}
	
	/**
	 * Returns 0 for IPv4, 1 for IPv6 and -1 when resolution fails; getByName resolves host names
	 * too, so a resolvable name is accepted, not only literal addresses.
	 */
	public static int isaIP(String host) {
		int ip;
		try {
			InetAddress inetAddr = InetAddress.getByName(host);
			
			if (inetAddr instanceof Inet4Address)
				ip = 0;
			else if (inetAddr instanceof Inet6Address)
				ip = 1;
			else
				ip = -1;
		} catch (Exception ex) {
			ip = -1;
		}
		return ip;
	}

	/**
	 * Parses SELTime with the pattern yyyy/MM/dd HH:mm:ss. For versions 5, 11 and 13 it must fall
	 * strictly inside a fixed validity window; for 15 it must lie within 3650 days either side of
	 * the local clock; any other version passes. A time out of range prints a warning and returns
	 * false, and a malformed time throws DateTimeParseException for the checked versions.
	 */
	public static boolean validateSELwithCertifcateTime(String SELTime, int kvmStunnelVer) {

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
		boolean validate = false;
		if (kvmStunnelVer == 5 || kvmStunnelVer == 11 || kvmStunnelVer == 13)
		{
			LocalDateTime selLocalTime = LocalDateTime.parse(SELTime, formatter);

			LocalDateTime validFrom = LocalDateTime.parse("2016/05/19 09:44:10", formatter);
			LocalDateTime expiredTime = LocalDateTime.parse("2026/05/17 09:44:10", formatter);

			if (selLocalTime.isAfter(validFrom) && selLocalTime.isBefore(expiredTime)) {
				validate = true;
			} else {
				System.out.println("The sel time is " + SELTime
						+ ", please correct the time or it may cause the KVM connection fail.");
			}
		} else if (kvmStunnelVer == 15) {
			LocalDateTime selLocalTime = LocalDateTime.parse(SELTime, formatter);
			LocalDateTime now = LocalDateTime.now();

			Duration duration = Duration.between(selLocalTime, now);
			// toDays truncates toward zero, so 3649 days and 23 hours still passes, while exactly
			// 3650 days fails.
			if (duration.toDays() < 3650 && duration.toDays() > -3650) {
				validate = true;
			} else {
				System.out.println("The sel time is " + SELTime
						+ ", please correct the time or it may cause the KVM connection fail.");
			}
		} else {
			validate = true;
		}
		return validate;
	}
	public static void main(String[] args) {
	}
	
	
	
	
}
