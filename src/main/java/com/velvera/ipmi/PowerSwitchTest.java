/*
 * Loops forever power-cycling a host through its management controller. Each round performs either
 * a soft shutdown or a hard power down, sleeps, powers up, logs the result with a running round
 * count and sleeps again. The four arguments give the action, the address and the two waits in
 * seconds; any other argument count prints usage and returns. Each chassis action opens its own
 * session from one shared config and closes it in a finally block, so no session stays open across
 * the sleeps.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

public class PowerSwitchTest {

    public PowerSwitchTest() {

    }

    public static void main(String[] args) {
        String username = StunnelUtility.testADMIN();
        String password = StunnelUtility.testADMIN(); 
        int type;
        String ip;
        int gracefulDelay;
        int offDelay;
        if (args.length != 4) {
            System.out.println("Usage:");
            System.out.println("      PowerSwitchTest <type> <IP> <powerOnDelay> <powerOffDelay>");
            System.out.println("      <type> 0:graceful shutdown");
            System.out.println("      <type> 1:power down");
            return;
        } else{
            int testCounter = 0;
            // Integer.parseInt throws NumberFormatException on a non-numeric type or delay, which
            // ends the program before any session opens.
            type = Integer.parseInt(args[0]);
            ip = args[1];
            gracefulDelay = Integer.parseInt(args[2]);
            offDelay = Integer.parseInt(args[3]);
            
            // Removes every observer registered on the shared MessageCenter before the first
            // session is created.
            MessageCenter.getInstance().deleteObservers();
            IPMIInterfaceConfig config = new IPMIInterfaceConfig();
            config.setIp(ip);
            config.setUserName(username);
            config.setPassword(password);
            config.setPrivilege((byte) 4);            
            while(true){
                boolean result = false;
                StringBuilder msg;
                // A type other than 0 or 1 matches no case, so each round only powers up.
                switch(type){
                    case 0: //graceful Shutdown
                        result = gracefulPowerDown(config);
                        LogUtil.printLog("Graceful shutdown : " +(result == true ? "ok" : "fail"));
                        break;
                    case 1: //power down
                        result = powerDown(config);
                        LogUtil.printLog("Power down        : " +(result == true ? "ok" : "fail"));
                        break;
                }
                //delay xx seconds
                try{
                    // The third argument, shown as powerOnDelay in the usage text, is the wait
                    // between shutdown and power-up; 30 sleeps 30000 ms.
                    Thread.sleep(gracefulDelay*1000);
                } catch (InterruptedException ex){
                    //Nothing to do here
                }
                result = powerUp(config);
                msg = new StringBuilder();
                msg.append("Power on          : " +(result == true ? "ok" : "fail"));
                msg.append("  (Test Counter : ");
                testCounter++;
                msg.append(testCounter);
                msg.append(")");
                LogUtil.printLog(msg.toString());

                //delay xx seconds
                long delay = offDelay*1000;
                try{
                    // offDelay seconds (60 gives 60000 ms) pass between power-up and the next
                    // round; an interrupt only cuts the wait short, and the loop continues.
                    Thread.sleep(delay);
                } catch (InterruptedException ex){
                    //Nothing to do here
                }
            }
        }
        
    }
    
    /**
     * Returns false on any exception, including a failed session setup, so a network error logs as
     * fail instead of stopping the loop. The command is built with a null interface and handed to
     * the factory together with the config before softShutdown runs.
     */
    public static boolean gracefulPowerDown(IPMIInterfaceConfig config){
        boolean result = false;
        try{
            IPMIChassisCommand command = new IPMIChassisCommand(null);
            ISessionController sessionController = SessionControllerFactory.createSessionController(config, command);
            try{
                result = command.softShutdown();
            } finally {
                sessionController.closeSession();
            }
        } catch(Exception e){
            //do nothing
        }
        return result;
    }

    /**
     * Uses the same session handling as gracefulPowerDown but issues powerDown.
     */
    public static boolean powerDown(IPMIInterfaceConfig config){
        boolean result = false;
        try{
            IPMIChassisCommand command = new IPMIChassisCommand(null);
            ISessionController sessionController = SessionControllerFactory.createSessionController(config, command);
            try{
                result = command.powerDown();
            } finally {
                sessionController.closeSession();
            }
        } catch(Exception e){
            //do nothing
        }
        return result;
    }

    /**
     * Uses the same session handling as gracefulPowerDown but issues powerUp.
     */
    public static boolean powerUp(IPMIInterfaceConfig config){
        boolean result = false;
        try{
            IPMIChassisCommand command = new IPMIChassisCommand(null);
            ISessionController sessionController = SessionControllerFactory.createSessionController(config, command);
            try{
                result = command.powerUp();
            } finally {
                sessionController.closeSession();
            }
        } catch(Exception e){
            //do nothing
        }
        return result;
    }
}
