/*
 * Runs a server health check and returns, for each component name, the SEL events whose direction
 * reads "true". It also records each component's state and whether any component is in state 1 or
 * 4. One overload uses a default window of the last five hours; the other takes the caller's
 * dates. Both reuse the session interface from the base class, so createSession must succeed
 * first, and the progress fragment must be set before a check runs.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.fragment.IPMIHealthCheckFragment;
import com.jalnefen.smcipmitool.type.IPMITypeHealth;
import com.jalnefen.smcipmitool.type.IPMITypeSel;
import com.velvera.ipmi.HealthComponent;
import com.velvera.ipmi.HealthServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class IPMIHealthCheckCommand extends IPMICommand {
    private static final String PREFIX = "[IPMIHealthCheckCommand]";

    /**
     * Fully qualified because this library class has the same simple name as the enclosing class.
     */
    private com.velvera.ipmi.IPMIHealthCheckCommand mIpmiHealthCheckCommand;
    /**
     * Built with the same credentials but never opens its own session here; it is given the base
     * session's interface before each check.
     */
    private IPMISelCommand mIpmiSelCommand;

    private IPMIHealthCheckFragment mFragment;

    /**
     * Held only for callers through the getters and setters; neither check method reads these
     * dates.
     */
    private Date mCheckSDate = new Date();
    private Date mCheckEDate = new Date();
    /**
     * Passed to the library check and the SEL filter only by the dated overload.
     */
    private boolean mbPreTime = false;

    /**
     * Results of the most recent check: state by component name, names in visit order, and the
     * error flag.
     */
    private Map<String,Integer> mStateMap;
    private List<String> mNames;
    private boolean mbError;

    public IPMIHealthCheckCommand(Context context, String ip, String username, String password, String port, boolean smcRAKP) {
        super(context, ip, username, password, port, smcRAKP);

        // default start: 5 hours earlier
        mCheckSDate.setTime(mCheckSDate.getTime() - 18000000L);
        mbPreTime = false;

        mStateMap = new HashMap<String,Integer>();
        mNames = new ArrayList<String>();

        mIpmiSelCommand = new IPMISelCommand(context, ip, username, password, port, smcRAKP);
        mIpmiHealthCheckCommand = new com.velvera.ipmi.IPMIHealthCheckCommand(null);
    }

    public void setCallbackObject(IPMIHealthCheckFragment fragment)
    {
        mFragment = fragment;
    }

    public Map<String, ArrayList<IPMITypeHealth>> getHealthCheck() throws Exception{
        Map<String, ArrayList<IPMITypeHealth>> hmHealth = new HashMap<String, ArrayList<IPMITypeHealth>>();

        TimeZone tz = Calendar.getInstance().getTimeZone();

        // set BMC UTC time, default : 5 hours earlier
        Date sDate = new Date();
        Date eDate = new Date();
        // 18,000,000 ms is 5 × 3,600,000 ms, which is five hours.
        sDate.setTime(sDate.getTime() - 18000000L);

        // Shifts both bounds by the zone's raw offset, ignoring daylight saving; in UTC+8 that
        // adds 28,800,000 ms. Only the SEL filter uses these bounds, because the library check
        // below gets no dates.
        sDate = new Date(sDate.getTime() + tz.getRawOffset());
        eDate = new Date(eDate.getTime() + tz.getRawOffset());

        // Clears earlier results so the names, states and flag reflect only this run.
        mStateMap.clear();
        mNames.clear();
        mbError = false;

        // Forwards progress values and messages to the fragment and ignores time-left updates. If
        // setCallbackObject was not called, mFragment is null when progress arrives.
        mIpmiHealthCheckCommand.setProgress(new com.velvera.ipmi.IPMIHealthCheckCommand.Progress() {
            @Override
            public void setValue(int p) {
                mFragment.setValue(p);
            }

            @Override
            public void message(String str) {
                mFragment.setMessage(str);
            }

            @Override
            public void left(long time) {

            }
        });

        // Both helpers reuse the base session's interface, which is why they need no session of
        // their own.
        mIpmiSelCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        mIpmiHealthCheckCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

        mIpmiHealthCheckCommand.healthCheck(null, false);
        HealthServer server = mIpmiHealthCheckCommand.getHealthServer();

        // Returns null, not an empty map, when the library produced no server or component list.
        if (server == null) return null;
        List<HealthComponent> hcl = server.getHealthComponentList();
        if (hcl == null) return null;

        for(HealthComponent hc : hcl){
            String name = hc.getName();
            ArrayList<IPMITypeHealth> listHealth = new ArrayList<IPMITypeHealth>();
            // Always passes false for the pre-time flag, whatever mbPreTime holds.
            ArrayList<IPMITypeSel> listSel = mIpmiSelCommand.getSelItems(hc.getSelRecordList(), sDate, eDate, false);

            if(listSel != null){
                for(IPMITypeSel sel:listSel){
                    if(sel.getEventDir().equalsIgnoreCase("true")){
                        listHealth.add(sel);
                    }
                }
            }

            setName(name);
            // When two components share a name, the later one overwrites the map entry and state,
            // while mNames keeps both entries.
            hmHealth.put(name, listHealth);
            // The flag is only ever set to true inside the loop, so one matching component is
            // enough to make hasError true.
            if(hc.getState() == 1 || hc.getState() == 4) {	// minor or critical
                setError(true);
            }
            setHealthState(name, hc.getState());
        }

        return hmHealth;
    }

    /**
     * The library check gets the raw dates, while the SEL filter gets copies shifted by the raw
     * zone offset.
     */
    public Map<String, ArrayList<IPMITypeHealth>> getHealthCheck(Date sDate, Date eDate) throws Exception{
        Map<String, ArrayList<IPMITypeHealth>> hmHealth = new HashMap<String, ArrayList<IPMITypeHealth>>();

        mStateMap.clear();
        // mNames is neither cleared nor filled here, so it keeps the names from the last
        // default-window run.
        mbError = false;

        TimeZone tz = Calendar.getInstance().getTimeZone();

        Date selSDate = new Date(sDate.getTime() + tz.getRawOffset());
        Date selEDate = new Date(eDate.getTime() + tz.getRawOffset());

        mIpmiHealthCheckCommand.setProgress(new com.velvera.ipmi.IPMIHealthCheckCommand.Progress() {
            @Override
            public void setValue(int p) {
                mFragment.setValue(p);
            }

            @Override
            public void message(String str) {
                mFragment.setMessage(str);
            }

            @Override
            public void left(long time) {

            }
        });

        mIpmiSelCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
        mIpmiHealthCheckCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

        mIpmiHealthCheckCommand.healthCheck(sDate, eDate, mbPreTime);
        HealthServer server = mIpmiHealthCheckCommand.getHealthServer();
        if(server == null)	return null;
        List<HealthComponent> hcl = server.getHealthComponentList();
        if(hcl == null)	return null;

        for(HealthComponent hc : hcl){
            String name = hc.getName();
            ArrayList<IPMITypeHealth> listHealth = new ArrayList<IPMITypeHealth>();
            ArrayList<IPMITypeSel> listSel = mIpmiSelCommand.getSelItems(hc.getSelRecordList(), selSDate, selEDate, mbPreTime);

            if(listSel != null){
                for(IPMITypeSel sel:listSel){
                    if(sel.getEventDir().equalsIgnoreCase("true")){
                        listHealth.add(sel);
                    }
                }
            }

            hmHealth.put(name, listHealth);

            if(hc.getState() == 1 || hc.getState() == 4) {	// minor or critical
                setError(true);
            }
            setHealthState(name, hc.getState());
        }

        return hmHealth;
    }

    /**
     * Returns the live list that the next default-window check clears and refills.
     */
    public List<String> getNames(){
        return mNames;
    }

    public Map<String,Integer> getHealthState(){
        return mStateMap;
    }

    public void setCheckSDate(Date checkSDate) {
        // A null argument is ignored and the previous date is kept.
        if (checkSDate != null)
            this.mCheckSDate = checkSDate;
    }

    public Date getCheckSDate() {
        return mCheckSDate;
    }

    public void setCheckEDate(Date checkEDate) {
        if (checkEDate != null)
            this.mCheckEDate = checkEDate;
    }

    public Date getCheckEDate() {
        return mCheckEDate;
    }

    public void setPreInitTime(boolean bValue) {
        this.mbPreTime = bValue;
    }

    public boolean isPreInitTime() {
        return mbPreTime;
    }

    private void setName(String sname){
        mNames.add(sname);
    }

    private void setHealthState(String sname, int state){
        mStateMap.put(sname, state);
    }

    private void setError(boolean bValue){
        mbError = bValue;
    }

    public boolean hasError(){
        return mbError;
    }

    public interface progressCallback {
        void setValue(int p);
        void setMessage(String message);
    }
}
