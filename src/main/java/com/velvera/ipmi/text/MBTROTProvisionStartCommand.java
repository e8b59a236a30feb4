/*
 * Starts a root-of-trust provisioning run over IPMI and waits for it to end. runCommand first
 * reads and prints the current state through provisionStateMonitor; the running and run-before
 * states and any unknown value stop with status 149, while the idle and finished states go on to
 * runProvisionTask. That method sends the start request, then polls the state every 20 seconds
 * through a session controller it opens itself, for up to 20 minutes, and closes that session when
 * done. Status 0 is set only when polling saw the finished state.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMRoTCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

public class MBTROTProvisionStartCommand extends SuperBladeCommand
{
    /**
     * State codes returned by getProvisionState; runCommand, runProvisionTask and
     * provisionStatePrinter each switch on these values, so a new state has to be handled in all
     * three.
     */
    public static final int PROVISION_STATE_IDEL          = 0;
    public static final int PROVISION_STATE_RUNNING       = 1;
    public static final int PROVISION_STATE_FINISHED      = 2;
    public static final int PROVISION_STATE_FINISHED_ERROR= 3;
    public static final int PROVISION_STATE_RUN_BEFORE    = 4;
    
    @Override
    public void runCommand() throws Exception
    {
        IPMIOEMRoTCommand ipmiOEMRoTCMD = new IPMIOEMRoTCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        // The state is printed before any decision, so the user sees it even when the command
        // refuses to start.
        int currentState = provisionStateMonitor(ipmiOEMRoTCMD);
        
        switch (currentState) 
        {
            // Idle and both finished states fall through to a new start.
            case PROVISION_STATE_IDEL:
                break;
                
            case PROVISION_STATE_RUNNING:
            case PROVISION_STATE_RUN_BEFORE:
                MOut.getForCommand(this).println("Provision is running or run before state. Please wait until it finished.");
                this.statusCode = 149;
                return;
                
            case PROVISION_STATE_FINISHED:
            case PROVISION_STATE_FINISHED_ERROR:
                break;
                
            default:
                MOut.getForCommand(this).println("Unknown state: " + currentState);
                this.statusCode = 149;
                return;
        }
        
        if (runProvisionTask(ipmiOEMRoTCMD)) 
        {
            MOut.getForCommand(this).println("Provision procedure exit.");
            this.statusCode = 0;
        }
        else
        {
            MOut.getForCommand(this).println("Provision procedure failed.");
            this.statusCode = 149;
        }
        
        // Reached only after the task has run; the early returns above leave ignoreSessionClose
        // untouched.
        this.ignoreSessionClose(true);
    }
    
    private boolean runProvisionTask(IPMIOEMRoTCommand ipmiOEMRoT)
    {
        boolean isStartSucess = ipmiOEMRoT.setProvisionStart();
        // A failed start request returns before any session is opened or any polling is done.
        if (!isStartSucess) return isStartSucess;
        
        MOut.getForCommand(this).println("Provision start");
        
        boolean isProvisionFinish = false;

        long startTimestamp = System.currentTimeMillis();
        // Because the sleep comes first, the first state read happens 20 s after the start
        // request; 1,200,000 ms / 20,000 ms gives at most about 60 passes, less the time each poll
        // takes.
        final long TIMEOUT_THRESHOLD_mSEC = 20 * 60 * 1000L; // Timeout threshold 20min
        final long SLEEP_BETWEEN_POLLING_SEC = 20 * 1000L;  // 20sec, 20,000mSec
        ISessionController remoteSession = null;
        // The state is polled through this commander, which is handed to the session factory, not
        // through the interface runCommand used.
        IPMIOEMRoTCommand legacyCommander = new IPMIOEMRoTCommand(null);
        
        pollLoop:
        do
        {
            try
            {
                // An interrupt is only printed; the loop goes on to the next poll.
                Thread.sleep(SLEEP_BETWEEN_POLLING_SEC);
            } catch (InterruptedException e) { e.printStackTrace();}
            
            /* Open a session once, then keep polling the provision state */
            if (remoteSession != null || (remoteSession = SessionControllerFactory.createSessionControllerWithRetry(this.config, legacyCommander)) != null)
            {
                // Once created, the session is kept for all later passes; if the factory returns
                // null, this pass reads no state and the next pass tries again until the timeout.
                switch (provisionStateMonitor(legacyCommander)) 
                {
                    case PROVISION_STATE_FINISHED:
                        isProvisionFinish = true;
                        break pollLoop;
                        
                    // An error, idle or 0xD5 result ends polling with false; idle after a start
                    // counts as failure here.
                    case PROVISION_STATE_FINISHED_ERROR:
                    case PROVISION_STATE_IDEL:
                    case 0xD5:
                        break pollLoop;
                        
                    // Running, run-before and any other value keep polling.
                    default:
                        break;
                }
            }
        } while (!isProvisionFinish && (System.currentTimeMillis() - startTimestamp) <= TIMEOUT_THRESHOLD_mSEC);
        
        // The session is closed only if one was opened.
        if (remoteSession != null)
        {
            remoteSession.closeSession();
        }
        return isProvisionFinish;
    }
    
    private int provisionStateMonitor(IPMIOEMRoTCommand ipmiOEMRoTCMD)
    {
        int currentProvisionState = ipmiOEMRoTCMD.getProvisionState();
        
        provisionStatePrinter(currentProvisionState);
        
        return currentProvisionState;
    }
    
    /**
     * The prefix is printed without a newline, so the state name or the "Unknown error <n>" text
     * finishes the same line.
     */
    private void provisionStatePrinter(int state)
    {
        MOut.getForCommand(this).print("Provision state: ");
        
        switch (state) 
        {
            case PROVISION_STATE_IDEL:
                MOut.getForCommand(this).println("idle");
                break;
                
            case PROVISION_STATE_RUNNING:
                MOut.getForCommand(this).println("running");
                break;

            case PROVISION_STATE_FINISHED:
                MOut.getForCommand(this).println("finished");
                break;
                
            case PROVISION_STATE_FINISHED_ERROR:
                MOut.getForCommand(this).println("finished with error");
                break;
                
            case PROVISION_STATE_RUN_BEFORE:
                MOut.getForCommand(this).println("run before");
                break;
                
            default:
                MOut.getForCommand(this).println("Unknown error " + state);
        }
    }
}
