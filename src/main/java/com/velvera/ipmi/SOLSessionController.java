/*
 * Opens an IPMI session, activates the SOL payload on it, sends keystrokes as SOL packets and
 * shuts everything down again. startup gets a session controller from IPMIVersion, logs in, and
 * wires one network interface into five command helpers. It then activates SOL by the RMCP or
 * RMCP+ route and, on success, starts listening and a keep-alive timer. dropKey builds numbered
 * packets, and the variants that take a SOLPacketSender record each packet until update receives
 * its sequence number back. closeSession stops these steps in reverse order.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.sol.SOLPacketSender;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SOL Session Control (IPMI v1.5, v2.0)
 */
public class SOLSessionController implements ISessionController, Observer {

    IPMIGlobalCommand ipmiGlobalCommand;
    IPMIChassisCommand ipmiChassisCommand;
    IPMIMessagingCommand ipmiMessagingCommand;
    IPMIPayloadCommand ipmiPayloadCommand;
    IPMISOLCommand ipmiSOLCommand;
    ISessionController sessionController;
    IPMINetworkInterface ipmiNetworkInterface;
    IPMIInterfaceConfig ipmiInterfaceConfig;
    byte baudRate = 0;

    /**
     * SetBITRate
     * <p>
     * baudRate = 0 keeps the current SOL bit rate
     */
    public void setBaudRate(byte baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * constructor
     */
    public SOLSessionController() {
    }

    Timer timer;

    /**
     * {@inheritDoc}
     */
    public IPMINetworkInterface startup(IPMIInterfaceConfig _ipmiInterfaceConfig) {
        // A null controller or a failed login returns null before any SOL work, and the failure is
        // reported only through MessageCenter.
        sessionController = IPMIVersion.getSessionController(_ipmiInterfaceConfig);
        if (sessionController == null) {
            MessageCenter.getInstance().put(this, "Network error 1");
            return null;
        }

        // The helpers start with no interface and get the live one below, only after login
        // succeeds.
        ipmiGlobalCommand = new IPMIGlobalCommand(null);
        ipmiChassisCommand = new IPMIChassisCommand(null);
        ipmiMessagingCommand = new IPMIMessagingCommand(null);

        ipmiPayloadCommand = new IPMIPayloadCommand(null);
        ipmiSOLCommand = new IPMISOLCommand(null);

        this.ipmiInterfaceConfig = _ipmiInterfaceConfig;
        ipmiNetworkInterface = sessionController.startup(_ipmiInterfaceConfig);
        if (ipmiNetworkInterface != null) {
            if (ipmiNetworkInterface instanceof RMCP) {
                MessageCenter.getInstance().put(this, "RMCP Login successfully");
            } else if (ipmiNetworkInterface instanceof RMCPPlus) {
                MessageCenter.getInstance().put(this, "RMCP+ Login successfully");
            }
        } else {
            MessageCenter.getInstance().put(this, "Network error 2");
            return null;
        }

        // All five helpers share one interface object, so commands and SOL packets go over the
        // same session.
        ipmiGlobalCommand.setIPMIInterface(ipmiNetworkInterface);
        ipmiChassisCommand.setIPMIInterface(ipmiNetworkInterface);
        ipmiMessagingCommand.setIPMIInterface(ipmiNetworkInterface);
        ipmiPayloadCommand.setIPMIInterface(ipmiNetworkInterface);
        ipmiSOLCommand.setIPMIInterface(ipmiNetworkInterface);

        // An interface that is neither RMCP nor RMCPPlus is returned with SOL left inactive and
        // isSOLActivated unchanged.
        if (ipmiNetworkInterface instanceof RMCP) {
            activatePayloadByRMCP(_ipmiInterfaceConfig);
        } else if (ipmiNetworkInterface instanceof RMCPPlus) {
            activatePayloadByRMCPPlus(_ipmiInterfaceConfig);
        }

        return ipmiNetworkInterface;
    }

    public static int solTimeout = 500;

    /**
     * The RMCP route skips configuration and passes false to activateSOLPayload. On success,
     * listening starts before the keep-alive timer.
     */
    private void activatePayloadByRMCP(IPMIInterfaceConfig _ipmiInterfaceConfig) {
        if (ipmiPayloadCommand.activateSOLPayload(false)) {
            MessageCenter.getInstance().put(this, "activate SOL ok");
            ipmiNetworkInterface.startListen();
            keepSession(true);
            isSOLActivated = true;
        } else {
            isSOLActivated = false;
            MessageCenter.getInstance().put(this, "activate SOL failed");
        }
    }

    /**
     * Cipher suite IDs above 0 pass true to activateSOLPayload and suite 0 passes false; suite 3,
     * used in main, passes true.
     */
    private void activatePayloadByRMCPPlus(IPMIInterfaceConfig _ipmiInterfaceConfig) {
        // The user ID is looked up on every RMCP+ activation but is used only in the administrator
        // branch.
        byte userid = ipmiMessagingCommand.getUserIDByName(_ipmiInterfaceConfig.getUserName());

        // Administrator privilege: configure SOL before activation
        if (_ipmiInterfaceConfig.getPrivilege() == 4) {

            // 1. Look up the cipher suite algorithms.
            byte cipherSuiteID = _ipmiInterfaceConfig.getCipherSuiteID();
            CipherSuite.getIntegrityAlgorithmByID(cipherSuiteID);
            CipherSuite.getConfidentialityAlgorithmByID(cipherSuiteID);

            // 2. Configure SOL parameters
            ipmiSOLCommand.setSOLEnable();
            ipmiPayloadCommand.setUserPayloadForSOL(userid);
            // Both the non-volatile and the volatile bit rate get the same value.
            if (baudRate != 0) {
                ipmiSOLCommand.setSOLBitRateNonVolatile(baudRate);
                ipmiSOLCommand.setSOLBitRateVolatile(baudRate);
            }
        }

        // 3. Activate SOL
        if (ipmiPayloadCommand.activateSOLPayload(_ipmiInterfaceConfig.getCipherSuiteID() > 0)) {
            MessageCenter.getInstance().put(this, "activate SOL ok");

            ipmiNetworkInterface.startListen();

            keepSession(true);

            isSOLActivated = true;
        } else {
            isSOLActivated = false;
            MessageCenter.getInstance().put(this, "activate SOL failed");
        }
    }

    /**
     * Set only by the two activation methods. closeSession deactivates and ends the session only
     * when it is true.
     */
    public boolean isSOLActivated = false;

    /**
     * {@inheritDoc}
     */
    public boolean closeSession() {

        boolean ret = false;

        // When SOL was never activated, ret stays false and only stopProxy runs.
        if (isSOLActivated) {
            // Deactivate Payload - Deactivate SOL Payload
            keepSession(false);
            // The keep-alive timer and the listener are stopped before the deactivate command is
            // sent.
            ipmiNetworkInterface.stopListen();

            try {

                if (ipmiPayloadCommand.deactivateSOLPayload()) {
                    ret = true;
                }

                if (ret) {
                    MessageCenter.getInstance().put(this, "deactivate SOL ok");
                } else {
                    MessageCenter.getInstance().put(this, "deactivate SOL fail");
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Kill the Session.
            try {
                // Any exception while closing the session is ignored, so ret reflects only the
                // deactivation result.
                sessionController.closeSession();
            } catch (Exception e) {
            }
        }

        ipmiNetworkInterface.stopProxy();
        return ret;
    }

    /**
     * Keep this session, send IPMI command / 5 sec.
     */
    public void keepSession(boolean _b) {
        // true schedules dropGetDeviceIDCommand at once and then every 5000 ms on a fresh Timer.
        // false cancels the timer and clears the field, so a later true starts a new one.
        if (_b) {
            TimerTask task = new TimerTask() {
                public void run() {
                    ipmiGlobalCommand.dropGetDeviceIDCommand();
                }
            };
            timer = new Timer();
            timer.schedule(task, 0, 5 * 1000);
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

    }

    /**
     * Sequence numbers run from 1 to 15; 0 is never sent.
     */
    byte solSequence = 1;

    public void incSOLSequnce() {
        solSequence++;
        // Example: after 15 the increment gives 16, which exceeds 0xF and resets to 1, while 1
        // simply becomes 2.
        if (solSequence > 0xF) {
            solSequence = 1;
        }
    }

    /**
     * Records the packet under its sequence number before sending, starts a Timeout for that
     * number, and only then advances the counter. The map entry, the packet and the Timeout
     * therefore share one number.
     */
    public void dropKey(final byte _b, SOLPacketSender _p) {

        solPacketSender = _p;

        SOLMessage solMessage = new SOLMessage();
        solMessage.setPacketSequenceNumber(solSequence);
        solMessage.setPacketACKandNACKSequenceNumber((byte) 0x00);
        solMessage.setOperation((byte) 0x00);
        solMessage.setCharacterCount((byte) 0);

        solMessage.data = new byte[1]; // 1 Key
        solMessage.data[0] = _b;
        // After 15 more sends the same number comes round again, and put replaces any entry still
        // waiting under it.
        solSeqToSolMessage.put(new Byte(solMessage.getPacketSequenceNumber()), solMessage);

        ipmiNetworkInterface.drop(solMessage);

        Timeout timeout = new Timeout(this, _p, solMessage.getPacketSequenceNumber());
        timeout.start();

        incSOLSequnce();
    }

    SOLPacketSender solPacketSender = null;
    /**
     * Raw HashMap keyed by Byte sequence number; entries leave it only through update.
     */
    HashMap solSeqToSolMessage = new HashMap();

    public void dropKey(final byte[] _b, SOLPacketSender _p) {
        solPacketSender = _p;

        SOLMessage solMessage = new SOLMessage();
        solMessage.setPacketSequenceNumber(solSequence);
        solMessage.setPacketACKandNACKSequenceNumber((byte) 0x00);
        solMessage.setOperation((byte) 0x00);
        solMessage.setCharacterCount((byte) 0);

        solMessage.data = new byte[_b.length];
        solMessage.getPacketSequenceNumber();
        System.arraycopy(_b, 0, solMessage.data, 0, _b.length);
        solSeqToSolMessage.put(new Byte(solMessage.getPacketSequenceNumber()), solMessage);

        ipmiNetworkInterface.drop(solMessage);

        Timeout timeout = new Timeout(this, _p, solMessage.getPacketSequenceNumber());
        timeout.start();

        incSOLSequnce();

    }

    /**
     * Sends with no map entry and no Timeout, so update never matches these numbers and never
     * signals a sender.
     */
    public void dropKey(final byte _b) {

        SOLMessage solMessage = new SOLMessage();
        solMessage.setPacketSequenceNumber(solSequence);
        solMessage.setPacketACKandNACKSequenceNumber((byte) 0x00);
        solMessage.setOperation((byte) 0x00);
        solMessage.setCharacterCount((byte) 0);

        solMessage.data = new byte[1]; // 1 Key
        solMessage.data[0] = _b;
        ipmiNetworkInterface.drop(solMessage);

        incSOLSequnce();

    }

    public void dropKey(final byte[] _b) {

        SOLMessage solMessage = new SOLMessage();
        solMessage.setPacketSequenceNumber(solSequence);
        solMessage.setPacketACKandNACKSequenceNumber((byte) 0x00);
        solMessage.setOperation((byte) 0x00);
        solMessage.setCharacterCount((byte) 0);

        solMessage.data = new byte[_b.length];
        solMessage.getPacketSequenceNumber();
        System.arraycopy(_b, 0, solMessage.data, 0, _b.length);
        ipmiNetworkInterface.drop(solMessage);

        incSOLSequnce();
    }

    public void update(Observable _o, Object _arg) {
        // Only Byte arguments count. A number not in the map does nothing, whether it was already
        // removed or sent without a sender.
        if (_arg instanceof Byte) { // b is an acknowledged solSeq

            Byte b = (Byte) _arg;

            if (solSeqToSolMessage.containsKey(b)) {
                solSeqToSolMessage.remove(b);

                if (solPacketSender != null) {
                    solPacketSender.storage.allowGet();
                }
            }
        }
    }

    /**
     * Self Testing
     */
    public static void main(String _args[]) {
        // Manual test: logs in with privilege 4 and cipher suite 3, sends the same byte array
        // twice one second apart, then closes the session and reports the result.
        IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();
        ipmiInterfaceConfig.setIp("203.0.113.118");
        ipmiInterfaceConfig.setUserName(StunnelUtility.testADMIN());
        ipmiInterfaceConfig.setPassword(StunnelUtility.testADMIN());
        ipmiInterfaceConfig.setCipherSuiteID((byte) 3);
        ipmiInterfaceConfig.setPrivilege((byte) 4);

        SOLSessionController sessionController = new SOLSessionController();
        sessionController.startup(ipmiInterfaceConfig);

        if (sessionController.isSOLActivated) {
            MessageCenter.getInstance().put("SOL activate OK");
        } else {
            MessageCenter.getInstance().put("SOL activate failed");
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        for (int i = 0; i < 2; i++) {
            sessionController.dropKey(new byte[]{0x53, 0x4F, 0x4C, 0x0D});

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        boolean isCloseSession = sessionController.closeSession();
        MessageCenter.getInstance().put("close session :" + isCloseSession);
    }
}
