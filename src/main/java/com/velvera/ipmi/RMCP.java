/*
 * Carries IPMI, SOL and ASF messages over UDP to a management controller. send and drop build each
 * IPMI or SOL packet from the 4-byte RMCP header, the RMCPSession header (25 bytes when
 * authenticated, otherwise 9), one length byte and the message. send then waits for the socket's
 * reply and parses it, while drop returns without reading one. initialize must run first, because
 * it creates the socket and stores the config that the other methods read. In listen mode the
 * socket notifies update, which acknowledges SOL packets, strips data already forwarded and passes
 * the rest to this object's observers.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

import java.net.UnknownHostException;
import java.util.Observable;

public class RMCP extends IPMINetworkInterface {

    RMCPHeader rmcpHeader = new RMCPHeader();
    RMCPSession rmcpSession = new RMCPSession();

    UDPSocket udpSocket;

    /**
     * The last SOL message forwarded to observers; update compares sequence numbers against it to
     * spot resends.
     */
    SOLMessage lastSOLMessage;

    IPMIInterfaceConfig config;

    public RMCP() {
        this.rmcpSession = new RMCPSession();
    }

    @Override
    public void initialize(IPMIInterfaceConfig config) {
        this.config = config;
        try {
            udpSocket = new UDPSocket(config.getIp(), config.getPort(),config.getTimeout(), config.getRetry());

            ProxyConfig proxyConfig = config.getProxyConfig();
            if (proxyConfig != null){
                // The socket receives the proxy settings before startProxy sends its control
                // string through it; the boolean result of startProxy is not checked.
                if (proxyConfig.isProxyEnabled){
                    udpSocket.setProxyConfig(proxyConfig);
                    proxyConfig.startProxy(udpSocket, config);
                }
            }

        } catch (UnknownHostException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void stopProxy(){
        // Reads the config stored by initialize, so calling this before initialize throws
        // NullPointerException.
        ProxyConfig proxyConfig = config.getProxyConfig();
        if (proxyConfig != null){
            if (proxyConfig.isProxyEnabled){
                proxyConfig.stopProxy(udpSocket);
            }
        }
    }

    @Override
    public synchronized void drop(IIPMIMessage msg) {
        // The auth code is computed from the current session fields before the auth type is
        // switched below and before the sequence number advances.
        if (this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE) {
            this.rmcpSession.calcAuthCode(msg, config.getPassword());
        }

        // SOL messages always set SOL_PAYLOAD; IPMI messages switch any type other than NONE,
        // including SOL_PAYLOAD, back to MD5.
        if (msg instanceof SOLMessage) {
            this.rmcpSession.setAuthType(RMCPSession.SOL_PAYLOAD);
        } else if (msg instanceof IPMIMessage) {
            if (this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE) {
                this.rmcpSession.setAuthType(RMCPSession.AUTH_TYPE_MD5);
            }
        }

        byte[] head = this.rmcpHeader.raw();
        byte[] session = this.rmcpSession.raw();
        byte[] m = msg.raw();
        byte[] packet = new byte[head.length + session.length + 1 + m.length];

        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(session, 0, packet, head.length, session.length);
        // The length byte holds m.length modulo 256, so a 300-byte message writes 44.
        packet[head.length + session.length] = (byte) m.length;
        System.arraycopy(m, 0, packet, head.length + session.length + 1, m.length);
        udpSocket.dropPacket(packet);
        // The sequence number advances only in sessions that are not NONE, and only after the
        // packet is handed to the socket.
        if (this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE) {
            this.rmcpSession.IncreaseSessionSeq();
        }
    }

    @Override
    public synchronized IPMIMessage send(IIPMIMessage msg) {
        if (this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE) {
            this.rmcpSession.calcAuthCode(msg, config.getPassword());
        }

        if (msg instanceof SOLMessage) {
            this.rmcpSession.setAuthType(RMCPSession.SOL_PAYLOAD);
        } else if (msg instanceof IPMIMessage) {
            if (this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE) {
                this.rmcpSession.setAuthType(RMCPSession.AUTH_TYPE_MD5);
            }
        }

        byte[] head = this.rmcpHeader.raw();
        byte[] session = this.rmcpSession.raw();
        byte[] m = msg.raw();
        byte[] packet = new byte[head.length + session.length + 1 + m.length];

        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(session, 0, packet, head.length, session.length);
        packet[head.length + session.length] = (byte) m.length;
        System.arraycopy(m, 0, packet, head.length + session.length + 1, m.length);
        if (!udpSocket.sendPacket(packet)) {
            return null;
        }

        byte[] responsePacket = udpSocket.result;

        // 30 is 4 RMCP bytes plus 25 session bytes plus 1 length byte, and 14 is 4 + 9 + 1. The
        // reply is read with the header size of this session's current auth type.
        int headerLength = (this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE) ? 30 : 14;
        if (responsePacket == null || responsePacket.length < headerLength) {
            return null;
        }

        // message length byte follows the session header, which is longer when authenticated
        int length = 0;
        if (this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE) {
            length = responsePacket[29];
        } else {
            length = responsePacket[13];
        }
        int postion = 0;
        if(this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE){
            postion = 30;
        }else{
            postion = 14;
        }

        // The length byte is signed, so values above 0x7F read as negative and return null, as
        // does a length longer than the bytes after the header.
        if (length < 0 || length > responsePacket.length - postion) {
            return null;
        }

        byte[] messageRaw = new byte[length];
        System.arraycopy(responsePacket, postion, messageRaw, 0, length);

        // The sequence number advances only after a well-formed reply; the early null returns
        // leave it unchanged.
        if (this.rmcpSession.authType != RMCPSession.AUTH_TYPE_NONE) {
            this.rmcpSession.IncreaseSessionSeq();
        }
        return IPMIMessage.fromRaw(messageRaw);
    }

    /**
     * ASF packets have no session header and no length byte. The reply needs at least 28 bytes;
     * the 24 bytes after its 4-byte header are parsed, and anything beyond them is ignored.
     */
    public ASFMessage sendASFMessage(ASFMessage msg) {
        RMCPHeader asfHeader = new RMCPHeader();
        asfHeader.classOfMesg = RMCPHeader.ASF_Message;

        byte[] head = asfHeader.raw();
        byte[] m = msg.raw();
        byte[] packet = new byte[head.length + m.length];

        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(m, 0, packet, head.length, m.length);

        if (!udpSocket.sendPacket(packet)) {
            return null;
        }

        byte[] responsePacket = udpSocket.result;
        if (responsePacket == null || responsePacket.length < 4 + 24) {
            return null;
        }
        byte[] messageRaw = new byte[24];
        System.arraycopy(responsePacket, 4, messageRaw, 0, 24);
        return ASFMessage.fromRaw(messageRaw);
    }

    @Override
    public IPMIMessage receive() {
        // Always returns null; replies arrive through send, and unsolicited packets arrive through
        // update.
        return null;
    }

    @Override
    public void startListen() {
        udpSocket.startListen();
        udpSocket.addObserver(this);
    }

    @Override
    public void stopListen() {
        udpSocket.stopListen();
    }

    @Override
    public void update(Observable o, Object arg) {
        byte[] receivedBytes = (byte[]) arg;
        // Fewer than 14 bytes cannot hold the RMCP header, the 9-byte session header and the
        // length byte read below.
        if (receivedBytes == null || receivedBytes.length < 14) {
            return;
        }

        // only SOL payloads are handled here
        if ((receivedBytes[4] & 0x80) != 0x80) {
            return;
        }

        // Byte 13 is the payload length; as in send, a value above 0x7F is negative and the packet
        // is ignored.
        int payloadLength = receivedBytes[13];
        if (payloadLength < 0 || payloadLength > receivedBytes.length - 14) {
            return;
        }

        byte[] payloadBytes = new byte[receivedBytes.length - 14];
        System.arraycopy(receivedBytes, 14, payloadBytes, 0, receivedBytes[13]);

        SOLMessage msg = SOLMessage.fromRaw(payloadBytes);
        // Sequence 0 marks a packet with no new data, so observers get a Byte holding its ACK/NACK
        // number instead of a byte array.
        if (msg.getPacketSequenceNumber() == 0) {
            setChanged();
            notifyObservers(new Byte(msg.getPacketACKandNACKSequenceNumber()));
            return;
        }

        if (msg.getPacketSequenceNumber() != 0) {
            // Each data packet is acknowledged with a sequence-0 SOL message that names the
            // received sequence and the character count, sent through drop so no reply is awaited.
            SOLMessage ack = new SOLMessage();
            ack.setPacketSequenceNumber((byte) 0x00);
            ack.setPacketACKandNACKSequenceNumber(msg.getPacketSequenceNumber());
            ack.setCharacterCount((byte) msg.getData().length);
            ack.setOperation((byte) 0x00);

            this.drop(ack);
        }

        // A resend with the last sequence number holds the earlier data plus new characters, and
        // only the tail goes to observers: if the last data had 5 bytes and the resend has 8,
        // bytes 5 to 7 are forwarded. The full data is restored before it is stored, so the next
        // resend is measured against it.
        if (this.lastSOLMessage != null && msg.getPacketSequenceNumber() == this.lastSOLMessage.getPacketSequenceNumber()) {
            System.out.println("$$$$ repeat packet from Server, seq =" + (int) msg.getPacketSequenceNumber());
            int uniqueLength = msg.getData().length - this.lastSOLMessage.getData().length;
            byte[] uniqueData = new byte[uniqueLength];
            System.arraycopy(msg.data, this.lastSOLMessage.data.length, uniqueData, 0, uniqueLength);

            byte[] originData = msg.getData();

            msg.setData(uniqueData);
            setChanged();
            notifyObservers(msg.getData());

            msg.setData(originData);
            this.lastSOLMessage = msg;
            return;
        }

        setChanged();
        notifyObservers(msg.getData());
        this.lastSOLMessage = msg;

    }

    public void closeSocket(){
        // udpSocket stays null until initialize runs, so closing before that does nothing.
        if(udpSocket!=null){
            udpSocket.closeSocket();
        }
    }
    
    
    /**
     * Manual run against a fixed address: an ASF ping, then two IPMI requests with the auth type
     * forced to NONE. The second body is 18 bytes, with 2 in byte 0 and the password bytes from
     * byte 1.
     */
    public static void main(String[] args) {
        RMCP rmcp = new RMCP();
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp("203.0.113.245");
        rmcp.initialize(config);

        ASFMessage msg = new ASFMessage();
        msg = rmcp.sendASFMessage(msg);
        if (msg != null) {
            System.out.println("successfully ping");
            System.out.println(msg.toString());
        }

        IPMIMessage imsg = new IPMIMessage();
        imsg.setCommandAndData((byte) 0x18, (byte) 0x38, new byte[]{0x01, 0x04});

        rmcp.rmcpSession.authType = RMCPSession.AUTH_TYPE_NONE;
        IPMIMessage response = rmcp.send(imsg);
        if (response != null) {
            System.out.println(response.toString());
        }

        byte[] data = new byte[18];
        data[0] = 2;
        String password = StunnelUtility.testADMIN();
        System.arraycopy(password.getBytes(), 0, data, 1, password.length());
        imsg.setCommandAndData((byte)0x18, (byte)0x39,data);
        rmcp.rmcpSession.authType = RMCPSession.AUTH_TYPE_NONE;
        response = rmcp.send(imsg);
        if (response != null) {
            System.out.println(response.toString());
        }
    }

}
