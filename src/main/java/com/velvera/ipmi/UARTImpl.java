/*
 * Carries IPMI messages over a serial port. initialUART opens the port, sets a 500 ms receive
 * timeout and the line settings, then runs checkMode followed by login, closing the port and
 * rethrowing if any step fails. send converts each request to terminal text with
 * UARTTerminalProtocol, reads until a read returns no data and decodes the reply. drop, receive
 * and initialize do nothing. The streams and port are set only by initialUART, so it must succeed
 * before send or close is called.
 */
package com.velvera.ipmi;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UARTImpl
    implements UART
{

    public UARTImpl()
    {
    }

    public void initialUART(String port, int baudRate, int dataBits, int stopBit, int parityBit, int flowControl, String username, 
            String password)
        throws Exception
    {
        CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(port);
        // An owned port is refused before opening; open then waits up to 2000 ms under the owner
        // name "BMC".
        if(portIdentifier.isCurrentlyOwned())
        {
            throw new Exception("Port in use!");
        } else
        {
            CommPort commPort = portIdentifier.open("BMC", 2000);
            serialPort = (SerialPort)commPort;
            try
            {
                // The receive timeout lets reads return with no data once the BMC goes quiet. That
                // ends send's read loop and bounds how long checkMode and login wait.
                serialPort.enableReceiveTimeout(500);
                serialPort.setSerialPortParams(baudRate, dataBits, stopBit, parityBit);
                serialPort.setFlowControlMode(flowControl);
                out = serialPort.getOutputStream();
                in = serialPort.getInputStream();
                // The mode check sends "[SYS TMODE]" and needs "[OK TMODE]"; the login needs "[OK]".
                if(!checkMode())
                    throw new Exception("BMC serial port is not ready!");
                if(!login(username, password))
                    throw new Exception("Authentication failed !");
            }
            catch(Exception e)
            {
                serialPort.close();
                throw e;
            }
            System.out.println("Setup done!");
            return;
        }
    }

    public boolean checkMode()
        throws Exception
    {
        byte buff[] = new byte[1024];
        DataInputStream din = new DataInputStream(in);
        out.write("[SYS TMODE]\n".getBytes());
        out.flush();
        // Only one read is checked. The whole 1024-byte buffer is decoded, and its trailing zeros
        // do not affect the indexOf match.
        int cnt = din.read(buff);
        if(cnt > 0)
            return (new String(buff)).indexOf("[OK TMODE]") != -1;
        else
            return false;
    }

    public boolean login(String username, String password)
        throws Exception
    {
        byte buff[] = new byte[1024];
        DataInputStream din = new DataInputStream(in);
        // The user name and password go out as plain text separated by single spaces; for example,
        // user u with password p sends "[SYS PWD -U u p]" plus a newline.
        out.write((new StringBuilder("[SYS PWD -U ")).append(username).append(" ").append(password).append("]\n").toString().getBytes());
        out.flush();
        int cnt = din.read(buff);
        if(cnt > 0)
            return (new String(buff)).indexOf("[OK]") != -1;
        else
            return false;
    }

    /**
     * Sends the message in terminal form and gathers the reply until a read returns no data. Returns null
     * on IOException or if the reply does not decode.
     */
    public IPMIMessage send(IIPMIMessage message)
    {
        try
        {
            byte raw[] = message.raw();
            out.write(UARTTerminalProtocol.toTerminalCommand(raw).getBytes());
            out.flush();
            // This local buffer shadows the out field, so from here on out means the collected
            // reply, not the serial stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buff[] = new byte[1024];
            do
            {
                int cnt = in.read(buff, 0, buff.length);
                if(cnt <= 0)
                    break;
                out.write(buff, 0, cnt);
            } while(true);
            out.flush();
            raw = out.toByteArray();
            raw = UARTTerminalProtocol.fromTerminalCommand(new String(raw));
            if(raw != null)
                return IPMIMessage.fromRaw(raw);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void drop(IIPMIMessage message)
    {
    }

    public IPMIMessage receive()
    {
        return null;
    }

    public void initialize(IPMIInterfaceConfig ipmiinterfaceconfig)
    {
    }

    public void close()
        throws Exception
    {
        // Throws NullPointerException if initialUART never opened the port.
        serialPort.close();
    }

    InputStream in;
    OutputStream out;
    SerialPort serialPort;
}
