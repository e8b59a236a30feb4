/*
 * Creates an IPMI session controller for one host, logs it in, and attaches the resulting network
 * interface to the caller's command or commands. Every variant asks IPMIVersion for a controller
 * and calls startup with the config. On a non-null interface it hands that interface to
 * setIPMIInterface and returns the controller. On failure it closes the controller and either
 * posts text to the MessageCenter singleton and returns null, or throws IPMIException in the Ex
 * variants. Some variants repeat attempts with 500 ms pauses, and the privilege-checking ones
 * rewrite the privilege stored in the passed config.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

import java.util.ArrayList;

public class SessionControllerFactory
{

    public SessionControllerFactory()
    {
    }

    /**
     * Posts one status message per outcome: "Can't connect to <ip>" when no controller is
     * available, "RMCP Login successfully" after a login, or "Network error" when startup yields
     * no interface. A null return means the command was left untouched.
     */
    public static ISessionController createSessionController(IPMIInterfaceConfig ipmiconfig, IPMICommand command)
    {
        ISessionController sessionController = IPMIVersion.getSessionController(ipmiconfig);
        String msg = null;
        if(sessionController == null)
        {
            msg = (new StringBuilder()).append("Can't connect to ").append(ipmiconfig.getIp()).toString();
            MessageCenter.getInstance().put(msg);
            return null;
        }
        // startup both performs the login and produces the interface, and only a non-null result
        // counts as a live session.
        IPMINetworkInterface intf = sessionController.startup(ipmiconfig);
        if(intf != null)
        {
            msg = "RMCP Login successfully";
            MessageCenter.getInstance().put(msg);
            command.setIPMIInterface(intf);
            return sessionController;
        }
        msg = (new StringBuilder()).append("Network error").toString();
        MessageCenter.getInstance().put(msg);
        if(sessionController != null)
            sessionController.closeSession();
        return null;
    }

    /**
     * Follows the same steps as createSessionController but reports failure by exception and posts
     * no success message. Callers can tell a missing controller ("Can't connect to") from a failed
     * startup ("Can't login to") by the exception text.
     */
    public static ISessionController createSessionControllerEx(IPMIInterfaceConfig ipmiconfig, IPMICommand command)
        throws IPMIException
    {
        // The elapsed time printed below covers only the getSessionController call, converted from
        // milliseconds by dividing by 1000; for example, 2500 ms prints as 2.5.
        double startTime = System.currentTimeMillis();
        ISessionController sessionController = IPMIVersion.getSessionController(ipmiconfig);
        if(sessionController == null)
        {
            // The console notice appears only when OOB_PROJECT is set and OOB_PROJECT_TOOLD is
            // not; the exception is thrown either way.
            if(GlobalDefine.OOB_PROJECT && !GlobalDefine.OOB_PROJECT_TOOLD)
            {
                MOut.G().println("");
                MOut.G().println((new StringBuilder()).append("Network connection failed after retry connection for ").append((System.currentTimeMillis() - startTime) / 1000D).append(" seconds.").toString());
            }
            throw new IPMIException((new StringBuilder()).append("Can't connect to ").append(ipmiconfig.getIp()).toString());
        }
        IPMINetworkInterface intf = sessionController.startup(ipmiconfig);
        if(intf == null)
        {
            if(sessionController != null)
                sessionController.closeSession();
            throw new IPMIException((new StringBuilder()).append("Can't login to ").append(ipmiconfig.getIp()).toString());
        } else
        {
            command.setIPMIInterface(intf);
            return sessionController;
        }
    }

    /**
     * Passes 5 as the retry count, which means up to six attempts.
     */
    public static ISessionController createSessionControllerWithRetry(IPMIInterfaceConfig ipmiconfig, IPMICommand command)
    {
        return createSessionControllerWithRetry(ipmiconfig, command, 5);
    }

    /**
     * The do-while runs once and then repeats while retryCounts-- > 0, giving retryCounts + 1
     * attempts. With 5 that is six attempts, each failed one followed by a 500 ms pause, so about
     * 3 s plus startup time. Only the final outcome is reported; intermediate failures post
     * nothing.
     */
    public static ISessionController createSessionControllerWithRetry(IPMIInterfaceConfig ipmiconfig, IPMICommand command, int retryCounts)
    {
        ISessionController sessionController = null;
        IPMINetworkInterface intf = null;
        do
        {
            sessionController = IPMIVersion.getSessionController(ipmiconfig);
            if(sessionController != null)
            {
                intf = sessionController.startup(ipmiconfig);
                if(intf != null)
                {
                    command.setIPMIInterface(intf);
                    return sessionController;
                }
                // A controller whose login failed is closed before the next attempt builds a fresh
                // one.
                sessionController.closeSession();
            }
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        } while(retryCounts-- > 0);
        // Reaching here means the loop ended without success, so intf is always null and "Network
        // error" is always posted. "Can't connect to" is added only when the last attempt got no
        // controller.
        if(sessionController == null)
            MessageCenter.getInstance().put((new StringBuilder()).append("Can't connect to ").append(ipmiconfig.getIp()).toString());
        if(intf == null)
            MessageCenter.getInstance().put((new StringBuilder()).append("Network error").toString());
        return null;
    }

    /**
     * Attaches the one interface to every IPMICommand in the list, so they all share the session;
     * entries of other types are skipped silently.
     */
    public static ISessionController createSessionController(IPMIInterfaceConfig ipmiconfig, ArrayList commands)
    {
        ISessionController sessionController = IPMIVersion.getSessionController(ipmiconfig);
        String msg = null;
        if(sessionController == null)
        {
            msg = (new StringBuilder()).append("Can't connect to ").append(ipmiconfig.getIp()).toString();
            MessageCenter.getInstance().put(msg);
            return null;
        }
        IPMINetworkInterface intf = sessionController.startup(ipmiconfig);
        if(intf != null)
        {
            msg = "RMCP Login successfully";
            MessageCenter.getInstance().put(msg);
            for(Object cur : commands)
                if(cur instanceof IPMICommand)
                    ((IPMICommand)cur).setIPMIInterface(intf);

            return sessionController;
        }
        msg = (new StringBuilder()).append("Network error").toString();
        MessageCenter.getInstance().put(msg);
        if(sessionController != null)
            sessionController.closeSession();
        return null;
    }

    /**
     * Tries logins at privilege 4, then 3, then 2 on the same controller, stopping at the first
     * that works. The config keeps the privilege last tried: after a success it holds the accepted
     * level, and after total failure it holds 2. Unlike createSessionController, a failed login
     * posts no message.
     */
    public static ISessionController createSessionControllerWithAutomaticllyCheckPrivilege(IPMIInterfaceConfig ipmiconfig, IPMICommand command)
    {
        ISessionController sessionController = IPMIVersion.getSessionController(ipmiconfig);
        String msg = null;
        if(sessionController == null)
        {
            msg = (new StringBuilder()).append("Can't connect to ").append(ipmiconfig.getIp()).toString();
            MessageCenter.getInstance().put(msg);
            return null;
        }
        IPMINetworkInterface intf = null;
        for(int privilege = 4; privilege >= 2; privilege--)
        {
            ipmiconfig.setPrivilege((byte)privilege);
            intf = sessionController.startup(ipmiconfig);
            if(intf != null)
            {
                msg = "RMCP Login successfully";
                MessageCenter.getInstance().put(msg);
                break;
            }
        }

        if(intf != null)
        {
            command.setIPMIInterface(intf);
            return sessionController;
        }
        if(sessionController != null)
            sessionController.closeSession();
        return null;
    }

    /**
     * Makes up to 10 rounds, each trying privileges 4, 3 and 2, so at most 30 startups before
     * giving up. A 500 ms pause follows every round, including the one that succeeded, because the
     * sleep runs before the loop condition sees the non-null intf.
     */
    public static ISessionController createSessionControllerWithAutomaticllyCheckPrivilegeEx(IPMIInterfaceConfig ipmiconfig, IPMICommand command)
        throws IPMIException
    {
        double startTime = System.currentTimeMillis();
        ISessionController sessionController = IPMIVersion.getSessionController(ipmiconfig);
        if(sessionController == null)
        {
            if(GlobalDefine.OOB_PROJECT && !GlobalDefine.OOB_PROJECT_TOOLD)
            {
                MOut.G().println("");
                MOut.G().println((new StringBuilder()).append("Network connection failed after retry connection for ").append((System.currentTimeMillis() - startTime) / 1000D).append(" seconds.").toString());
            }
            throw new IPMIException((new StringBuilder()).append("Can't connect to ").append(ipmiconfig.getIp()).toString());
        }
        IPMINetworkInterface intf = null;
        for(int retry = 10; retry > 0 && intf == null; retry--)
        {
            for(int privilege = 4; privilege >= 2; privilege--)
            {
                ipmiconfig.setPrivilege((byte)privilege);
                intf = sessionController.startup(ipmiconfig);
                if(intf != null)
                {
                    String msg = "RMCP Login successfully";
                    MessageCenter.getInstance().put(msg);
                    break;
                }
            }

            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        if(intf != null)
        {
            command.setIPMIInterface(intf);
            return sessionController;
        }
        intf = sessionController.startup(ipmiconfig);
        if(sessionController != null)
            sessionController.closeSession();
        throw new IPMIException((new StringBuilder()).append("Can't login to ").append(ipmiconfig.getIp()).toString());
    }

    /**
     * Demonstration entry point that tries a privilege-probing login and prints the device
     * description only when the command ended up with an interface.
     */
    public static void main(String args[])
    {
        IPMIInterfaceConfig ipmiconfig = new IPMIInterfaceConfig();
        IPMIGlobalCommand command = new IPMIGlobalCommand(null);
        ipmiconfig.setIp("203.0.113.157");
        ipmiconfig.setUserName("xxx");
        ipmiconfig.setPassword("xxx");
        createSessionControllerWithAutomaticllyCheckPrivilege(ipmiconfig, command);
        if(command.getIPMIInterface() != null)
        {
            System.out.println(command.getDevice().toString());
        } else
        {
            System.out.println("ip or password error");
        }
    }
}
