/*
 * A thread that takes byte chunks from a shared Storage and passes each chunk to the SOL session
 * controller's dropKey, with itself as the sender.
 */
package com.velvera.ipmi.sol;

import com.velvera.ipmi.SOLSessionController;

public class SOLPacketSender extends Thread{
    public Storage storage;
    public SOLSessionController solSessionController;
    byte[] bytes;
    volatile boolean run = true;

    public SOLPacketSender(Storage s,SOLSessionController sc){
        storage = s;
        solSessionController = sc;
    }

    public void run(){
        while(run)
        {
            bytes = storage.get();
            // Storage.get returns an empty array when it is interrupted, so interrupting this
            // thread ends the loop even while it is blocked.
            if (bytes.length == 0)
                break;
            printBytes(bytes);
            KeyStrokes(bytes);
        }
    }

    public void stopSend(){
        // The flag is checked only between chunks, so a thread blocked in storage.get keeps
        // waiting until data arrives or it is interrupted.
        run = false;
    }

    public void disconnect(){
    }


    private void KeyStrokes(byte []keys)
    {
        solSessionController.dropKey(keys, this);

    }

    private void KeyStroke(byte key) 
    {
	solSessionController.dropKey(key, this);
        
    }
    
    public void printBytes(byte[] b){
    }
    
}
