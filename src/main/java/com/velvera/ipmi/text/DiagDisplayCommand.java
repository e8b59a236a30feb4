package com.velvera.ipmi.text;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.Diagnostics.DiagHeader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Prints a downloaded diagnostic result: the 32-byte result header when the file has one, then
 * the JSON body.
 */
public class DiagDisplayCommand extends Command
{
  static final int HEADER_LENGTH = 32;

  public void execute() throws Exception
  {
    if ((this.parameters == null) || (this.parameters.length < 1)) {
      MOut.G(this).println("diag display <JSON file>");
      this.statusCode = IPMIExitCode.ParameterError;
      return;
    }
    File file = new File(this.parameters[0]);
    if (!file.isFile()) {
      MOut.G(this).println(this.parameters[0] + " does not exist");
      this.statusCode = IPMIExitCode.ParameterError;
      return;
    }

    byte[] raw = Files.readAllBytes(file.toPath());
    byte[] body = raw;
    // the result starts with the JSON text itself, or with a binary header before it
    if ((raw.length > HEADER_LENGTH) && (raw[0] != '{') && (raw[0] != '[')) {
      DiagHeader header = DiagHeader.fromRaw(raw);
      if (header != null)
        MOut.G(this).println(header.toReadableString());
      body = Arrays.copyOfRange(raw, HEADER_LENGTH, raw.length);
    }

    try {
      ObjectMapper mapper = new ObjectMapper();
      MOut.G(this).println(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mapper.readTree(body)));
      this.statusCode = IPMIExitCode.NoError;
    } catch (Exception e) {
      MOut.G(this).println("Invalid diagnostic result: " + e.getMessage());
      this.statusCode = IPMIExitCode.CommandExecuteFailed;
    }
  }
}
