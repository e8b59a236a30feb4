/*
 * Builds serial IPMI interfaces and lists available port names through gnu.io. createUARTImpl
 * returns a UARTImpl only after initialUART has opened the port and logged in, letting any failure
 * propagate. listCOMPorts prints and returns every port name in enumeration order.
 */
package com.velvera.ipmi;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;

public class UARTFactory
{

    public UARTFactory()
    {
    }

    public static UART createUARTImpl(String port, int baudRate, int dataBits, int stopBit, int parityBit, int flowControl, String username, 
            String password)
        throws Exception
    {
        UART uart = new UARTImpl();
        uart.initialUART(port, baudRate, dataBits, stopBit, parityBit, flowControl, username, password);
        return uart;
    }

    public static ArrayList<String> listCOMPorts()
    {
        ArrayList<String> portList = new ArrayList<>();
        Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
        // com is assigned in the loop body, so the add in the update clause runs after it for each
        // port.
        for(CommPortIdentifier com; portIdentifiers.hasMoreElements(); portList.add(com.getName()))
        {
            com = (CommPortIdentifier)portIdentifiers.nextElement();
            System.out.println(com.getName());
        }

        return portList;
    }

    public static void main(String args[])
    {
    }
}
