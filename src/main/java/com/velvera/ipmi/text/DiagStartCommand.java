/*
 * Mounts an ISO file or a numbered virtual drive through the virtual storage service, sets the
 * chassis boot device, power-cycles the host, then polls the diagnostic state until it reads case
 * -91 and unmounts. preValidate checks the mode argument. runCommand runs the sequence, calling
 * dev2iso or dev1Drv before the power cycle and dev2Unmount or dev1Unmount after polling.
 * statusCode carries the outcome: 153 when diagnostics are unsupported, 149 for mount, boot-device
 * or power failures, 148 on timeout, and 0 on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.DiagnosticCommand;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.GlobalDefine.BootDevice;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

import java.io.File;

import tw.com.aten.vstorage.VirtualStorage;
import tw.com.aten.vstorage.VirtualStorageManager;

public class DiagStartCommand extends SuperBladeCommand
{
  /**
   * Only a starting value: runCommand sets it to UEFI_USB_CDDVD for iso or UEFI_USB_KEY for drv
   * before it is used, and preValidate admits only those two modes.
   */
  private GlobalDefine.BootDevice bootDevice = BootDevice.UEFI_USB_KEY;

  /**
   * Seconds. The poll loop sleeps 10 s per pass, so it allows diagExecuteTime / 10 = 180 unchanged
   * passes before it reports status 148.
   */
  int diagExecuteTime = 1800;

  public DiagStartCommand()
  {
  }

  public boolean preValidate()
  {
    // At least a mode and a target are required, and the mode must be iso or drv, ignoring case.
    if ((this.parameters == null) || (this.parameters.length < 2)) {
      printUsage();
      return false;
    }
    if (!this.parameters[0].equalsIgnoreCase("iso")) {
      if (!this.parameters[0].equalsIgnoreCase("drv")) {
        printUsage();
        return false;
      }
    }
    return true;
  }

  public void runCommand() throws Exception {
    IPMIChassisCommand chassisCommand = new IPMIChassisCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    DiagnosticCommand diagnosticCommand = new DiagnosticCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    if (!diagnosticCommand.isDiagnosticSupported()) {
      MOut.getForCommand(this).println("this device does not support diagnostic");
      this.statusCode = 153;
      return;
    }
    // beginDiagnostic is issued only when the current case reads -91, the same value the poll loop
    // below waits for as completion.
    if (diagnosticCommand.fromRaw(diagnosticCommand.getDiagnosticRaw()).currentCase == -91)
    {
      diagnosticCommand.beginDiagnostic();
    }
    boolean ssl;
    if (this.parameters[0].equalsIgnoreCase("iso")) {
      this.bootDevice = BootDevice.UEFI_USB_CDDVD;
      // An optional third argument "ssl" opens the virtual storage session over SSL.
      ssl = (this.parameters.length > 2) && ("ssl".equalsIgnoreCase(this.parameters[2]));
      if (!dev2iso(this.parameters[1], ssl)) {
        // A failed mount ends with status 149 before any boot-device or power change.
        this.statusCode = 149;
        return;
      }
    }
    else if (this.parameters[0].equalsIgnoreCase("drv")) {
      this.bootDevice = BootDevice.UEFI_USB_KEY;
      ssl = (this.parameters.length > 2) && ("ssl".equalsIgnoreCase(this.parameters[2]));
      // For drv, a fourth argument "ssl" also turns SSL on; otherwise the result of the
      // third-argument check is used.
      boolean sslDrv = (this.parameters.length > 3) && ("ssl".equalsIgnoreCase(this.parameters[3])) ? true : ssl;
      if (!dev1Drv(this.parameters[1], sslDrv)) {
        this.statusCode = 149;
        return;
      }
    }
    // With exactly three arguments, a third argument of 1 to 13 replaces the mode's default boot
    // device; any other value, "ssl" included, leaves it unchanged. For example, "iso a.iso 1"
    // boots PXE.
    if (this.parameters.length == 3)
    {
      if (this.parameters[2].equalsIgnoreCase("1")) {
        this.bootDevice = BootDevice.PXE;
      } else if (this.parameters[2].equalsIgnoreCase("2")) {
        this.bootDevice = BootDevice.HD_DEFAULT;
      } else if (this.parameters[2].equalsIgnoreCase("3")) {
        this.bootDevice = BootDevice.CD_DVD;
      } else if (this.parameters[2].equalsIgnoreCase("4")) {
        this.bootDevice = BootDevice.BIOS;
      } else if (this.parameters[2].equalsIgnoreCase("5")) {
        this.bootDevice = BootDevice.USB_KEY;
      } else if (this.parameters[2].equalsIgnoreCase("6")) {
        this.bootDevice = BootDevice.USB_HDD;
      } else if (this.parameters[2].equalsIgnoreCase("7")) {
        this.bootDevice = BootDevice.USB_FLOPPY;
      } else if (this.parameters[2].equalsIgnoreCase("8")) {
        this.bootDevice = BootDevice.USB_CD_DVD;
      } else if (this.parameters[2].equalsIgnoreCase("9"))
        this.bootDevice = BootDevice.UEFI_HD;
      else if (this.parameters[2].equalsIgnoreCase("10"))
        this.bootDevice = BootDevice.UEFI_CD_DVD;
      else if (this.parameters[2].equalsIgnoreCase("11"))
        this.bootDevice = BootDevice.UEFI_USB_KEY;
      else if (this.parameters[2].equalsIgnoreCase("12"))
        this.bootDevice = BootDevice.UEFI_USB_HDD;
      else if (this.parameters[2].equalsIgnoreCase("13")) {
        this.bootDevice = BootDevice.UEFI_USB_CDDVD;
      }
    }
    boolean olderBootOptionDevice = new IPMIOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface()).isOlderBootOptionDevice();

    boolean bootDeviceSet = chassisCommand.setBootDeviceOption(this.bootDevice, olderBootOptionDevice);
    // A failed set records 149 but does not return, so the host is still power-cycled;
    // bootDeviceSet later withholds the success status.
    if (!bootDeviceSet) {
      MOut.getForCommand(this).println("Set boot device failed");
      this.statusCode = 149;
    }

    if (!chassisCommand.keepBootFlagValidBit()) {
      MOut.getForCommand(this).println("Can't keep boot flag valid bit");
      this.statusCode = 149;
      return;
    }

    MOut.getForCommand(this).println("Set boot device done");

    if (!chassisCommand.powerDown()) {
      MOut.getForCommand(this).println("Power off System Failed");
      this.statusCode = 149;
      return;
    }

    MOut.getForCommand(this).println("Powering off system for diagnostic initialization");

    // The host is held off for 10 s between power-down and power-up.
    Thread.sleep(10000L);

    if (!chassisCommand.powerUp()) {
      MOut.getForCommand(this).println("Power up System Failed");
      this.statusCode = 149;
      return;
    }

    MOut.getForCommand(this).println("Powering up the system");
    Thread.sleep(10000L);
    int timer = 0;

    String action = "";
    byte caseNumber = 0;
    byte lastCase = 0;

    byte progress = 0;
    byte lastProgress = 0;
    // The timer restarts whenever the case or the progress changes
    do {
      // nextTimer is the incremented count. A case change zeroes it, which takes effect only when
      // progress is unchanged, and a progress change zeroes timer directly. Both comparisons use
      // values read on the previous pass.
      int nextTimer = timer + 1;
      // The check runs before any reset. With 1800 s, the loop stops once timer reaches 181, which
      // is about 30 minutes of 10 s sleeps with no change.
      if (timer > this.diagExecuteTime / 10) {
        MOut.getForCommand(this).println("Exceed timeout " + this.diagExecuteTime + " seconds");
        this.statusCode = 148;
        break;
      }
      if (caseNumber != lastCase) {
        nextTimer = 0;
        lastCase = caseNumber;
      }
      if (progress != lastProgress) {
        timer = 0;
        lastProgress = progress;
      } else {
        timer = nextTimer;
      }

      DiagnosticCommand.Diagnostic diagnostic = diagnosticCommand.fromRaw(diagnosticCommand.getDiagnosticRaw());
      // The action is printed only when it differs, ignoring case, from the last one printed.
      if (!diagnostic.getAction().equalsIgnoreCase(action)) {
        action = diagnostic.getAction();
        System.out.println("Action: " + action);
      }
      progress = diagnostic.getProgress();
      Thread.sleep(10000L);

      // The case comes from the reading taken before the sleep. The timeout break also leaves the
      // loop, in that case with caseNumber not equal to -91.
      caseNumber = diagnostic.currentCase;
    } while (caseNumber != -91);
    // Unmounting runs after both completion and timeout: device 2 for iso, device 1 for any other
    // mode.
    if (this.parameters[0].equalsIgnoreCase("iso")) {
      dev2Unmount(this.parameters[1]);
    } else {
      dev1Unmount(this.parameters[1]);
    }
    // Success needs both completion and a successful boot-device set. Otherwise the 149 or 148 set
    // earlier stays.
    if ((caseNumber == -91) && bootDeviceSet) {
      MOut.getForCommand(this).println("Diagnostic complete, please use diagnostic download command to download result");
      this.statusCode = 0;
    }
  }

  /**
   * The index is parsed only to validate it and print its name; dev1Unmount takes no index. A
   * non-numeric or invalid index skips the unmount without setting statusCode.
   */
  public void dev1Unmount(String index)
  {
    VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(this.config);
    if (virtualStorage == null) {
      this.statusCode = 149;
      return;
    }

    int i = 0;
    try
    {
      i = Integer.parseInt(index);
    }
    catch (NumberFormatException ne) {
      MOut.getForCommand(this).println(ne.getMessage());
      return;
    }

    if (!virtualStorage.checkIsDev1IndexValid(i)) {
      MOut.getForCommand(this).print("Index invalid");
      return;
    }

    MOut.getForCommand(this).println("unmount " + virtualStorage.getDev1Array()[i]);
    virtualStorage.dev1Unmount();
  }

  /**
   * Unmounts only if the ISO path still exists locally; otherwise it returns silently.
   */
  public void dev2Unmount(String iso) {
    VirtualStorage vs = VirtualStorageManager.getInstance().getVirtualStorage(this.config);
    if (vs == null) {
      this.statusCode = 149;
      return;
    }

    File f = new File(iso);
    if (!f.exists()) {
      return;
    }

    MOut.getForCommand(this).println("unmount " + iso);
    vs.dev2Unmount();
  }

  /**
   * Fails if the session is unavailable, the file is missing, or device 2 already reports a
   * nonzero mount index. Once dev2ISOMount is called it returns true, whatever lastMessage says.
   */
  public boolean dev2iso(String iso, boolean ssl) {
    VirtualStorage vs = VirtualStorageManager.getInstance().getVirtualStorage(this.config, ssl);
    if (vs == null) {
      MOut.getForCommand(this).println("VirtualStorage does not exist");
      return false;
    }
    File f = new File(iso);
    if (!f.exists()) {
      MOut.getForCommand(this).println(iso + " does not exist");
      return false;
    }
    if (vs.getDev2MountIndex() != 0) {
      MOut.getForCommand(this).print("Device 2 is mounted already");
      return false;
    }
    MOut.getForCommand(this).println("Mounting ISO file: " + iso);
    vs.dev2ISOMount(iso);
    MOut.getForCommand(this).print(vs.lastMessage());
    return true;
  }

  /**
   * The index must parse as an int and pass checkIsDev1IndexValid before it selects a name from
   * getDev1Array(). A nonzero device 1 mount index blocks the mount.
   */
  public boolean dev1Drv(String index, boolean ssl) {
    VirtualStorage vs = VirtualStorageManager.getInstance().getVirtualStorage(this.config, ssl);

    if (vs == null) {
      MOut.getForCommand(this).println("VirtualStorage does not exist");
      return false;
    }

    int i = 0;
    try
    {
      i = Integer.parseInt(index);
    } catch (NumberFormatException ne) {
      MOut.getForCommand(this).println(ne.getMessage());
      return false;
    }

    if (!vs.checkIsDev1IndexValid(i)) {
      MOut.getForCommand(this).print("Index invalid");
      return false;
    }

    if (vs.getDev1MountIndex() != 0) {
      MOut.getForCommand(this).print("Device 1 is mounted already");
      return false;
    }

    MOut.getForCommand(this).println("Mounting " + vs.getDev1Array()[i]);
    vs.dev1Mount(i);
    MOut.getForCommand(this).print(vs.lastMessage());
    return true;
  }

  public void printUsage()
  {
    MOut.getForCommand(this).println("diag start iso <iso file>");
    MOut.getForCommand(this).println("diag start drv <index> ");
  }

  /**
   * Reads the Node Manager SDR and returns -1 if it is absent. Otherwise it sends Get Device ID
   * either bridged over IPMB, using the SDR's slave address and channel, or directly, and returns
   * byte 9 of the raw response.
   */
  @Deprecated
  public byte checkProductVer() throws Exception {
    IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    SDRRecordC0h_NMOEMSDR nmOEMSDR = ipmiSDRCommand.getNMSDR();

    if ((nmOEMSDR == null) || (!nmOEMSDR.isNMOEMSDR())) {
      MOut.getForCommand(this).println("This device does not support Node Manager");
      return -1;
    }

    IPMINM20Command ipmiNMCommand;
    if (nmOEMSDR.isIPMB()) {
      IPMB ipmb = new IPMB(this.ipmiCMMOEMCommand.getIPMIInterface());
      ipmb.setAddress(nmOEMSDR.getSlaveAddress());
      ipmb.setChannel(nmOEMSDR.getChannel());
      ipmb.setIpmbType(0);
      ipmiNMCommand = new IPMINM20Command(ipmb);
    } else {
      ipmiNMCommand = new IPMINM20Command(this.ipmiCMMOEMCommand.getIPMIInterface());
    }
    return ipmiNMCommand.getDeviceID().raw[9];
  }
}
