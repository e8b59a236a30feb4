/*
 * Runs a keyboard operation file against a remote device by launching ko.jar as a separate Java
 * process. The child connects either straight to the device's KVM port or through a locally
 * started stunnel. runCommand first checks lockdown, KVM support by device GUID, product-key
 * activation and the presence of ko.jar. It then splits the parameters into a file name and an
 * optional ssl flag. A port query over the shared IPMI interface picks the path: a positive result
 * builds and starts stunnel and calls the nine-argument startKeyboardOperation, otherwise the
 * six-argument overload runs with the queried or default KVM port. statusCode holds the outcome:
 * 149 on the failures handled here, or the child's exit code when the child is waited for.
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
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tw.com.aten.bean.InfoRepository;
import tw.com.aten.vstorage.VirtualStorage;

public class RemoteKeyboardOperationIKVMCommand extends SuperBladeCommand {

   /**
    * Rejects a missing parameter array before runCommand runs, printing the help text and setting
    * statusCode 147 so the caller can tell this case from the 149 failures later on.
    */
   @Override
   public boolean preValidate() {
      if (parameters == null) {
         MOut.getForCommand(this).println("No keyboard operation file path");
         MOut.getForCommand(this).println("");
         MOut.getForCommand(this).println(help().toString());
         this.statusCode = 147;
         return false;
      }
      return true;
   }

   @Override
   public void runCommand() throws Exception {
      // Lock down
      if (checkIfSystemLockdown()) {
         return;
      }

      if (!isATENKVMSupported()) {
         printUnavailableMessage();
         return;
      }

      if (checkIfSWProductKeyNotActivated()) {
         return;
      }

      // The base path ends with a separator, so ko.jar and the native library path below can be
      // built by plain concatenation.
      String basePath = getJarPath(this.getClass()) + File.separator;

      // ko.jar is looked for, and later launched, next to this class's jar.
      if (!new File(basePath + "ko.jar").exists()) {
         MOut.getForCommand(this).println("Cannot find ko.jar");
         this.statusCode = 149;
         return;
      }

      String fileName = "";

      boolean ssl_flag = false;

      // Tokens before the first "ssl" (case-insensitive) are joined into fileName, each with a
      // leading space, and tokens after it are dropped. For example, ["ops.txt", "ssl", "x"] gives
      // fileName " ops.txt" and ssl_flag true. With no parameters, fileName stays empty.
      String[] strPara = getParameters();

      // stunnel or non-stunnel
      if (strPara != null) {
         for (int i = 0; i < getParameters().length; i++) {
            if ("ssl".equalsIgnoreCase(getParameters()[i])) {
               ssl_flag = true;
               break;
            }

            fileName = fileName + " " + getParameters()[i];
         }

      }

      // This port-service command shares the CMM OEM command's IPMI interface. It is used for both
      // port queries and is also handed to the stunnel parameter builder.
      IPMIOEMPortServiceCommand portServiceOemCommand = new IPMIOEMPortServiceCommand(null);
      portServiceOemCommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
      int returnPort = 0;
      // Any failure of this query leaves returnPort at 0, which sends control to the non-stunnel
      // branch below.
      try {
         returnPort = portServiceOemCommand.getPort((byte) 0x0F);

      } catch (Exception e) {

      }

      String iPAddress = this.config.getIp();
      // stunnel
      if (returnPort > 0) {
         IPMISELCommand oem = new IPMISELCommand(null);
         oem.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
         // Runs before the port value is changed below, so it receives the port exactly as the
         // device reported it, together with the SEL time read over the same interface.
         StunnelUtility.validateSELwithCertifcateTime(oem.getSELTimeWithFormat(), returnPort);
         // An explicit ssl request, or a reported value of 13, both replace the port value with 11
         // before the stunnel parameters are built.
         if (ssl_flag || returnPort == 13) {
            returnPort = 11;
         }
         MOut.getForCommand(this).println("This device support stunnel.");
         byte[] guid = null;
         StunnelParameters sp = null;
         try {
            guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
            sp = StunnelParameterBuilder.runByFunction(returnPort, iPAddress, this.config.getUserName(), this.config.getPassword(), portServiceOemCommand, guid, "ko");
            if (sp == null) {
               this.statusCode = 149;
               return;
            }
            // An existing user with a connected KVM session ends the command with 149 and no
            // message, before stunnel is started.
            if (sp.getUser() != null && sp.getUser().isKVMSessionConnected()) {
               this.statusCode = 149;
               return;
            }

         } catch (Exception e) {
            MOut.getForCommand(this).println(e.getMessage());
            this.statusCode = 149;
            return;
         }
         try {
            // For value 5, stunnel is started and the user is then validated through
            // VirtualStorage over the first stunnel port. If validation fails, stunnel is stopped
            // and rebuilt with value 11 and no GUID, then started again. That 11 is later passed
            // on as the stunnel version.
            if (returnPort == 5) {
               StunnelUtility.configAndStartStunnel(sp, this.ipmiCMMOEMCommand.getIPMIInterface(), sp.getCAMode());
               InfoRepository info = null;
               info = InfoRepository.createInfoRepository(sp.getStunnelIP(), this.config.getUserName(), this.config.getPassword(), (Integer) sp.getSturnnlPortList().get(0), 623);

               if (!VirtualStorage.loadLibraryAndValidateUser(returnPort, info)) {
                  StunnelUtility.stopStunnel(sp.getStunnelFolder());
                  String userName = this.config.getUserName();
                  String password = this.config.getPassword();
                  String[] strings = { "ko" };
                  returnPort = 11;
                  sp = StunnelParameterBuilder.runByFunction(returnPort, iPAddress, userName, password, portServiceOemCommand, null, strings);
                  StunnelUtility.configAndStartStunnel(sp, this.ipmiCMMOEMCommand.getIPMIInterface(), sp.getCAMode());
               }
            } else {
               StunnelUtility.configAndStartStunnel(sp, this.ipmiCMMOEMCommand.getIPMIInterface(), sp.getCAMode());
            }
            // Credentials from the stunnel parameters' user, when present, replace the configured
            // ones for the child process.
            String userName = this.config.getUserName();
            String password = this.config.getPassword();
            if (sp.getUser() != null) {
               userName = sp.getUser().getUsername();
               password = sp.getUser().getPassword();
            }

            // The stunnel port goes into the "--port" argument and returnPort into
            // "--stunnelVer-", so the child connects to the local stunnel endpoint, not the device
            // address.
            startKeyboardOperation(basePath, sp.getStunnelIP(), sp.getSturnnlPort(), userName, password, fileName, sp.getStunnelFolder(), iPAddress, returnPort);

         } catch (Exception ex1) {
            MOut.getForCommand(this).println("Config stunnel or start stunnel fail");
            this.statusCode = 149;
         }

      } else {
         // non-stunnel case - get port by oempacket
         int kvmPort = 5900; // set default kvm port
         // Only an IPMIException falls back to 5900; any other exception from the query leaves
         // runCommand.
         try {
            kvmPort = portServiceOemCommand.getPort((byte) 0x02);
         } catch (IPMIException ipe) {
         }

         startKeyboardOperation(basePath, iPAddress, this.config.getUserName(), this.config.getPassword(), fileName, kvmPort);
      }
   }

   /**
    * Builds and runs ko.jar with the device address, credentials, file-name tokens and KVM port.
    * It blocks until the child exits and copies its exit code into statusCode.
    */
   public void startKeyboardOperation(String basePath, String iPAddress, String userName, String password, String fileName, int returnPort) {
      String javaCmd = "java";

      // The jre directory is looked up relative to the current working directory, which the child
      // process inherits.
      if (new File("jre").isDirectory()) {
         // On Windows the bundled java path uses backslashes, and elsewhere it uses a "./" prefix.
         // Either way it only resolves if the child's working directory still contains jre.
         if (System.getProperty("os.name").indexOf("Windows") >= 0) {
            javaCmd = ".\\jre\\bin\\" + javaCmd;
         } else {
            javaCmd = "./jre/bin/" + javaCmd;
         }
      }

      List<String> cmd = new ArrayList<String>();
      cmd.add(javaCmd);
      // Native libraries for the child are loaded from the directory of ko.jar.
      cmd.add("-Djava.library.path=" + basePath);
      cmd.add("-jar");
      cmd.add(basePath + "ko.jar");
      cmd.add(String.valueOf(iPAddress));
      cmd.add(String.valueOf(userName));
      cmd.add(String.valueOf(password));
      addFileNameArguments(cmd, fileName);
      // The port is appended with no separator, for example 5900 gives "--kvmport5900".
      cmd.add("--kvmport" + returnPort);

      Process process = null;
      try {
         // Both child streams are discarded, so the child can never block on a full pipe even
         // though nothing here reads them.
         process = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
         process.waitFor();
         this.statusCode = process.exitValue();
         MOut.getForCommand(this).println("Done");
      } catch (IOException ioe) {
         MOut.getForCommand(this).println(" Failed");
         this.statusCode = 149;
      } catch (Exception e) {
         MOut.getForCommand(this).println(" Failed " + e);
         this.statusCode = 149;
      }

   }

   public void startKeyboardOperation(String basePath, String iPAddress, String userName, String password, String fileName, String stunnelFoldername) {
      // the last argument is ignored; the default KVM port is used
      startKeyboardOperation(basePath, iPAddress, userName, password, fileName, 5900);
   }

   /**
    * Stunnel variant of the launch. The child's stdout is read instead of discarded, and extra
    * arguments carry the stunnel port, folder and version, each joined to its flag with no space.
    */
   public void startKeyboardOperation(String basePath, String iPAddress, String timestr, String userName, String password, String fileName, String stunnelFoldername, String ip,
         int version) {
      String javaCmd = "java";

      if (new File("jre").isDirectory()) {
         if (System.getProperty("os.name").indexOf("Windows") >= 0) {
            javaCmd = ".\\jre\\bin\\" + javaCmd;
         } else {
            javaCmd = "./jre/bin/" + javaCmd;
         }
      }

      List<String> cmd = new ArrayList<String>();
      cmd.add(javaCmd);
      cmd.add("-Djava.library.path=" + basePath);
      cmd.add("-jar");
      cmd.add(basePath + "ko.jar");
      cmd.add(String.valueOf(iPAddress));
      cmd.add(String.valueOf(userName));
      cmd.add(String.valueOf(password));
      addFileNameArguments(cmd, fileName);
      cmd.add("--port" + timestr);
      cmd.add("--stunnelFolder-" + stunnelFoldername);
      cmd.add("--stunnelVer-" + version);

      BufferedReader input = null;
      try {
         // Only stderr is discarded, because stdout is read below. Reading it to the end keeps the
         // child from stalling on a full output pipe.
         Process proc = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
         input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
         String line = "";
         String OSname = StunnelUtility.checkOS();
         // On non-Windows systems every line is read and dropped until the child closes stdout,
         // and only then is the child waited for. On Windows the first line returns early, leaving
         // statusCode unchanged; the finally block still closes the reader.
         while ((line = input.readLine()) != null) {
            // on Windows only the first output line is shown, without waiting for the process
            if (OSname.indexOf("Windows") > -1) {
               MOut.getForCommand(this).println(line);
               return;
            }
         }
         proc.waitFor();
         this.statusCode = proc.exitValue();
         MOut.getForCommand(this).println("Done");
      } catch (IOException ioe) {
         MOut.getForCommand(this).println(" Failed");
         this.statusCode = 149;
      } catch (Exception e) {
         MOut.getForCommand(this).println(" Failed " + e);
         this.statusCode = 149;
      } finally {
         if (input != null) {
            try {
               input.close();
            } catch (IOException e) {
            }
         }
      }

   }

   /**
    * Trims the file name and splits it on runs of whitespace, skipping empty pieces. For example,
    * " a.txt" becomes ["a.txt"], and an empty name adds nothing. A path containing spaces becomes
    * several separate arguments.
    */
   private static void addFileNameArguments(List<String> cmd, String fileName) {
      for (String part : String.valueOf(fileName).trim().split("\\s+")) {
         if (part.length() > 0) {
            cmd.add(part);
         }
      }
   }

   /**
    * Text printed only by preValidate, describing the bracketed key, macro and delay syntax that
    * ko.jar reads from the operation file.
    */
   private static StringBuffer help() {
      StringBuffer helpStr = new StringBuffer();
      helpStr.append(" ============================================================================\n");
      helpStr.append(" |                     Remote Keyboard Operation Help                       |\n");
      helpStr.append(" ============================================================================\n");
      helpStr.append(" Keyboard Operation Parameters List\n");
      helpStr.append(" ----------------------------------\n");
      helpStr.append(" Alphanumeric Keys : A-Z, a-z, 0-9, Symbols Keys (example: ,./!#%& ... etc)\n");
      helpStr.append(" Modifier Keys     : [Shift], [Ctrl], [Alt], [Win]\n");
      helpStr.append(" Navigation Keys   : [Up], [Down], [Left], [Right], [PageUp], [PageDown],\n");
      helpStr.append("                     [Home], [End]\n");
      helpStr.append(" Editing Keys      : [Enter], [Backspace], [Insert], [Delete], [Tab], [Space]\n");
      helpStr.append(" Miscellaneous Keys: [PrtSc], [Pause], [Esc], [F1]-[F12]\n");
      helpStr.append(" Macro Key example : [Ctrl+Alt+Delete], [Alt+F4], [Ctrl+v] ... etc\n");
      helpStr.append(" Delay Parameter   : [Delay=?h?m?s], [Delay=?m?s], [Delay=?s]\n");
      helpStr.append("\n");
      helpStr.append("\n");
      helpStr.append(" Keyboard Operation File Sample\n");
      helpStr.append(" ------------------------------\n");
      helpStr.append(" [Ctrl+Alt+Delete][Delay=5s]\n");
      helpStr.append(" password[Enter][Delay=10s]\n");
      helpStr.append(" cmd[Enter][Delay=1s]\n");
      helpStr.append(" ipconfig[Enter]\n");
      return helpStr;
   }

   public void printUnavailableMessage() {
      MOut.getForCommand(this).println("This function is unavailable for this device.");
   }

   /**********************************
    * check if platform supports KVM *
    **********************************/
   public boolean isATENKVMSupported() {
      // Returns false when no GUID can be read. Otherwise it returns true only if the GUID matches
      // none of the listed checks.
      byte[] reportGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());

      return reportGUID != null && (!IPMIMessagingCommand.isCMMGUID(reportGUID)) && (!IPMIMessagingCommand.isOfficeBladeCMMGUID(reportGUID)) && (!IPMIMessagingCommand.isTwinBladeCMMGUID(reportGUID))
            && (!IPMIMessagingCommand.isNormalBladeCMMGUID(reportGUID)) && (!IPMIMessagingCommand.isSIMBL(reportGUID)) && (!IPMIMessagingCommand.isPepperconGUID(reportGUID))
            && (!IPMIMessagingCommand.isPepperconNoneKVMGUID(reportGUID)) && (!IPMIMessagingCommand.isOSAGUID(reportGUID)) && (!IPMIMessagingCommand.isAMIGUID(reportGUID))
            && (!IPMIMessagingCommand.isAMISIMBLGUID(reportGUID)) && (!IPMIMessagingCommand.isAMIX9GUID(reportGUID)) && (!IPMIMessagingCommand.isAMIAspeedGUID(reportGUID))
            && (!IPMIMessagingCommand.isMicroBladeCMMGUID(reportGUID)) && (!IPMIMessagingCommand.isMicroBladeCMM64MBGUID(reportGUID)) && (!IPMIMessagingCommand.isCB3GUID(reportGUID))
            && (!IPMIMessagingCommand.isAMIOnBoardGUID(reportGUID)) && (!IPMIMessagingCommand.isAMIAddOnGUID(reportGUID)) && !IPMIMessagingCommand.isRenesasATENGUID(reportGUID)
            && !IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(reportGUID);
   }

   /**
    * Computes an HMAC-MD5 of dataText, keyed by today's local date formatted as eight digits
    * (yyyyMMdd). Both strings are turned into bytes with the platform default charset, so the same
    * text gives a different value on another day.
    */
   public static String getT(String dataText) {
      Date today = Calendar.getInstance().getTime();
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      String time_string = formatter.format(today);

      byte[] key = null;
      key = time_string.getBytes(); // Get the key for generation Hash code.
      byte[] data = null;
      data = dataText.getBytes();

      Mac mac = null;
      byte[] result = null;
      try {
         mac = Mac.getInstance("HmacMD5");
         mac.init(new SecretKeySpec(key, "HmacMD5"));
         result = mac.doFinal(data);
      } catch (IllegalStateException e) {

      } catch (InvalidKeyException e) {

      } catch (NoSuchAlgorithmException e) {

      }
      // The MAC is returned as hex with no spaces. If any of the caught exceptions occurs, result
      // stays null and an empty string is returned instead.
      if (result != null) {
         return ByteUtility.bytesToHexNoSpace(result);
      } else {
         return "";
      }

   }
}
