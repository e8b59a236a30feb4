/*
 * Takes a screenshot of a managed server's remote console by launching sc.jar in a separate Java
 * process. runCommand first checks lockdown, device support and product key, then builds an
 * argument list from the user's parameters. It asks the BMC over IPMI for a tunnel version: a
 * positive value routes the capture through a locally started tunnel (startRemoteScreenCapture
 * with nine arguments), otherwise the child connects straight to the raw KVM port. Both capture
 * paths build their command line with buildCaptureCommand. They turn the child's output and exit
 * into statusCode, where 0x95 marks failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.IPMISELCommand;
import com.velvera.ipmi.stunnel.StunnelParameterBuilder;
import com.velvera.ipmi.stunnel.StunnelParameters;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tw.com.aten.bean.InfoRepository;
import tw.com.aten.vstorage.VirtualStorage;

public class RemoteScreenCaptureIKVMCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {

        if(checkIfSystemLockdown())
            return;

        if(!isATENKVMSupported()){
            printUnavailableMessage();
            return;
        }
        if (checkIfSWProductKeyNotActivated())
            return;

        // The jar's own directory holds sc.jar and its native libraries; later overloads rely on
        // this trailing separator when appending "sc.jar".
        String vsPath = getJarPath(this.getClass()) + File.separator;
        if (!new File(vsPath + "sc.jar").exists()) {
            MOut.getForCommand(this).println("Cannot find sc.jar");
            this.statusCode = 0x95;
            return;
        }

        int sslVar = 0;
        String tmpfilename = "";
        if (this.getParameters() != null) {
            // For example, parameters ["ssl", "shot.Png"] set sslVar to 1 and give tmpfilename "
            // ssl --filename-shot.png shot.png". Each parameter not ending in png, jpg, PNG or
            // JPG, "ssl" included, is appended after a space.
            for (int count = 0; count < this.getParameters().length; count++) {
                if ("ssl".equalsIgnoreCase(this.getParameters()[count]))
                    sslVar = 1;
                
                // All-lower or all-upper image names replace everything gathered so far with the
                // single "--filename-" token and skip the append below.
                if(this.getParameters()[count].endsWith("png") || this.getParameters()[count].endsWith("jpg")
                		|| this.getParameters()[count].endsWith("PNG") || this.getParameters()[count].endsWith("JPG") ){
                	tmpfilename = "--filename-" + this.getParameters()[count];
                	continue;
                }
                
                String filename = this.getParameters()[count];
                // Mixed-case extensions such as ".Png" are matched here and only their last three
                // characters are lower-cased before use.
                if (validateFileExtensionName(filename)){
                	filename = filename.substring(0,filename.length()-3) + filename.substring(filename.length()-3).toLowerCase();
                	tmpfilename = "--filename-" + filename;
                }
                tmpfilename = tmpfilename + " " + filename;
            }
        }
        
        IPMIOEMPortServiceCommand cmd = new IPMIOEMPortServiceCommand(null);
        cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        int stunnelVer = 0;
        try {
            // Port query 0x0F is read as the tunnel version; any failure leaves 0 and selects the
            // direct KVM path.
            stunnelVer = cmd.getPort((byte) 0x0F);
        } catch (Exception e) {
        }

        String IP = config.getIp();
        if (stunnelVer > 0) {
        	IPMISELCommand selCmd = new IPMISELCommand(null);
            selCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
            // The BMC's SEL time is checked against the certificate time for this version before
            // any tunnel is built.
            StunnelUtility.validateSELwithCertifcateTime(selCmd.getSELTimeWithFormat(), stunnelVer);
            StunnelParameters stunnelParameters = null;
            
            // An "ssl" parameter or version 0x0D both switch to version 11.
            if (sslVar != 0 || stunnelVer == 0x0D)
            	stunnelVer = 11;
            
            MOut.getForCommand(this).println("This device support stunnel.");
            
            try{
	            byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
	            stunnelParameters = StunnelParameterBuilder.runByFunction(stunnelVer, IP, config.getUserName(), config.getPassword(), cmd, guid, "sc");
	            // A null parameter set or a user that already has a KVM session connected ends
	            // with 0x95 and no message.
	            if(stunnelParameters == null){
	            	this.statusCode = 0x95;
	                return;
	            }
	            if(stunnelParameters.getUser() != null && stunnelParameters.getUser().isKVMSessionConnected()){
	            	this.statusCode = 0x95;
	            	return;
	            }
            }catch(Exception e){
            	MOut.getForCommand(this).println(e.getMessage());
                this.statusCode = 0x95;
                return;
            }
            
            try {
            	// Version 5 starts the tunnel, then checks the native library and the user through
            	// the first tunnel port and port 623. If that check fails, the tunnel is stopped
            	// and rebuilt as version 11 without the GUID before capturing.
            	if(stunnelVer == 0x05){
                    // check support remote video aten library.
                    StunnelUtility.configAndStartStunnel(stunnelParameters, ipmiCMMOEMCommand.getIPMIInterface(), stunnelParameters.getCAMode());
                    if (!VirtualStorage.loadLibraryAndValidateUser(stunnelVer, InfoRepository.createInfoRepository(stunnelParameters.getStunnelIP(), config.getUserName(), config.getPassword(), stunnelParameters.getSturnnlPortList().get(0), 623))) {
                    	StunnelUtility.stopStunnel(stunnelParameters.getStunnelFolder());
                    	stunnelVer = 11;
                    	stunnelParameters = StunnelParameterBuilder.runByFunction(stunnelVer, IP, config.getUserName(), config.getPassword(), cmd, null, "sc");
                    	StunnelUtility.configAndStartStunnel(stunnelParameters, ipmiCMMOEMCommand.getIPMIInterface(), stunnelParameters.getCAMode());
                    }
                } else {
                	StunnelUtility.configAndStartStunnel(stunnelParameters, ipmiCMMOEMCommand.getIPMIInterface(), stunnelParameters.getCAMode());
                }

                String username = config.getUserName();
                String password = config.getPassword();
            	// A user supplied by the tunnel parameters replaces the configured credentials for
            	// the child process.
            	if(stunnelParameters.getUser() != null){
            		username = stunnelParameters.getUser().getUsername();
            		password = stunnelParameters.getUser().getPassword();
            	}

                startRemoteScreenCapture(vsPath, stunnelParameters.getStunnelIP(), stunnelParameters.getSturnnlPort(), username, password, tmpfilename, stunnelParameters.getStunnelFolder(),stunnelParameters.getBMCIP(), stunnelVer);
            } catch (Exception e){
                // This path prints a message and reports failure.
                MOut.getForCommand(this).println("Config stunnel or start stunnel fail");
                this.statusCode = 0x95;
            }
        } else {
        	// 5900 stays the port when query 0x02 throws IPMIException; other exceptions from
        	// getPort propagate out of runCommand.
        	int kvm_port = 5900;
            try {
                //Get raw KVM port
                kvm_port = cmd.getPort((byte) 0x02);
            } catch (IPMIException e) {
            }
            startRemoteScreenCapture(vsPath, IP, config.getUserName(), config.getPassword(), tmpfilename, kvm_port);
        }
    }

    /**
     * Direct capture with the default KVM port 5900.
     */
    public void startRemoteScreenCapture(String vsPath, String host, String userName, String password, String tmpFileName) {
        startRemoteScreenCapture(vsPath, host, userName, password, tmpFileName, 5900);
    }

    /**
     * Runs the child on a worker thread so the caller can bound the whole capture at 60 seconds.
     * procHolder hands the started Process back to the caller so it can be destroyed on timeout.
     */
    public void startRemoteScreenCapture(String vsPath, String stunnelIP, String sturnnlPort, String username, String password, String tmpfilename, String stunnelFolder, String bmcIP, int stunnelVer) {

        try {

        	// The port option has no separator ("--port" + port), unlike the folder and version
        	// options.
        	List<String> cmdList = buildCaptureCommand(vsPath, stunnelIP, username, password, tmpfilename,
        			"--port" + sturnnlPort, "--stunnelFolder-" + stunnelFolder, "--stunnelVer-" + stunnelVer);
        	final AtomicReference<Process> procHolder = new AtomicReference<>();

        	// Inside the lambda, this is the enclosing command, so statusCode and output go to the
        	// same command as the caller.
        	Thread t = new Thread(() -> {
            	BufferedReader stdInput = null;
            	Process proc = null;
            	InputStream is = null;

                try {
                	ProcessBuilder pb = new ProcessBuilder(cmdList);
                	// Merging stderr into stdout lets one loop see the display error, crash
                	// markers and "Error" lines in the order they occur.
                	pb.redirectErrorStream(true);
                	proc = pb.start();
                	procHolder.set(proc);

                	is = proc.getInputStream();
                    stdInput = new BufferedReader(new InputStreamReader(is));

                    String s;
                    while ((s = stdInput.readLine()) != null) {
                        // Lines containing "Buf" or "singal" are dropped without effect. The
                        // remaining checks run in order, so a line with both "#" and "Error" is
                        // skipped rather than treated as failure.
                        if (s.indexOf("Buf") == -1 && s.indexOf("singal") == -1) {
                        	if(s.indexOf("XOpenDisplay") != -1){
	                    		MOut.getForCommand(this).println("If you are running rsc command via ssh, please have following setting");
	                            MOut.getForCommand(this).println("export DISPLAY=:0.0");
	                            this.statusCode = 0x95;
	                            // Returning here skips waitFor; the finally block still destroys
	                            // the child.
	                            return;
	                    	} if(s.indexOf("A fatal error has been detected") > -1 || s.indexOf("Failed to write core dump") > -1){
	                            MOut.getForCommand(this).println("iKVM No Signal");
	                            // A crash marker only ends reading, so the exit code below still
	                            // decides the status.
	                            break;
	                    	} else if (s.indexOf("#") > -1){
	                    		// skip the remaining lines of a JVM crash report
	                    		continue;
	                    	} else if (s.indexOf("runImage") !=-1 || s.indexOf("Error") != -1 ){
	                    		this.statusCode = 0x95;
	                            MOut.getForCommand(this).println("Get remote screenshot fail");
	                            return;
	                    	}else
                    			MOut.getForCommand(this).println(s);
                    	}
                    }

                    boolean finished = false;
                    try {
                        // After output ends, the child gets 30 more seconds to exit before it is
                        // destroyed.
                        finished = proc.waitFor(30, TimeUnit.SECONDS);
                        if (!finished)
                            proc.destroy();
                    } catch (InterruptedException e) {
                        // An interrupt leaves finished false, so the status below becomes 0x95
                        // after printing "Timeout." without a newline.
                        MOut.getForCommand(this).print("Timeout.");
                    }
                    // Success requires both a timely exit and exit code 0.
                    if (finished && proc.exitValue() == 0)
                        this.statusCode = 0;
                    else
                        this.statusCode = 0x95;
                } catch (IOException e) {
                    MOut.getForCommand(this).println("Failed ");
                    this.statusCode = 0x95;
                } finally {
                    if (stdInput != null) {
                        try {
                        	stdInput.close();
                        } catch (IOException ex) {
                        }
                    }
                    if (proc != null) {
                        proc.destroy();
                    }
                }
            });

            t.start();
            try{
            	// The caller waits at most 60 seconds; if the worker is still alive, its child is
            	// stopped and failure is reported once the worker ends.
            	t.join(60000);
            	// If the worker is still alive, the child is destroyed first. That closes its
            	// output stream, which ends the worker's read loop so the untimed join below can
            	// return.
            	if(t.isAlive()){
            		Process running = procHolder.get();
            		if (running != null)
            			running.destroy();
            		// The interrupt also breaks a worker blocked in waitFor, which then takes the
            		// "Timeout." path.
            		t.interrupt();
            		t.join();
            		MOut.getForCommand(this).println("Command execution timed out.");
            		this.statusCode = 0x95;
            	}
            }catch(InterruptedException e){
            	e.printStackTrace();
            }

        } catch (Exception e) {
            MOut.getForCommand(this).println(" Failed " + e);
            this.statusCode = 0x95;
        }
    }

    /**
     * Direct capture passes "--kvmport" + port. stderr is drained on its own thread so a full
     * error pipe cannot block the child while stdout is being read.
     */
    public void startRemoteScreenCapture(String vsPath, String host, String userName, String password, String tmpFileName, int port) {

        List<String> cmdList = buildCaptureCommand(vsPath, host, userName, password, tmpFileName, "--kvmport" + port);

        BufferedReader stdInput = null;
        BufferedReader stdError = null;
        Process proc = null;

        try {
            proc = Runtime.getRuntime().exec(cmdList.toArray(new String[0]));
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            stdInput = new BufferedReader(isr);

            InputStream es = proc.getErrorStream();
            InputStreamReader esr = new InputStreamReader(es);
            stdError = new BufferedReader(esr);
            final BufferedReader errReader = stdError;
            final List<String> errLines = new LinkedList<>();
            Thread errThread = new Thread(() -> {
                try {
                    String line;
                    while ((line = errReader.readLine()) != null)
                        errLines.add(line);
                } catch (IOException e) {
                }
            });
            errThread.start();

            String s;
            // Standard error is collected on a separate thread while standard output is read.
            while ((s = stdInput.readLine()) != null) {
                if (s.indexOf("Buf") == -1 && s.indexOf("singal") == -1)
                    MOut.getForCommand(this).println(s);
            }

            // join both waits for all error lines and makes the list's contents visible to this
            // thread before scanning.
            errThread.join();
            for (String errLine : errLines) {
                // A display error is only acted on after stdout has ended, and then the child's
                // exit code is not read.
                if (errLine.indexOf("XOpenDisplay") != -1) {
                    MOut.getForCommand(this).println("If you are running rsc command via ssh, please have following setting");
                    MOut.getForCommand(this).println("export DISPLAY=:0.0");
                    this.statusCode = 0x95;
                    return;
                }
            }

            // There is no timeout on this path, and the child's exit code becomes statusCode
            // unchanged.
            proc.waitFor();
            this.statusCode = proc.exitValue();

        } catch (IOException e) {
            MOut.getForCommand(this).println(" Failed");
            this.statusCode = 0x95;
        } catch (Exception e) {
            MOut.getForCommand(this).println(" Failed " + e);
            this.statusCode = 0x95;
        } finally {
            try {
                if (stdInput != null) {
                    stdInput.close();
                }
                if (stdError != null) {
                    stdError.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Argument order is java, library path, -jar, sc.jar, host, user, password, filename tokens,
     * then options.
     */
    private static List<String> buildCaptureCommand(String vsPath, String host, String userName, String password, String tmpFileName, String... options) {
        List<String> cmdList = new LinkedList<>();
        // A "jre" directory relative to the working directory wins over the java found on the
        // PATH.
        if (new File("jre").isDirectory()) {
            if (System.getProperty("os.name").indexOf("Windows") >= 0)
                cmdList.add(".\\jre\\bin\\java");
            else
                cmdList.add("./jre/bin/java");
        } else {
            cmdList.add("java");
        }
        // sc.jar and its native libraries are taken from the jar directory checked in runCommand.
        cmdList.addAll(Arrays.asList("-Djava.library.path=" + vsPath, "-jar", vsPath + "sc.jar"));
        // String.valueOf turns a null host, user or password into the text "null" instead of
        // failing.
        cmdList.add(String.valueOf(host));
        cmdList.add(String.valueOf(userName));
        cmdList.add(String.valueOf(password));
        if (tmpFileName != null) {
            // Splitting on single spaces and dropping blank tokens removes the leading empty token
            // from strings like " ssl".
            for (String token : tmpFileName.split(" ")) {
                if (!token.trim().isEmpty())
                    cmdList.add(token);
            }
        }
        cmdList.addAll(Arrays.asList(options));
        return cmdList;
    }

    public void printUnavailableMessage() {
        MOut.getForCommand(this).println("This function is unavailable for this device.");
    }

    /**
     * True only for a non-null GUID that matches none of the listed device families; a null GUID
     * makes the command unavailable.
     */
    public boolean isATENKVMSupported() {
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        return guid != null &&
                !IPMIMessagingCommand.isCMMGUID(guid) &&
                !IPMIMessagingCommand.isOfficeBladeCMMGUID(guid) &&
                !IPMIMessagingCommand.isTwinBladeCMMGUID(guid) &&
                !IPMIMessagingCommand.isNormalBladeCMMGUID(guid) &&
                !IPMIMessagingCommand.isSIMBL(guid) &&
                !IPMIMessagingCommand.isPepperconGUID(guid) &&
                !IPMIMessagingCommand.isPepperconNoneKVMGUID(guid) &&
                (!IPMIMessagingCommand.isOSAGUID(guid)) &&
                (!IPMIMessagingCommand.isAMIGUID(guid)) &&
                (!IPMIMessagingCommand.isAMISIMBLGUID(guid)) &&
                (!IPMIMessagingCommand.isAMIX9GUID(guid)) &&
                (!IPMIMessagingCommand.isAMIAspeedGUID(guid)) &&
                (!IPMIMessagingCommand.isMicroBladeCMMGUID(guid)) &&
                (!IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid)) &&
                (!IPMIMessagingCommand.isCB3GUID(guid)) &&
                (!IPMIMessagingCommand.isAMIOnBoardGUID(guid)) &&
                (!IPMIMessagingCommand.isAMIAddOnGUID(guid)) &&
                (!IPMIMessagingCommand.isRenesasATENGUID(guid)) &&
                (!IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid))
                ;
    }


    /**
     * Computes HMAC-MD5 over the key's bytes, keyed with the current local date formatted as eight
     * yyyyMMdd characters, so the result changes daily. It returns uppercase or lowercase hex as
     * bytesToHexNoSpace produces, or "" if the MAC cannot be set up.
     */
    public static String getT(String key) {
        Date currentdate = Calendar.getInstance().getTime();//初始化日期
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");//格式日期
        //进行算法加密
        byte[] h1 = format.format(currentdate).getBytes();
        byte[] h2 = key.getBytes();
        byte[] t = null;
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            SecretKeySpec secret = new SecretKeySpec(h1, "HmacMD5");
            mac.init(secret);
            t = mac.doFinal(h2);
        } catch (IllegalStateException  e) {
        } catch (InvalidKeyException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        return t != null ? ByteUtility.bytesToHexNoSpace(t) : "";
    }
    
    /**
     * Case-insensitive check that the name ends exactly at ".png" or ".jpg"; \z rejects a trailing
     * newline, and "photo.JpG" matches.
     */
    public boolean validateFileExtensionName(String filename){
    	Pattern pngregex = Pattern.compile("\\.(p|P)(n|N)(g|G)\\z");
    	Pattern jpgregex = Pattern.compile("\\.(j|J)(p|P)(g|G)\\z");
    	return pngregex.matcher(filename).find() || jpgregex.matcher(filename).find();
    }
}
