/*
 * Deactivates one product key on the managed system. preValidate picks the key type from the first
 * parameter. runCommand then has a LicenseManager, built on the current IPMI interface, clear that
 * key and prints Done or Failed.
 */
package com.velvera.ipmi.text;

public class MBTDeactivateKeyCommand extends SuperBladeCommand
{
    public static final int LICENSE_ID_OOB = 0;
    public static final int LICENSE_ID_DCMS_SINGLE = 1;
    public static final int LICENSE_ID_SPM = 2;
    public static final int LICENSE_ID_DCMS_SVC = 3;

    public static final String LICENSE_PARAMETER_OOB = "-oob";
    public static final String LICENSE_PARAMETER_DCMS_SINGLE = "-dcms";

    private int deactivateType;

    @Override
    public boolean preValidate()
    {
        // Reset on each validation, so no parameter, "-oob" or any other first parameter selects
        // OOB. Only an exact, case-sensitive "-dcms" selects DCMS single.
        deactivateType = LICENSE_ID_OOB;
        if (parameters != null && parameters.length > 0)
        {
            if (parameters[0].equals(LICENSE_PARAMETER_DCMS_SINGLE))
            {
                deactivateType = LICENSE_ID_DCMS_SINGLE;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception
    {
        String oobLicenseName = "SFT-OOB-LIC";
        //init
        LicenseManager licMgr = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config);

        try
        {
            switch (deactivateType)
            {
                case LICENSE_ID_OOB:
                    licMgr.clearOOBLicense();
                    break;
                case LICENSE_ID_DCMS_SINGLE:
                    licMgr.clearDCMSLicense();
                    break;
            }
            statusCode = 0;
            MOut.getForCommand(this).println("Deactivated " 
                    + (deactivateType == LICENSE_ID_OOB ? oobLicenseName : "SFT-DCMS-SINGLE") 
                    + " Product Key ... Done");
        }
        catch (Exception e)
        {
            // Any exception from the clear call ends here, so the caller gets status 149 and the
            // Failed line instead of the exception.
            statusCode = 149;
            MOut.getForCommand(this).println("Deactivated " 
                    + (deactivateType == LICENSE_ID_OOB ? oobLicenseName : "SFT-DCMS-SINGLE") 
                    + " Product Key ... Failed");
        }
    }
}
