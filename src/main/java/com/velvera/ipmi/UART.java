/*
 * Serial-line form of IPMIInterface, where initialUART opens and authenticates the given port and
 * close releases it.
 */
package com.velvera.ipmi;

public interface UART
    extends IPMIInterface
{

    public abstract void initialUART(String port, int baudRate, int dataBits, int stopBit, int parityBit, int flowControl, 
            String username, String password)
        throws Exception;

    public abstract void close()
        throws Exception;
}
