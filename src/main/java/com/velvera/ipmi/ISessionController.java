/*
 * Contract for starting a network session from a config and closing it.
 */
package com.velvera.ipmi;

public interface ISessionController {
    public IPMINetworkInterface startup(IPMIInterfaceConfig config);
    public boolean closeSession();
}
