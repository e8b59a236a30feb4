/*
 * Thread that waits for one SOL sequence number to be acknowledged. After each solTimeout sleep it
 * checks whether the key is still in solSeqToSolMessage; if so, it passes the stored message to
 * the network interface's drop and waits again. On the third check it removes the entry and calls
 * storage.allowGet. Removing the key elsewhere ends the thread at its next check.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.sol.SOLPacketSender;

class Timeout extends Thread
{

    byte seq;
    SOLSessionController solSessionController;
    SOLPacketSender solPacketSender;

    public Timeout(SOLSessionController solSessionController, SOLPacketSender solPacketSender, byte seq)
    {
        this.solSessionController = solSessionController;
        this.solPacketSender = solPacketSender;
        this.seq = seq;
    }

    public void run()
    {
        Byte seqKey = new Byte(seq);
        try
        {
            Thread.sleep(SOLSessionController.solTimeout);
        }
        catch(InterruptedException ex) { }
        // Trace of the counter: i is 0, then 1 on the first two checks (a drop each time), then 2
        // on the third (give up), so there are at most two drops and three waits.
        for(int i = 0; solSessionController.solSeqToSolMessage.containsKey(seqKey);)
        {
            if(i++ == 2)
            {
                solSessionController.solSeqToSolMessage.remove(seqKey);
                solPacketSender.storage.allowGet();
                break;
            }
            SOLMessage sm = (SOLMessage)solSessionController.solSeqToSolMessage.get(seqKey);
            if(sm != null)
                solSessionController.ipmiNetworkInterface.drop(sm);
            try
            {
                Thread.sleep(SOLSessionController.solTimeout);
            }
            catch(InterruptedException ex1) { }
        }

    }
}
