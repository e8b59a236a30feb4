/*
 * Keeps one shared instance, created on the first getInstance call.
 */
package com.velvera.ipmi.stunnel;

/**
 * Singleton controlling the stunnel service.
 */
public class StunnelService {
    private static StunnelService instance = null;
    public static StunnelService getInstance(){
        // The unlocked check skips locking once created; the check under the class lock stops two
        // first callers both creating one.
        if(instance == null) {
            synchronized (StunnelService.class){
                if(instance == null) {
                    instance = new StunnelService();
                }
            }
        }
        return instance;
    }
    public void reloadService(){

    }
    public static void main(String args[]){

    }
}
