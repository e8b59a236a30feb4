/*
 * Activates a node product key given either directly or as the path of a file that holds it.
 * preValidate treats the parameter as a file when the path exists, joins the file's lines, and
 * unescapes quotes. It then checks the key against both accepted formats and keeps it in inputKey.
 * runCommand returns early when the system is locked down. Otherwise it passes the key to
 * LicenseManager and clears inputKey afterward, whether or not activation succeeded.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BIOSSetKeyCommand extends BIOSAbstractCommand
{

    /**
     * Set by preValidate and cleared in runCommand's finally, so it holds a key only for the
     * length of one command.
     */
    private String inputKey = null;

    private void resetInputKey()
    {
        inputKey = null;
    }

    public void usage()
    {
        MOut.getForCommand(this).println("Node Product Key file:    Standard JSON");
        MOut.getForCommand(this).println("");
        MOut.getForCommand(this).println("Node Product Key format:  ****-****-****-****-****-****");
        MOut.getForCommand(this).println("Example:                  4F15-1F39-BEB3-0EA5-2C14-41CF");
    }


    @Override
    public boolean preValidate()
    {
        if(parameters == null)
        {
            MOut.getForCommand(this).println("Node product key or key file is required");
            MOut.getForCommand(this).println("");
            usage();
            return false;
        }

        // Any existing path, including a directory, is treated as a key file; reading a directory
        // fails and reports a read error.
        if(checkFileExists(parameters[0]))
        {
            try
            {
                // Lines are joined with no separator, so a JSON key spread over several lines
                // becomes one string.
                inputKey = String.join("", Files.readAllLines(Paths.get(parameters[0])));
            }
            catch (IOException ex)
            {
                MOut.getForCommand(this).println("Read Node Product Key file failed.");
                return false;
            }
        }
        else
            inputKey = parameters[0];

        // Replaces each backslash-quote pair with a plain quote, so {\"k\":1} becomes {"k":1} and
        // escaped JSON can pass the format check.
        if (inputKey.contains("\\\""))
        {
            inputKey = inputKey.replaceAll("\\\\\"", "\"");
        }

        // Either the dashed key format or the HSM key format is accepted.
        if(!(ByteUtility.validateKeyFormat(inputKey) || ByteUtility.validateHSMKeyFormat(inputKey)))
        {
            MOut.getForCommand(this).println("Invalid Node product key format");
            MOut.getForCommand(this).println("");
            usage();
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception
    {
        // A locked-down system returns here without touching statusCode.
        if(checkIfSystemLockdown()) return;

        LicenseManager licenseManager = new LicenseManager(this.ipmiCMMOEMCommand.getIPMIInterface(), config);

        try
        {
            // A false result and an exception both fall through to "Invalid Node product key" with
            // status 149. The stack trace prints only when the debug level is nonzero.
            if(licenseManager.activateLicense(inputKey))
            {
                MOut.getForCommand(this).println("Node product key activated");
                statusCode = 0;
                return;
            }
        }
        catch (Exception ex)
        {
            if(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL != 0)
                ex.printStackTrace();
        }
        finally
        {
            resetInputKey();
        }

        MOut.getForCommand(this).println("Invalid Node product key");
        statusCode = 149;
    }

    private boolean checkFileExists(String filePath)
    {
        // exists returns true for directories as well as regular files.
        if (new File(filePath).exists())
            return true;
        else
            return false;
    }

}
