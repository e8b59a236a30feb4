package com.velvera.ipmi.kvm.authentication;

/**
 * The KVM state that the BMC's Redfish IKVM resource reports: the current KVM interface (0 Java
 * plug-in, 1 HTML5, -1 unknown) and the path of the HTML5 console, if any.
 */
public class KVMRedfishState {
    private final int currentInterface;
    private final String kvmURI;

    KVMRedfishState(int currentInterface, String kvmURI) {
        this.currentInterface = currentInterface;
        this.kvmURI = kvmURI;
    }

    public int getCurrentInterface() {
        return currentInterface;
    }

    public String getKvmURI() {
        return kvmURI;
    }
}
