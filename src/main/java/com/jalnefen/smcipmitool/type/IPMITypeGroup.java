/*
 * A named group of BMC units with its own user and password. The unit list starts empty and
 * getAllBMCUnit returns it directly. The add methods skip null arguments.
 */
package com.jalnefen.smcipmitool.type;

import java.util.ArrayList;

public class IPMITypeGroup extends IPMITypeUnit {
    private ArrayList<IPMITypeBmcUnit> mIPMIBMCUnits = new ArrayList<IPMITypeBmcUnit>();
    private String mGroupName = "";
    private String mUser = "";
    private String mPW = "";

    public IPMITypeGroup() {}

    /**
     * Unlike setName, this stores null as given, which later breaks name comparisons in
     * IPMITypeGroupManager.renameGroup.
     */
    public void createGroup(String groupName) {
        mGroupName = groupName;
    }

    public void addAllBMCUnit(ArrayList<IPMITypeBmcUnit> ipmiUnits) {
        if(mIPMIBMCUnits != null && ipmiUnits != null)
            mIPMIBMCUnits.addAll(ipmiUnits);
    }
    
    public void addBMCUnit(IPMITypeBmcUnit ipmiUnit) {
        if(mIPMIBMCUnits != null && ipmiUnit != null)
            mIPMIBMCUnits.add(ipmiUnit);
    }

    public ArrayList<IPMITypeBmcUnit> getAllBMCUnit() {
        return mIPMIBMCUnits;
    }

    /**
     * Indexes the list directly; an id outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public IPMITypeBmcUnit getBMCUnit(int id) {
        if(mIPMIBMCUnits == null)
            return null;

        return mIPMIBMCUnits.get(id);
    }
    
    public boolean delAllBMCUnit() {
        if(mIPMIBMCUnits == null)
            return false;

        // Removing the list from itself empties it. The result is true if any units were removed
        // and false if the list was already empty.
        return mIPMIBMCUnits.removeAll(mIPMIBMCUnits);
    }

    public boolean delBMCUnit(IPMITypeBmcUnit ipmiUnit) {
        if(mIPMIBMCUnits == null)
            return false;
        
        // Removes only the first unit equal to the argument and returns whether one was found.
        return mIPMIBMCUnits.remove(ipmiUnit);
    }
    
    public String getName() {
        return mGroupName;
    }

    public void setName(String groupName) {
        if(groupName != null)
            mGroupName = groupName;
    }
    
    @Override
    public void setUser(String user) {
        // Unlike setPW and setName, this accepts null, so getUser can return null.
        mUser = user;
    }
    
    @Override
    public String getUser() {
        return mUser;
    }
    
    @Override
    public void setPW(String pw) {
        if(pw != null)
            mPW = pw;
    }
    
    @Override
    public String getPW() {
        return mPW;
    }
}
