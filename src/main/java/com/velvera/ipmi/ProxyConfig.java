/*
 * Holds the settings for relaying IPMI UDP traffic through a proxy, and sends the proxy plain-text
 * control strings over a UDPSocket.
 */
package com.velvera.ipmi;

public class ProxyConfig {
    public boolean isProxyEnabled = false;
    public String proxyIP = "";
    public int proxyPort = 0;
    
    public ProxyConfig(){};
    
    public void testSetting(){
        isProxyEnabled = true;
        proxyIP = "proxy.example";
        proxyPort = 6666;
    };
    
    public boolean startProxy(UDPSocket socket, IPMIInterfaceConfig config){
        // Asks the proxy to open a relay to the target on port 623; success means the reply text
        // is exactly "0".
        String data = "1" + "," + config.getIp() + "," + "623";
        
        socket.sendPacket(data.getBytes());
        
        String result = new String(socket.result);
        if(result.equals("0")){
            return true;
        }else{
            return false;
        }
    }
    
    public boolean stopProxy(UDPSocket socket){
        String data = "0";
        
        socket.sendPacket(data.getBytes());
        
        String result = new String(socket.result);
        if(result.equals("0")){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Sends "5" with dropPacket, so no reply is read.
     */
    public void giveMeZero(UDPSocket socket){
        String givemeZero = "5";
        socket.dropPacket(givemeZero.getBytes());
    }
    
    public static void main(String[] args)
    {
    }
}
