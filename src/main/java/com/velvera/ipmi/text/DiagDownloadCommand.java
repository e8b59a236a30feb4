/*
 * The command first checks that diagnostics are supported, then reserves the result file and polls
 * once a second until the BMC reports its size. It then copies the file chunk by chunk into the
 * named local file. The reservation id from prepareFileDownload ties every later call together,
 * and the finally block releases it.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DiagnosticCommand;
import com.velvera.ipmi.IPMIBMCFileCommand;

import java.io.FileOutputStream;

/**
 * Downloads the diagnostic result file from the BMC to a local file, through the BMC file
 * download sequence: prepare, wait until ready, read in chunks, done.
 */
public class DiagDownloadCommand extends SuperBladeCommand
{
  /** BMC file selector of the diagnostic result. */
  static final byte DIAG_RESULT_FILE = 0x04;
  /**
   * Bytes asked for per read; the length is sent as two low-first bytes, so it has to stay below
   * 65536.
   */
  static final int CHUNK = 200;
  /**
   * Number of readiness polls, one second apart, so the command waits about 30 seconds before
   * giving up.
   */
  static final int READY_RETRY = 30;

  public boolean preValidate()
  {
    if ((this.parameters == null) || (this.parameters.length < 1)) {
      MOut.G(this).println("diag download <filename>");
      return false;
    }
    return true;
  }

  public void runCommand() throws Exception
  {
    DiagnosticCommand diagnosticCommand = new DiagnosticCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    if (!diagnosticCommand.isDiagnosticSupported()) {
      MOut.G(this).println("this device does not support diagnostic");
      this.statusCode = IPMIExitCode.NotSupportedModel;
      return;
    }

    IPMIBMCFileCommand fileCommand = new IPMIBMCFileCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    byte[] resvID = fileCommand.prepareFileDownload(DIAG_RESULT_FILE);
    byte[] size = null;
    // prepareFileDownloadDone returns null until the file is ready, then returns its size as four
    // bytes, least significant first.
    for (int i = 0; (size == null) && (i < READY_RETRY); i++) {
      size = fileCommand.prepareFileDownloadDone(resvID);
      if (size == null)
        Thread.sleep(1000L);
    }
    if (size == null) {
      MOut.G(this).println("Diagnostic result is not ready");
      this.statusCode = IPMIExitCode.CommandExecuteFailed;
      return;
    }

    int total = ByteUtility.fourBytesToIntByLSBFirst(size);
    FileOutputStream out = new FileOutputStream(this.parameters[0]);
    try {
      // The offset advances only by the bytes actually written, so the next read starts where a
      // short reply stopped; a total of 450 reads 200, 200, then 50.
      for (int offset = 0; offset < total; ) {
        int length = Math.min(CHUNK, total - offset);
        byte[] location = new byte[4];
        ByteUtility.intTo4Bytes(location, 0, offset);
        byte[] data = fileCommand.fileDownload(resvID, location, new byte[] { (byte) length, (byte) (length >> 8) });
        if ((data == null) || (data.length == 0)) {
          MOut.G(this).println("Download diagnostic result failed");
          this.statusCode = IPMIExitCode.CommandExecuteFailed;
          return;
        }
        int n = Math.min(data.length, length);
        out.write(data, 0, n);
        offset += n;
      }
    } finally {
      // These also run on the failed-read return inside the loop, so the local file is closed and
      // the reservation released on that path too.
      out.close();
      fileCommand.fileDownloadDone(resvID);
    }
    MOut.G(this).println("Diagnostic result saved to " + this.parameters[0]);
    this.statusCode = IPMIExitCode.NoError;
  }
}
