/*
 * Applies BIOS settings from a properties file. Each key and value is handed to the helper, which
 * extends a shared patch body. The body is sent whenever it grows past the chunk size, and once
 * more at the end, each time wrapped as {"Attributes":{...}}. Failures are folded into statusCode,
 * so one failed entry or chunk makes the whole load report "Failed".
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class BIOSConfigurationLoadCommand extends BIOSConfigurationBaseCommand {
    public static final String BIOS_PATCH_PREFIX = "{\"Attributes\":{";
    public static final String BIOS_PATCH_SUFFIX = "}}";
    /**
     * Threshold in characters, checked after each entry. A chunk that is sent can therefore exceed
     * it by the length of the last entry added.
     */
    public static final int REDFISH_CHUNK_SIZE = 4096;

    @Override
    public boolean preValidate() {
        if(super.getParameters() == null) {
            MOut.getForCommand(this).println("File name is empty");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (!super.isCommandAvailable()) {
            return;
        }
        String fileName = this.parameters[0];
        InputStream inputStream = null;
        try {
            File file = new File(fileName);
            inputStream = new FileInputStream(file);
            statusCode = 0;
        } catch (Exception e) {
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
            return;
        }
        StringBuffer patchBody = new StringBuffer();
        Properties properties = new Properties();
        try {
            properties.load(inputStream);
        } catch (Exception e) {
            inputStream.close();
            throw e;
        }
        // The helper appends to patchBody. An entry it rejects sets status 149, but the remaining
        // entries still run.
        properties.forEach((k, v) -> {
            try {
                super.getHelper().setAttributeBatch((String) k, (String) v, patchBody);
            } catch (Exception e) {
                statusCode = 149;
            }
            if (patchBody.length() > REDFISH_CHUNK_SIZE) {
                //reach chunk size
                statusCode |= (setRedfishPatch(patchBody)) ? 0 : 149;
                patchBody.setLength(0);
            }
        });
        //run the leftover patch
        if (patchBody.length() != 0)
            statusCode |= (setRedfishPatch(patchBody)) ? 0 : 149;
        if (statusCode == 0) {
            MOut.getForCommand(this).println("Done");
            MOut.getForCommand(this).println("Note: BIOS settings will be applied after next boot");
        } else {
            MOut.getForCommand(this).println("Failed");
        }
        inputStream.close();
    }

    /**
     * An empty body counts as success without sending a request.
     */
    private boolean setRedfishPatch(StringBuffer patchBody) {
        boolean result = false;
        if (patchBody.length() > 0) {
            StringBuffer tmpBody = new StringBuffer(BIOS_PATCH_PREFIX);
            tmpBody.append(patchBody).append(BIOS_PATCH_SUFFIX);
            try {
                result = super.getHelper().setAttributeCollectionBuffer(tmpBody);
                if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
                    MOut.getForCommand(this).println("Run patch body: " + patchBody.length() + " bytes, " + result);
            } catch (Exception e) {
                result = false;
            }
        } else
            result = true;
        return result;
    }
}
