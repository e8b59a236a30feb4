/*
 * Transport that is initialized with a config, then sends, drops or receives IPMI messages.
 */
package com.velvera.ipmi;

public interface IPMIInterface {
	
	public void initialize(IPMIInterfaceConfig config);
	
	public IPMIMessage send(IIPMIMessage request);	
	
	public void drop(IIPMIMessage request);
		
	public IPMIMessage receive(); 

}
