/*
 * Builds IPMI Transport requests (NetFn 0x30) that set or read Serial-over-LAN configuration
 * parameters, and wraps them in helpers. Each helper passes 0x01 as the first request byte and
 * picks the parameter with the second (0x01, 0x02, 0x04, 0x05 or 0x06). Setters return true only
 * for completion code 0x00; getters return a byte or the reply array, or 0 or null on failure.
 * Non-zero codes are posted to the MessageCenter singleton, while a null reply fails with no
 * message.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

/**
 * SOL Commands
 */
public class IPMISOLCommand extends IPMICommand {

    /**
     * main constructs this with null and binds the interface with setIPMIInterface after login,
     * before any request.
     */
    public IPMISOLCommand(IPMIInterface i) {
        super(i);
    }

    /**
     * Byte codes written by the bit-rate setters; the no-argument setters always write
     * BAUD_RATE_19200.
     */
    public static final byte BAUD_RATE_19200 = (byte) 0x07;
    public static final byte BAUD_RATE_115200 = (byte) 0x0A;
    public static final byte BAUD_RATE_57600 = (byte) 0x09;
    public static final byte BAUD_RATE_9600 = (byte) 0x06;
    public static final byte BAUD_RATE_38400 = (byte) 0x08;

    /**
     * Body is both selectors followed by all of configurationParameterData, so an empty array
     * gives a 2-byte body; a null array throws NullPointerException.
     */
    public IPMIMessage setSOLConfigurationParametersCommand(byte parameterSelector, byte setSelector, byte[] configurationParameterData) {
        IPMIMessage req = new IPMIMessage();
        byte[] data = new byte[configurationParameterData.length + 2];

        data[0] = parameterSelector;
        data[1] = setSelector;
        System.arraycopy(configurationParameterData, 0, data, 2, configurationParameterData.length);

        // Transport NetFn, Set SOL Configuration Parameters
        req.setCommandAndData((byte) 0x30, (byte) 0x21, data);

        return ipmiInterface.send(req);
    }

    /**
     * Body is always four bytes, the two selectors and then two zero bytes; the getters below skip
     * reply byte 0 and read from byte 1.
     */
    public IPMIMessage getSOLConfigurationParametersCommand(byte parameterSelector, byte setSelector) {
        IPMIMessage req = new IPMIMessage();

        // Transport NetFn, Get SOL Configuration Parameters
        req.setCommandAndData((byte) 0x30, (byte) 0x22, new byte[]{parameterSelector, setSelector, (byte) 0x00, (byte) 0x00});

        return ipmiInterface.send(req);
    }

    /**
     * Writes data byte 0x01 under second selector 0x01; false is returned for both a refused and a
     * missing reply.
     */
    public boolean setSOLEnable() {
        IPMIMessage res = setSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x01, new byte[]{(byte) 0x01});
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        return false;
    }

    /**
     * privilege is sent unchanged as the only data byte; the three-argument overload builds the
     * same byte from flags.
     */
    public boolean setSOLAuthentication(byte privilege) {
        IPMIMessage res = setSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x02, new byte[]{privilege});
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        return false;
    }
    /**
     * Second selector 0x05 is used by the non-volatile setter and getter, and 0x06 by the volatile
     * pair.
     */
    public boolean setSOLBitRateNonVolatile() {
        IPMIMessage res = setSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x05, new byte[]{(byte) BAUD_RATE_19200});
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        return false;
    }

    public boolean setSOLBitRateNonVolatile(byte speedMode) {
        IPMIMessage res = setSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x05, new byte[]{(byte) speedMode});
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        return false;
    }

    public boolean setSOLBitRateVolatile() {
        IPMIMessage res = setSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x06, new byte[]{(byte) BAUD_RATE_19200});
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        return false;
    }

    public boolean setSOLBitRateVolatile(byte speedMode) {
        IPMIMessage res = setSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x06, new byte[]{(byte) speedMode});
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        return false;
    }

    /**
     * Returns reply byte 1; 0 is returned on any failure, so a failure and a stored 0 look the
     * same to callers.
     */
    public byte getSOLBitRateNonVolatile() {
        IPMIMessage res = getSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x05);
        if (res != null) {
            if (res.completionCode == 0x00) {
                return res.data[1];
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return 0;
            }
        }

        return 0;
    }

    public byte getSOLBitRateVolatile() {
        IPMIMessage res = getSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x06);
        if (res != null) {
            if (res.completionCode == 0x00) {
                return res.data[1];
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return 0;
            }
        }

        return 0;
    }

    /**
     * Sends retryCount and retryInterval in that order as the two data bytes.
     */
    public boolean setSOLRetry(byte retryCount, byte retryInterval) {
        IPMIMessage res = setSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x04, new byte[]{(byte) retryCount, (byte) retryInterval});
        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the whole reply body, including byte 0, which the bit-rate getters skip.
     */
    public byte[] getSOLRetry() {
        IPMIMessage res = getSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x04);
        if (res != null) {
            if (res.completionCode == 0x00) {
                return res.data;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return null;
            }
        }

        return null;
    }

    /**
     * Deactivating sets bit 7 (0x80) and IPMI15 bit 6 (0x40), and pri is OR-ed in unmasked.
     * Example: true, false, 0x04 gives 0x84; a pri with bit 6 or 7 set turns on those flags as
     * well.
     */
    public boolean setSOLAuthentication(boolean Deactivating, boolean IPMI15, byte pri) {
        byte usageBitMask = (byte) 0x00;

        usageBitMask |= (Deactivating ? 0x80 : 0x00);
        usageBitMask |= (IPMI15 ? 0x40 : 0x00);
        usageBitMask |= pri;

        IPMIMessage res = setSOLConfigurationParametersCommand((byte) 0x01, (byte) 0x02, new byte[]{(byte) usageBitMask});

        if (res != null) {
            if (res.completionCode == 0x00) {
                return true;
            } else {
            	MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(res.completionCode));
                return false;
            }
        }
        return false;
    }

    /**
     * Logs in with privilege byte 0x04 and prints the volatile rate, the non-volatile rate and
     * each retry byte as hex, then closes the session.
     */
    public static void main(String[] args) {
        IPMIInterfaceConfig raConfig = new IPMIInterfaceConfig();
        raConfig.setIp("203.0.113.4");
        raConfig.setUserName(StunnelUtility.testADMIN());
        raConfig.setPassword(StunnelUtility.testADMIN());
        raConfig.setPrivilege((byte) 0x04);

        ISessionController session = IPMIVersion.getSessionController(raConfig);

        IPMISOLCommand solCommand = new IPMISOLCommand(null);

        IPMINetworkInterface ni = session.startup(raConfig);
        if (ni != null) {
        	MessageCenter.getInstance().put("RMCP Login successfully");
            solCommand.setIPMIInterface(ni);


            byte rate = solCommand.getSOLBitRateVolatile();
            System.out.println(ByteUtility.byteToHex(rate));
            rate = solCommand.getSOLBitRateNonVolatile();
            System.out.println(ByteUtility.byteToHex(rate));
            byte[] retry = solCommand.getSOLRetry();
            // The null check skips printing when getSOLRetry failed.
            for (int i = 0; retry != null && i < retry.length; i++) {
                System.out.println(ByteUtility.byteToHex(retry[i]));
            }

            session.closeSession();
        } else {
        	MessageCenter.getInstance().put("Network error");
        }
    }
}
