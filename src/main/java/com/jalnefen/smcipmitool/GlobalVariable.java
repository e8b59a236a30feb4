/*
 * Holds process-wide state through one shared object created on the first getInstance call: the
 * connected BMC address, the login privilege, a cursor flag, and one flag for each data set that
 * records whether it has already been fetched. Callers set these through the setters and read them
 * back through the getters on that same object. Every flag starts false until a setter changes it.
 */
package com.jalnefen.smcipmitool;

import android.app.Application;

public class GlobalVariable extends Application {

    /**
     * Lazily created singleton; it stays null until the first getInstance call.
     */
    private static GlobalVariable mInstance = null;

    /**
     * Public and read or written directly, with no accessor and no synchronization.
     */
    public String systemName;
    public String groupName;
    private String bmcIP;
    private int loginPrivilege;
    private boolean hasCursor;

    /**
     * Each flag is false by default, so a data set counts as not fetched until code explicitly
     * marks it.
     */
    private boolean melFetched, selFetched, pmbusFetched, fruFetched, bbpFetched, physicalFetched, logicalFetched;


    /**
     * Synchronized so two threads calling at the same time on first use still get one instance
     * rather than two.
     */
    public static synchronized GlobalVariable getInstance() {

        if (null == mInstance) {
            mInstance = new GlobalVariable();
        }

        return mInstance;
    }

    public void setBmcIP(String in_bmcIP) {
        bmcIP = in_bmcIP;
    }

    public void setLoginPrivilege(int in_privilege) {
        loginPrivilege = in_privilege;
    }

    public void setMelFetched(boolean in_fetched) {
        melFetched = in_fetched;
    }

    public void setSelFetched(boolean in_fetched) {
        selFetched = in_fetched;
    }

    public void setPmbusFetched(boolean in_fetched) {
        pmbusFetched = in_fetched;
    }

    public void setFruFetched(boolean in_fetched) {
        fruFetched = in_fetched;
    }

    public void setBbpFetched(boolean in_fetched) {
        bbpFetched = in_fetched;
    }

    public void setPhysicalFetched(boolean in_fetched) {
        physicalFetched = in_fetched;
    }

    public void setLogicalFetched(boolean in_fetched) {
        logicalFetched = in_fetched;
    }

    public void setHasCursor(boolean in_hascursor){ this.hasCursor = in_hascursor;}

    public String getBmcIP() {
        return bmcIP;
    }

    public int getLoginPrivilege() {
        return loginPrivilege;
    }

    public boolean isMelFetched() {
        return melFetched;
    }

    public boolean isSelFetched() {
        return selFetched;
    }

    public boolean isPmbusFetched() {
        return pmbusFetched;
    }

    public boolean isFruFetched() {
        return fruFetched;
    }

    public boolean isBbpFetched() {
        return bbpFetched;
    }

    public boolean isPhysicalFetched() {
        return physicalFetched;
    }

    public boolean isLogicalFetched() {
        return logicalFetched;
    }

    public boolean hasCursor(){ return  hasCursor; }

}
