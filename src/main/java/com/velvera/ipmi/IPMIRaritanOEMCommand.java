/*
 * Builds and sends vendor OEM IPMI requests for firmware upgrade, serial number and virtual media
 * (floppy image upload and SMB image mount), and chains them into multi-step workflows. Each
 * request builder packs a byte payload, tags it with 0xf0 and a per-command code, and returns
 * whatever ipmiInterface.send gives back, leaving the completion code for the caller. The
 * workflows follow one pattern: a start call returns a two-byte handle, upload or parameter calls
 * carry that handle, and a flash or finalize call closes the session; after a failure they send
 * cancel, or finalize with flag 0x00. Progress and error text go to the mout field, which setMOut
 * can replace. Static helpers read the first 1000 bytes of a firmware file to check a marker and
 * parse its version, and the main methods log in and query virtual media status.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Every request goes out through the ipmiInterface field inherited from IPMICommand. An instance
 * built with a null interface must get one through setIPMIInterface before any command is sent, as
 * the main methods do.
 */
public class IPMIRaritanOEMCommand extends IPMICommand{

  /**
   * Selectors for getFirmwareVersionFromIPMI(int): 0 returns version and tag text together, 1 only
   * the dotted version, 2 only the tag. Any other value returns null even when the reply succeeds.
   */
  public static final int GET_FIRMWARE_INFO_ALL = 0;
  public static final int GET_FIRMWARE_INFO_VERSION = 1;
  public static final int GET_FIRMWARE_INFO_TAG = 2;

  /**
   * Sink for progress dots and error text; starts as whatever MOut.G() returns and is swapped by
   * setMOut.
   */
  MOut mout = MOut.G();

  /**
   * The interface is handed to the IPMICommand constructor. Callers here pass null and attach the
   * interface later.
   */
  public IPMIRaritanOEMCommand(IPMIInterface ipmiInterface){
    super(ipmiInterface);
  }

  /**
   * Redirects every later progress and error print made by this instance, including those inside
   * the flash and upload workflows.
   */
  public void setMOut(MOut mout){
    this.mout = mout;
  }

  /**
   * Sends code 0x20 with an empty payload. The parsers below read the reply as four 4-byte
   * LSB-first integers (major, minor, point, build), one extra byte at offset 16, then
   * NUL-separated tag text from offset 17.
   */
  public IPMIMessage getFirmwareVersionCommand(){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[0];
    m.setCommandAndData((byte)0xf0,(byte)0x20, b);
    return ipmiInterface.send(m);
  }

  /**
   * The payload is the four bytes that ByteUtility.intTo4Bytes writes from the image size. The
   * flash methods read a successful reply as a two-byte upload handle followed by four more bytes,
   * which they copy into location.
   */
  public IPMIMessage startFirmwareUpgradeCommand(int data){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[4];
    ByteUtility.intTo4Bytes(b, 0, data);
    m.setCommandAndData((byte) 0xf0, (byte)0x21, b);
    return ipmiInterface.send(m);
  }

  /**
   * Payload layout: bytes 0-1 are the handle, bytes 2-5 the offset, and the chunk starts at byte
   * 6, so a 900-byte chunk makes a 906-byte payload. Only the first two handle bytes and the first
   * four location bytes are read.
   */
  public IPMIMessage uploadFirmwareCommand(byte[] uploadhandle,byte[] location,byte[] data){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[data.length + 6];
    b[0] = uploadhandle[0];
    b[1] = uploadhandle[1];
    b[2] = location[0];
    b[3] = location[1];
    b[4] = location[2];
    b[5] = location[3];
    System.arraycopy(data, 0, b, 6, data.length);
    m.setCommandAndData((byte)0xf0,(byte)0x22,b);
    return ipmiInterface.send(m);
  }

  /**
   * The payload is the handle plus a force byte; both flash workflows pass 0x00.
   */
  public IPMIMessage flashFirmwareCommand(byte[] uploadhandle,byte force){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[3];
    b[0] = uploadhandle[0];
    b[1] = uploadhandle[1];
    b[2] = force;
    m.setCommandAndData((byte)0xf0,(byte)0x23,b);
    return ipmiInterface.send(m);
  }

  /**
   * Cancel and finalize share the same two-byte handle payload and differ only in code (0x24 and
   * 0x25). The flash workflows send cancel before throwing on any failed step.
   */
  public IPMIMessage cancelFirmwareUpgradeCommand(byte[] uploadhandle){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[2];
    b[0] = uploadhandle[0];
    b[1] = uploadhandle[1];
    m.setCommandAndData((byte)0xf0,(byte)0x24,b);
    return ipmiInterface.send(m);
  }

  public IPMIMessage finalizeFirmwareUpgradeCommand(byte[] uploadhandle){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[2];
    b[0] = uploadhandle[0];
    b[1] = uploadhandle[1];
    m.setCommandAndData((byte)0xf0,(byte)0x25,b);
    return ipmiInterface.send(m);
  }

  /**
   * Sends code 0x40 with no payload and returns the raw reply unchecked.
   */
  public IPMIMessage resetToFactoryDefaultsCommand(){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[0];
    m.setCommandAndData((byte)0xf0,(byte)0x40,b);
    return ipmiInterface.send(m);
  }

  public IPMIMessage getSerialNumberCommand(){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[0];
    m.setCommandAndData((byte)0xf0,(byte)0x41,b);
    return ipmiInterface.send(m);
  }

  /**
   * data becomes the whole payload as given, so its length and format are set entirely by the
   * caller.
   */
  public IPMIMessage setSerialNumberCommand(byte[] data){
    IPMIMessage m = new IPMIMessage();
    m.setCommandAndData((byte)0xf0,(byte)0x42,data);
    return ipmiInterface.send(m);
  }


  /**
   * The payload is a single device byte. getVirtualMediaStatus turns a successful reply into a
   * VirtualMediaInfo.
   */
  public IPMIMessage getVirtualMediaStatusCommand(byte deviceNumber){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[1];
    b[0] = deviceNumber;
    m.setCommandAndData((byte)0xf0,(byte)0x50,b);
    return ipmiInterface.send(m);
  }


  /**
   * Uses the same one-byte device payload as the status query, with code 0x51. main__ sends it for
   * devices 1 and 2 and then reads their status again.
   */
  public IPMIMessage closeVirtualMediaSession(byte deviceNumber) {
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[1];
    b[0] = deviceNumber;
    m.setCommandAndData((byte)0xf0,(byte)0x51,b);
    return ipmiInterface.send(m);
  }

  /**
   * Payload: the device byte, then the four size bytes from intTo4Bytes at offsets 1-4, then the
   * raw file name bytes; a 12-byte name gives a 17-byte payload. The floppy workflows read the
   * reply as a device byte, a two-byte handle, then four location bytes.
   */
  public IPMIMessage startFloppyImageUploadCommand(byte deviceNumber, int size, byte[] fileName){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[5 + fileName.length];
    b[0] = deviceNumber;
    byte[] data = new byte[4];
    ByteUtility.intTo4Bytes(data, 0, size);
    b[1] = data[0];
    b[2] = data[1];
    b[3] = data[2];
    b[4] = data[3];
    System.arraycopy(fileName, 0, b, 5, fileName.length);
    m.setCommandAndData((byte)0xf0, (byte)0x52, b);
    return ipmiInterface.send(m);
  }



  /**
   * Same layout as uploadFirmwareCommand shifted by one byte: byte 0 is the device, bytes 1-2 the
   * handle, bytes 3-6 the offset, and the chunk starts at byte 7, so the payload length is
   * data.length + 7.
   */
  public IPMIMessage uploadFloppyImageCommand(byte deviceNumber, byte[] uploadhandle, byte[] location,byte[] data){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[data.length + 7];
    b[0] = deviceNumber;
    b[1] = uploadhandle[0];
    b[2] = uploadhandle[1];
    b[3] = location[0];
    b[4] = location[1];
    b[5] = location[2];
    b[6] = location[3];
    System.arraycopy(data, 0, b, 7, data.length);
    m.setCommandAndData((byte)0xf0,(byte)0x53,b);
    return ipmiInterface.send(m);
  }



  /**
   * In the floppy workflows, force 0x01 commits a finished upload and 0x00 is sent to abandon it
   * after an error.
   */
  public IPMIMessage finalizeFloppyImageUploadCommand(byte deviceNumber,byte[] uploadhandle,byte force){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[4];
    b[0] = deviceNumber;
    b[1] = uploadhandle[0];
    b[2] = uploadhandle[1];
    b[3] = force;
    m.setCommandAndData((byte)0xf0,(byte)0x54,b);
    return ipmiInterface.send(m);
  }



  /**
   * A successful reply carries the mount handle at data bytes 1 and 2, not 0 and 1; both mount
   * workflows read it from there.
   */
  public IPMIMessage startSMBImageMountCommand(byte deviceNumber){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[1];
    b[0] = deviceNumber;
    m.setCommandAndData((byte)0xf0, (byte)0x55, b);
    return ipmiInterface.send(m);
  }

  /**
   * Sets one mount parameter per call. The callers use 0x00 for host, 0x01 share, 0x02 image path,
   * 0x03 user name and 0x04 password, each sent as the string's default-charset bytes after the
   * four header bytes.
   */
  public IPMIMessage setSMBImageParameterCommand(byte deviceNumber, byte[] mountHandle, byte parameter, byte[] data){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[4 + data.length];
    b[0] = deviceNumber;
    b[1] = mountHandle[0];
    b[2] = mountHandle[1];
    b[3] = parameter;
    System.arraycopy(data, 0, b, 4, data.length);
    m.setCommandAndData((byte)0xf0,(byte)0x56,b);
    return ipmiInterface.send(m);
  }



  /**
   * In the callers, flags 0x01 requests the mount, 0x02 polls for its result, and 0x00 tears the
   * mount attempt down after a failure.
   */
  public IPMIMessage finalizeSMBImageMountCommand(byte deviceNumber, byte[] mountHandle, byte flags){
    IPMIMessage m = new IPMIMessage();
    byte[] b = new byte[4];
    b[0] = deviceNumber;
    b[1] = mountHandle[0];
    b[2] = mountHandle[1];
    b[3] = flags;
    m.setCommandAndData((byte)0xf0,(byte)0x57,b);
    return ipmiInterface.send(m);
  }



  /**
   * Reads the first 1000 bytes and compares the nine bytes at offset 111, decoded with the default
   * charset, to a fixed marker string. A read returning fewer than 1000 bytes throws instead of
   * returning false, so files shorter than 1000 bytes are rejected with an exception.
   */
  public static boolean checkFirmwareFile(String fileName) throws Exception{
    File f = new File(fileName);
    RandomAccessFile rf = new RandomAccessFile(f, "r");
    byte[] b = new byte[1000];
    int l = rf.read(b, 0, 1000);
    rf.close();
    if(l != 1000){
      throw  new Exception("File read error");
    }
    byte[] bX = new byte[9];
    System.arraycopy(b, 111, bX, 0, 9);
    String type = new String(bX);
    boolean isCheck = type.equals("peppercon");
    return isCheck;
  }




  /**
   * Example: major, minor, point and build bytes 02 00 00 00, 05 00 00 00, 58 00 00 00 and 0A 00
   * 00 00 give "2.5.88  build 10". The first NUL-separated token of the tag area, trimmed, is what
   * this method reports as the tag. A missing reply or a nonzero completion code leaves the result
   * null.
   */
  public String getFirmwareVersionFromIPMI(int type){
    String rString = null;
    IPMIMessage m = getFirmwareVersionCommand();
    if(m != null && m.completionCode == 0x00){
      byte[] major = new byte[4];
      byte[] minor = new byte[4];
      byte[] point = new byte[4];
      byte[] build = new byte[4];
      // Everything after the 17 fixed bytes is tag text, so the tag buffer is sized from the reply
      // length.
      byte[] tagX = new byte[m.data.length - 17];
      System.arraycopy(m.data, 0, major, 0, 4);
      System.arraycopy(m.data, 4, minor, 0, 4);
      System.arraycopy(m.data, 8, point, 0, 4);
      System.arraycopy(m.data, 12, build, 0, 4);
      byte special = m.data[16];
      System.arraycopy(m.data, 17, tagX, 0, tagX.length);
      String v = ByteUtility.fourBytesToLongByLSBFirst(major) + "." + ByteUtility.fourBytesToLongByLSBFirst(minor) + "." + ByteUtility.fourBytesToLongByLSBFirst(point) + "  build " + ByteUtility.fourBytesToLongByLSBFirst(build);
      String ss = "0x" + ByteUtility.byteToHex(special);
      // The delimiter string is a single NUL character. StringTokenizer therefore splits the tag
      // area into NUL-separated fields, treating runs of NULs as one separator.
      StringTokenizer st = new StringTokenizer(new String(tagX), new String(new byte[]{0}));
      String projectName = st.nextToken();
      String fwTag = st.nextToken();
      if(projectName != null)
        projectName = projectName.trim();
      if(fwTag != null)
        fwTag = fwTag.trim();
      if(type == GET_FIRMWARE_INFO_ALL)
        rString = "Firmware Version: " + v + "\n"
            + "Firmware Tag: " + projectName;
      else if(type == GET_FIRMWARE_INFO_VERSION)
        rString = v;
      else if(type == GET_FIRMWARE_INFO_TAG)
        rString = projectName;
    }
    return rString;
  }


  /**
   * Parses the reply exactly as the int overload does, but returns null on a missing reply or
   * nonzero code and otherwise always returns the two-line version and tag text with a trailing
   * newline; flashFirmwareWithMessage prints this.
   */
  public String getFirmwareVersionFromIPMI() {
    IPMIMessage m = getFirmwareVersionCommand();
    if(m == null||m.completionCode != 0x00){
      return null;
    }
    byte[] major = new byte[4];
    byte[] minor = new byte[4];
    byte[] point = new byte[4];
    byte[] build = new byte[4];
    byte[] tagX = new byte[m.data.length - 17];
    System.arraycopy(m.data, 0, major, 0, 4);
    System.arraycopy(m.data, 4, minor, 0, 4);
    System.arraycopy(m.data, 8, point, 0, 4);
    System.arraycopy(m.data, 12, build, 0, 4);
    byte special = m.data[16];
    System.arraycopy(m.data, 17, tagX, 0, tagX.length);
    String v = ByteUtility.fourBytesToLongByLSBFirst(major) + "."
        + ByteUtility.fourBytesToLongByLSBFirst(minor) + "."
        + ByteUtility.fourBytesToLongByLSBFirst(point) + "  build "
        + ByteUtility.fourBytesToLongByLSBFirst(build);
    String ss = "0x" + ByteUtility.byteToHex(special);
    StringTokenizer st = new StringTokenizer(new String(tagX), new String(new byte[]{0}));
    String projectName = st.nextToken();
    String fwTag = st.nextToken();
    if(projectName != null)
      projectName = projectName.trim();
    if(fwTag != null)
      fwTag = fwTag.trim();
    return " Firmware Version: " + v + "\n"
         + " Firmware Tag    : " + projectName + "\n";
  }


  /**
   * Reads the header from the first 1000 bytes. Each version part is two ASCII digits at offsets
   * 31-36, parsed as decimal ("02","05","88" gives 2.5.88). The build is a two-byte MSB-first
   * integer at offsets 45-46, and 50 bytes from offset 47 are trimmed into the tag. Non-digit
   * characters make Integer.parseInt throw NumberFormatException.
   */
  public static String getFirmwareVersionFromFile(String fileName) throws Exception{
      File f = new File(fileName);
      RandomAccessFile rf = new RandomAccessFile(f, "r");
      byte[] b = new byte[1000];
      int l = rf.read(b, 0, 1000);
      rf.close();
      if(l != 1000){
        throw  new Exception("File read error");
      }
      byte[] tagX = new byte[50];
      byte[] major = new byte[2];
      byte[] minor = new byte[2];
      byte[] point = new byte[2];
      byte[] build = new byte[2];
      major[0] = b[31];
      major[1] = b[32];
      minor[0] = b[33];
      minor[1] = b[34];
      point[0] = b[35];
      point[1] = b[36];
      build[0] = b[45];
      build[1] = b[46];
      System.arraycopy(b, 47, tagX, 0, tagX.length);
      String v = Integer.parseInt(new String(major)) + "." + Integer.parseInt(new String(minor)) + "." + Integer.parseInt(new String(point)) + "  build " + ByteUtility.twoBytesToIntMSB(build);
      String r = " Firmware Version: " + v + "\n"
         + " Firmware Tag    : " + (new String(tagX)).trim() + "\n"
         + " Firmware Size   : " + f.length()  + " bytes\n"
         + " Firmware Path   : " + f.getAbsolutePath();
      return r;
  }


  /**
   * Sequence: check the file marker, print the BMC and file versions, open an upgrade sized to the
   * file, stream the file in chunks at rising offsets, flash, wait, then finalize and poll on
   * fresh sessions. It returns true only when a poll reports 0xc5 and false when the polls run
   * out; every earlier failure throws, after sending cancel once a handle exists.
   */
  public boolean flashFirmwareWithMessage(String fileName) throws Exception{
      File f = new File(fileName);
      byte[] uploadhandle = new byte[2];
      if(checkFirmwareFile(fileName) == false)
        throw  new Exception("File error");

      mout.println("BMC firmware version:");
      mout.println(getFirmwareVersionFromIPMI());

      mout.println("File firmware version:");
      mout.println(getFirmwareVersionFromFile(fileName));

      // The file length is cast to int to fill the four-byte size field.
      IPMIMessage m = startFirmwareUpgradeCommand((int)f.length());
      if(m.completionCode == 0x00){
        uploadhandle[0] = m.data[0];
        uploadhandle[1] = m.data[1];
        byte[] location = new byte[4];
        System.arraycopy(m.data, 2, location, 0, 4);
        ByteUtility.fourBytesToLongByLSBFirst(location);
        // Chunks default to 900 bytes. When getSIMxxLanDriver returns bytes starting 0x01 0x05,
        // chunks shrink to 80 bytes and a 10 ms pause follows each upload; a null reply keeps the
        // default.
        int chunkSize = 900;
        byte[] d = new byte[900];
        byte[] xd = new IPMIOEMCommand(ipmiInterface).getSIMxxLanDriver();
        if(xd != null){
          if((xd[0] == (byte)0x01) && (xd[1] == (byte)0x05)){
             d = new byte[80];
             chunkSize = 80;
          }
        }
        RandomAccessFile rf = new RandomAccessFile(f, "r");
        mout.print("Uploading firmware ...");
        int go = 0;
        int end = 0;
        int lastPercent = 0;
        while(true){
          // A read of -1 marks end of file. A short read is normally the file's last piece.
          end = rf.read(d, 0, d.length);
          if(end == -1)
            break;
          byte[] loc = new byte[4];
          // Each chunk's offset is the running count of bytes already sent: 0, 900, 1800 and so on
          // for 900-byte chunks.
          ByteUtility.intTo4Bytes(loc, 0, go);
          // A short read leaves stale bytes at the end of d, so the buffer is cut to the exact
          // count before sending. Later reads use the smaller buffer, and the offsets stay correct
          // because go advances by the bytes actually read.
          if(end != d.length){
            byte[] dX = new byte[end];
            System.arraycopy(d, 0, dX, 0, dX.length);
            d = dX;
          }
          m = uploadFirmwareCommand(uploadhandle, loc, d);
          // On a failed chunk the file is closed and cancel is sent before throwing, with the
          // failing offset and the hex code in the message.
          if(m.completionCode != 0x00){
            mout.println(ByteUtility.byteToHex(m.completionCode));
            rf.close();
            cancelFirmwareUpgradeCommand(uploadhandle);
            throw new Exception("Upload firmware error. location = " + go + " (" + ByteUtility.byteToHex(m.completionCode) + "h) Please retry");
          }
          go = go + end;
          if(chunkSize == 80){
              try{Thread.sleep(10);}catch(InterruptedException e){}
          }
          // The multiplication uses long arithmetic, so go * 100 cannot overflow for large files.
          // A dot prints each time the whole percent rises; for a 90000-byte file, 450 bytes gives
          // 0 and no dot, and 900 bytes gives 1 and a dot. At most one dot prints per chunk, even
          // when the percent jumps by several.
          int pers = (int)((go * 100L) / f.length());
          if(pers > lastPercent){
             mout.print(".");
             lastPercent = pers;
          }
        }
        rf.close();
        mout.println("Done");
        m = flashFirmwareCommand(uploadhandle,(byte)0x00);
        if(m.completionCode == 0x00){
          mout.println("Executing Flash Firmware, please wait (2 minutes)...");
          // poll the BMC while it writes the new firmware
          IPMIGlobalCommand global = new IPMIGlobalCommand(ipmiInterface);
          // Nine device ID requests, each followed by a 10-second sleep, make about 90 seconds of
          // waiting. The loop goes on whatever the replies hold, and an interrupt during these
          // sleeps propagates out of the method.
          IPMIMessage xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(10000);
          mout.print("Checking FW update status and reboot device (1 minutes)...");
          // The first finalize goes over the current session and its reply is overwritten. After a
          // one-minute wait, the loop sends finalize on a new session via
          // createNewSessionForFinalizeFirmwareUpgrade up to six times, 5 seconds apart, since the
          // post-decrement check passes for 5 down to 1.
          m = finalizeFirmwareUpgradeCommand(uploadhandle);
          int retry = 5;
          try{Thread.sleep(1 * 60000);}catch(InterruptedException e){}
          do{
            IPMIMessage mX = createNewSessionForFinalizeFirmwareUpgrade(uploadhandle);
            if(mX != null){
              byte xCompletionCode = mX.completionCode;
              // 0x83 prints a dot and keeps polling, and 0xc5 ends with success. Any other code,
              // or a null reply, just waits 5 seconds before the next try.
              if(xCompletionCode == (byte)0x83){
                  mout.print(".");
              }else if(xCompletionCode == (byte)0xc5){
                mout.println("Flash Done (CMM reboot already)");
                return true;
              }
            }
            Thread.currentThread().sleep(5000);
          }while(retry-- > 0);
        }else{
          // Codes 0x80 through 0x83 all map to the same message, and any other code throws with an
          // empty message. Cancel is sent before the throw.
          String errorMessage = null;
          switch(m.completionCode){
            case (byte)0x83: errorMessage = "upgrade failed"; break;
            case (byte)0x82: errorMessage = "upgrade failed"; break;
            case (byte)0x81: errorMessage = "upgrade failed"; break;
            case (byte)0x80: errorMessage = "upgrade failed"; break;
            default:  errorMessage = ""; break;
          }
          cancelFirmwareUpgradeCommand(uploadhandle);
          throw  new Exception(errorMessage);
        }
      }else{
        // The start reply's completion code is printed in hex, then cancel is sent and the
        // exception is thrown.
        mout.println(ByteUtility.byteToHex(m.completionCode));
        cancelFirmwareUpgradeCommand(uploadhandle);
        throw  new Exception("Calling start firmware upgrade error");
      }
      return false;
  }


  /**
   * Works only over RMCPPlus; any other interface yields null. It builds a new instance of this
   * class with a null interface, passes it with the current config to SessionControllerFactory,
   * sends finalize through that instance, closes the new session and returns the reply. A null
   * controller also yields null.
   */
  public IPMIMessage createNewSessionForFinalizeFirmwareUpgrade(byte[] uploadhandle) throws Exception{
    IPMIMessage mX = null;
    if((getIPMIInterface() instanceof RMCPPlus) == false)
      return null;
    //create new session
    RMCPPlus rmcpp = (RMCPPlus)getIPMIInterface();
    IPMIRaritanOEMCommand xcom = new IPMIRaritanOEMCommand(null);
    ISessionController csc = SessionControllerFactory.createSessionController(rmcpp.config,xcom);
    if(csc == null)
        return null;
    mX = xcom.finalizeFirmwareUpgradeCommand(uploadhandle);
    //close this session
    csc.closeSession();
    return mX;
  }


  /**
   * Same upload sequence as flashFirmwareWithMessage without version or progress output. After a
   * successful flash it sends six device ID requests 10 seconds apart (about 60 seconds), then one
   * finalize on the current session, and returns true only if that completes with 0x00.
   */
  public boolean flashFirmware(String fileName) throws Exception{
      File f = new File(fileName);
      byte[] uploadhandle = new byte[2];
      if(checkFirmwareFile(fileName) == false)
        throw new Exception("File error");

      IPMIMessage m = startFirmwareUpgradeCommand((int)f.length());
      if(m.completionCode == 0x00){
        uploadhandle[0] = m.data[0];
        uploadhandle[1] = m.data[1];
        byte[] location = new byte[4];
        System.arraycopy(m.data, 2, location, 0, 4);
        long maxLen = ByteUtility.fourBytesToLongByLSBFirst(location);

        byte[] d = new byte[900];
        IPMIOEMCommand xc = new IPMIOEMCommand(ipmiInterface);
        byte[] xd = xc.getSIMxxLanDriver();
        if(xd != null){
          if((xd[0] == (byte)0x01) && (xd[1] == (byte)0x05)){
             // Unlike the printing variant, the 80-byte case adds no pause between chunks.
             d = new byte[80];
          }
        }

        RandomAccessFile rf = new RandomAccessFile(f, "r");
        int go = 0;
        int end = 0;
        while(true){
          end = rf.read(d, 0, d.length);
          if(end == -1)
            break;
          byte[] loc = new byte[4];
          ByteUtility.intTo4Bytes(loc, 0, go);
          if(end != d.length){
            byte[] dX = new byte[end];
            System.arraycopy(d, 0, dX, 0, dX.length);
            d = dX;
          }
          m = uploadFirmwareCommand(uploadhandle, loc, d);
          if(m.completionCode != 0x00){
            mout.println(ByteUtility.byteToHex(m.completionCode));
            rf.close();
            cancelFirmwareUpgradeCommand(uploadhandle);
            throw new Exception("Upload firmware error. location = " + go);
          }
          go = go + end;
        }
        rf.close();
        m = flashFirmwareCommand(uploadhandle,(byte)0x00);
        if(m.completionCode == 0x00){
          // poll the BMC while it writes the new firmware
          IPMIGlobalCommand global = new IPMIGlobalCommand(ipmiInterface);
          IPMIMessage xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(1 * 10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(1 * 10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(1 * 10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(1 * 10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(1 * 10000);
          xd1 = global.getDeviceIDCommand();
          Thread.currentThread().sleep(1 * 10000);
          m = finalizeFirmwareUpgradeCommand(uploadhandle);
          return (m.completionCode == 0x00);
        }else{
          String errorMessage = null;
          switch(m.completionCode){
            case (byte)0x83: errorMessage = "upgrade failed"; break;
            case (byte)0x82: errorMessage = "upgrade failed"; break;
            case (byte)0x81: errorMessage = "upgrade failed"; break;
            case (byte)0x80: errorMessage = "upgrade failed"; break;
            default:  errorMessage = ""; break;
          }
          cancelFirmwareUpgradeCommand(uploadhandle);
          throw  new Exception(errorMessage);
        }
      }else{
        mout.println(ByteUtility.byteToHex(m.completionCode));
        cancelFirmwareUpgradeCommand(uploadhandle);
        throw  new Exception("Calling start firmware upgrade error");
      }
  }


  /**
   * Order: start returns a handle, then host, share and path are set in that order, and user name
   * and password are set only when non-null; finalize with 0x01 then requests the mount. Any
   * failure after the handle is obtained sends finalize 0x00 before throwing. Success returns true
   * without polling for the mount to finish.
   */
  public boolean mountImage(byte deviceNumber, String hostName, String shareName,String imagePath, String userName,String password) throws Exception{
    byte[] mountHandle = new byte[2];
    IPMIMessage m = startSMBImageMountCommand(deviceNumber);
    if(m.completionCode == 0x00){
      mountHandle[0] = m.data[1];
      mountHandle[1] = m.data[2];
      m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x00, hostName.getBytes());
      if(m.completionCode != 0x00){
        finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
        throw new Exception("Set host error");
      }
      m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x01, shareName.getBytes());
      if(m.completionCode != 0x00){
        finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
        throw new Exception("Set share error");
      }
      m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x02, imagePath.getBytes());
      if(m.completionCode != 0x00){
        finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
        throw new Exception("Set path error");
      }
      if(userName != null){
        m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x03, userName.getBytes());
        if(m.completionCode != 0x00){
          finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
            throw new Exception("Set username error");
          }
      }
      if(password != null){
        m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x04, password.getBytes());
        if(m.completionCode != 0x00){
          finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
          throw new Exception("Set password error");
        }
      }
      m = finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x01);
      if(m.completionCode != 0x00){
        finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
        // The switch reads m from the 0x01 request, because the reply to the 0x00 teardown above
        // is not stored.
        switch(m.completionCode){
          case (byte)0x84: throw new Exception("Image access failed");
          case (byte)0x82: throw new Exception("SMB image mount in progress");
          default: throw new Exception("Finalize SMB image error");
        }
      }
      return true;
    }else{
      // No handle exists yet, so nothing is torn down before throwing.
      switch(m.completionCode){
        case (byte)0x80: throw new Exception("No empty device");
        default:   throw new Exception("Start SMB image error");
      }
    }
  }


  /**
   * Same steps as mountImage, but every error is printed and reported as false instead of thrown,
   * and after the mount request it polls for the result.
   */
  public boolean mountISOImageForTextMode(byte deviceNumber, String hostName, String shareName,String imagePath, String userName,String password) throws Exception
  {
    byte[] mountHandle = new byte[2];
    IPMIMessage m = startSMBImageMountCommand(deviceNumber);
    if(m.completionCode == 0x00){
      mountHandle[0] = m.data[1];
      mountHandle[1] = m.data[2];
      m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x00, hostName.getBytes());
      if(m.completionCode != 0x00){
        finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
        mout.println("Set share host error");
        return false;
      }
      m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x01, shareName.getBytes());
      if(m.completionCode != 0x00){
        finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
        mout.println("Set share name error");
        return false;
      }
      m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x02, imagePath.getBytes());
      if(m.completionCode != 0x00){
        finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
        mout.println("Set path to image error");
        return false;
      }
      if(userName != null){
        m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x03, userName.getBytes());
        if(m.completionCode != 0x00){
          finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
          mout.println("Set username error");
          return false;
        }
      }
      if(password != null){
        m = setSMBImageParameterCommand(deviceNumber, mountHandle, (byte)0x04, password.getBytes());
        if(m.completionCode != 0x00){
          finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
          mout.println("Set password error");
          return false;
        }
      }
      m = finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x01);
      if(m.completionCode != 0x00){
        finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
        switch(m.completionCode){
          case (byte)0x82: mout.println("SMB image mount in progress"); return false;
          case (byte)0x84: mout.println("Image access failed"); return false;
          default: mout.println("Finalize SMB image error"); return false;
        }
      }
      // Polls finalize 0x02 up to 20 times, 500 ms apart (about 10 seconds), and returns true on
      // the first 0x00. After the 20th miss it tears down with 0x00 and prints a message chosen
      // from the last poll's code.
      int retry = 20;
      while(retry > 0){
        try{Thread.sleep(500);}catch(InterruptedException e){}
        m = finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x02);
        if(m.completionCode == 0x00)
            return true;
        retry--;
        if(retry == 0){
          finalizeSMBImageMountCommand(deviceNumber, mountHandle, (byte)0x00);
          switch(m.completionCode){
            case (byte)0x82: mout.println("SMB image mount in progress"); return false;
            case (byte)0x84: mout.println("Image access failed"); return false;
            default: mout.println("Finalize SMB image error"); return false;
          }
        }
      }
      return true;
    }else{
      switch(m.completionCode){
        case (byte)0x80: mout.println("No empty device"); return false;
        default:   mout.println("Start SMB image error"); return false;
      }
    }
  }

  /**
   * Demo: the user name and password both come from StunnelUtility.testADMIN(). It logs in through
   * the session controller for the config, attaches the returned interface to a command object and
   * prints the status of virtual media device 1. A null interface from startup is reported through
   * MessageCenter, and any exception has its stack trace printed.
   */
  public static void main(String[] args){
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp("203.0.113.244");
    config.setUserName(StunnelUtility.testADMIN());
    config.setPassword(StunnelUtility.testADMIN());
    config.setPrivilege((byte)4);
    ISessionController controller = IPMIVersion.getSessionController(config);
    IPMIRaritanOEMCommand oem = new IPMIRaritanOEMCommand(null);
    IPMINetworkInterface inx = controller.startup(config);

   if(inx != null){
     MessageCenter.getInstance().put("RMCP Login successfully");
     oem.setIPMIInterface(inx);
     try{
       VirtualMediaInfo vi = oem.getVirtualMediaStatus((byte)1);
       System.out.println(vi.toString());
     }catch(Exception e){
       e.printStackTrace();
     }
   }else{
      MessageCenter.getInstance().put("Network error");
   }
  }

  /**
   * Returns null when there is no reply or the completion code is nonzero. Otherwise
   * VirtualMediaInfo.fromRaw decodes the reply data for the requested device.
   */
  public VirtualMediaInfo getVirtualMediaStatus(byte currentUsingDevice) {
    VirtualMediaInfo vi = null;
    IPMIMessage m = getVirtualMediaStatusCommand(currentUsingDevice);
    if(m != null){
      if(m.completionCode == 0x00){
        vi = VirtualMediaInfo.fromRaw(currentUsingDevice, m.data);
      }
    }
    return vi;
  }

  /**
   * Checks size only: the length must be a whole number of 512-byte sectors and at most 1474560
   * bytes (2880 sectors). It never returns false; a bad size throws. A missing file reports length
   * 0 and passes.
   */
  public static boolean checkFloppyImage(String fileName) throws Exception{
    File f = new File(fileName);
    if((f.length() % 512) > 0)
        throw new Exception("The image file size must be a multiple of 512 bytes");
    if(f.length() > 1474560L)
        throw new Exception("File Size > 1.44 M (1474560 bytes)");
    return true;
  }



  /**
   * Sequence: size check, start with the size and file name, stream chunks tagged with device,
   * handle and offset, then finalize with 0x01 to commit. A failed chunk or commit sends finalize
   * 0x00 and throws. Start errors throw with a message chosen from codes 0x80 to 0x82.
   */
  public boolean uploadFloppyImageForTextMode(byte deviceNumber, String fileName) throws Exception{
    File f = new File(fileName);
    byte[] uploadhandle = new byte[2];
    if(checkFloppyImage(fileName) == false)
        throw new Exception("File error");
    // Only File.getName(), the last path element, is sent; the size is the whole file length cast
    // to int.
    IPMIMessage m = startFloppyImageUploadCommand(deviceNumber,(int)f.length(),f.getName().getBytes());
    if(m.completionCode == 0x00){
      byte dev = m.data[0];
      uploadhandle[0] = m.data[1];
      uploadhandle[1] = m.data[2];
      byte[] location = new byte[4];
      // The device byte leads the start reply, so the handle sits at bytes 1-2 and location at
      // bytes 3-6, one byte later than in the firmware start reply.
      System.arraycopy(m.data, 3, location, 0, 4);
      ByteUtility.fourBytesToLongByLSBFirst(location);
      byte[] d = new byte[900];
      IPMIOEMCommand xc = new IPMIOEMCommand(ipmiInterface);
      byte[] xd = xc.getSIMxxLanDriver();
      if(xd != null){
        if((xd[0] == (byte)0x01) && (xd[1] == (byte)0x05)){
          // Same 80-byte chunk switch as the firmware upload, with no pause between chunks.
          d = new byte[80];
        }
      }
      RandomAccessFile rf = new RandomAccessFile(f, "r");
      int pos = 0;
      int final_len = 0;
      int lastPercent = 0;
      mout.println("Uploading floppy ");
      while(true){
        final_len = rf.read(d, 0, d.length);
        if(final_len == -1)
          break;
        byte[] loc = new byte[4];
        ByteUtility.intTo4Bytes(loc, 0, pos);
        if(final_len != d.length){
          byte[] dX = new byte[final_len];
          System.arraycopy(d, 0, dX, 0, dX.length);
          d = dX;
        }
        m = uploadFloppyImageCommand(deviceNumber, uploadhandle, loc, d);
        if(m.completionCode != 0x00){
          mout.println("uploadFloppyImageCommand error :" + ByteUtility.byteToHex(m.completionCode));
          m = finalizeFloppyImageUploadCommand(deviceNumber, uploadhandle, (byte)0x00);
          rf.close();
          throw new Exception("Upload floppy error. location = " + pos);
        }
        pos = pos + final_len;
        // pos * 100 is computed as an int and only the division is widened to long. This holds for
        // floppy sizes: 1474560 * 100 = 147456000 fits in an int.
        int percent = (int)((pos * 100) / f.length());
        if(percent > lastPercent){
           mout.print(".");
           lastPercent = percent;
        }
      }
      rf.close();
      mout.println("");
      m = finalizeFloppyImageUploadCommand(deviceNumber, uploadhandle, (byte)0x01);
      if(m.completionCode != 0x00){
        mout.println("finalizeFloppyImageUploadCommand error :" + ByteUtility.byteToHex(m.completionCode));
        // The teardown reply is discarded; the thrown message comes from the 0x01 reply's code.
        finalizeFloppyImageUploadCommand(deviceNumber, uploadhandle, (byte)0x00);
        switch(m.completionCode){
          case (byte)0x82: throw new Exception("SMB image mount in progress");
          case (byte)0x83: throw new Exception("incomplete upload");
          default: throw new Exception("finalize Floppy Image Upload error"); 
        }
      }
      return true;
    }else{
      mout.println("startFloppyImageUploadCommand error :" + ByteUtility.byteToHex(m.completionCode));
      switch(m.completionCode){
        case (byte)0x80: throw new Exception("No empty device");
        case (byte)0x81: throw new Exception("Invalid file size");
        case (byte)0x82: throw new Exception("SMB mount in progress");
        default: throw new Exception("Start floppy image upload failed");
      }
    }
  }



  /**
   * Same flow as uploadFloppyImageForTextMode, but it prints the raw start reply, device and
   * handle in hex, shows no progress and always uses 900-byte chunks.
   */
  public boolean uploadFloppyImage(byte deviceNumber, String fileName) throws Exception{
    File f = new File(fileName);
    byte[] uploadhandle = new byte[2];
    if(checkFloppyImage(fileName) == false)
        throw new Exception("File error");

    IPMIMessage m = startFloppyImageUploadCommand(deviceNumber,(int)f.length(),f.getName().getBytes());
    mout.println(ByteUtility.bytesToHex(m.data));
    if(m.completionCode == 0x00){

      byte dev = m.data[0];
      uploadhandle[0] = m.data[1];
      uploadhandle[1] = m.data[2];
      mout.println(ByteUtility.byteToHex(dev));
      mout.println(ByteUtility.bytesToHex(uploadhandle));
      byte[] location = new byte[4];
      System.arraycopy(m.data, 3, location, 0, 4);
      long maxLen = ByteUtility.fourBytesToLongByLSBFirst(location);
      byte[] d = new byte[900];
      RandomAccessFile rf = new RandomAccessFile(f, "r");
      int pos = 0;
      int final_len = 0;
      while(true){
        final_len = rf.read(d, 0, d.length);
        if(final_len == -1)
          break;
        byte[] loc = new byte[4];
        ByteUtility.intTo4Bytes(loc, 0, pos);
        if(final_len != d.length){
          byte[] dX = new byte[final_len];
          System.arraycopy(d, 0, dX, 0, dX.length);
          d = dX;
        }
        m = uploadFloppyImageCommand(deviceNumber, uploadhandle, loc, d);
        if(m.completionCode != 0x00){
          mout.println("uploadFloppyImageCommand error :" + ByteUtility.byteToHex(m.completionCode));
          m = finalizeFloppyImageUploadCommand(deviceNumber, uploadhandle, (byte)0x00);
          rf.close();
          throw new Exception("Upload floppy error. location = " + pos);
        }
        pos = pos + final_len;
      }
      rf.close();

      m = finalizeFloppyImageUploadCommand(deviceNumber, uploadhandle, (byte)0x01);
      if(m.completionCode != 0x00){
        mout.println("finalizeFloppyImageUploadCommand error :" + ByteUtility.byteToHex(m.completionCode));
        finalizeFloppyImageUploadCommand(deviceNumber, uploadhandle, (byte)0x00);
        switch(m.completionCode){
          case (byte)0x82: throw new Exception("SMB image mount in progress");
          case (byte)0x83: throw new Exception("incomplete upload");
          default: throw new Exception("finalize Floppy Image Upload error"); 
        }
      }
     
      return true;
    }else{
      mout.println("startFloppyImageUploadCommand error :" + ByteUtility.byteToHex(m.completionCode));
      switch(m.completionCode){
        case (byte)0x80: throw new Exception("No empty device");
        case (byte)0x81: throw new Exception("Invalid file size");
        case (byte)0x82: throw new Exception("SMB mount in progress");
        default: throw new Exception("Start floppy image upload failed");
      }
    }
  }


  /**
   * Reads only the first three integers of the version reply, and returns false when there is no
   * reply or the code is nonzero. Examples: 2.4.100 gives minor 4 < 5, so true; 2.5.89 gives
   * false; 3.0.0 gives false; 1.9.0 gives true.
   */
  public boolean isVersionBefore2588(){
     IPMIMessage m = getFirmwareVersionCommand();

     if( m == null || m.completionCode != 0x00 )
      return false;

      byte[] major = new byte[4];
      byte[] minor = new byte[4];
      byte[] point = new byte[4];
      System.arraycopy(m.data, 0, major, 0, 4);
      System.arraycopy(m.data, 4, minor, 0, 4);
      System.arraycopy(m.data, 8, point, 0, 4);

      long iMajor = ByteUtility.fourBytesToLongByLSBFirst(major);
      long iMinor =  ByteUtility.fourBytesToLongByLSBFirst(minor);
      long iPoint =  ByteUtility.fourBytesToLongByLSBFirst(point);

      // compare version parts in order, up to and including 2.5.88
      if( iMajor != 2 )
        return iMajor < 2;
      if( iMinor != 5 )
        return iMinor < 5;
      return iPoint <= 88;
  }


  /**
   * Demo: logs in, prints the status of devices 1 and 2 when available, then closes the session
   * and prints whether closeSession reported success.
   */
  public static void main____(String[] args){
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp("203.0.113.241");
    config.setUserName(StunnelUtility.testADMIN());
    config.setPassword(StunnelUtility.testADMIN());
    config.setPrivilege((byte)4);
    ISessionController controller = IPMIVersion.getSessionController(config);
    IPMIRaritanOEMCommand oem = new IPMIRaritanOEMCommand(null);
    IPMINetworkInterface inx = controller.startup(config);

   if(inx != null){
     MessageCenter.getInstance().put("RMCP Login successfully");
     oem.setIPMIInterface(inx);
     VirtualMediaInfo vi = oem.getVirtualMediaStatus((byte)1);
     if(vi != null)
      System.out.println(vi.toString());
     vi = oem.getVirtualMediaStatus((byte)2);
     if(vi != null)
       System.out.println(vi.toString());

      boolean b = controller.closeSession();
      System.out.println("close session :" + b);
   }else{
      MessageCenter.getInstance().put("Network error");
   }
  }


  /**
   * Demo: prints the status of devices 1 and 2, closes the virtual media session on both, prints
   * their status again and closes the controller session.
   */
  public static void main__(String[] args){
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp("203.0.113.192");
    config.setUserName(StunnelUtility.testADMIN());
    config.setPassword(StunnelUtility.testADMIN());
    config.setPrivilege((byte)4);
    ISessionController controller = IPMIVersion.getSessionController(config);
    IPMIRaritanOEMCommand oem = new IPMIRaritanOEMCommand(null);
    IPMINetworkInterface inx = controller.startup(config);

   if(inx != null){
     MessageCenter.getInstance().put("RMCP Login successfully");
     oem.setIPMIInterface(inx);
     VirtualMediaInfo vi = oem.getVirtualMediaStatus((byte)1);
     if(vi != null)
      System.out.println(vi.toString());
     vi = oem.getVirtualMediaStatus((byte)2);
     if(vi != null)
       System.out.println(vi.toString());

     System.out.println("close virutal media of device 1 and 2");
     oem.closeVirtualMediaSession((byte)1);
     oem.closeVirtualMediaSession((byte)2);
     vi = oem.getVirtualMediaStatus((byte)1);
     if(vi != null)
      System.out.println(vi.toString());

     vi = oem.getVirtualMediaStatus((byte)2);
     if(vi != null)
       System.out.println(vi.toString());

     controller.closeSession();
   }else{
      MessageCenter.getInstance().put("Network error");
   }
  }
}
