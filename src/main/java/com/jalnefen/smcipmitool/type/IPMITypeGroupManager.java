/*
 * Keeps groups in insertion order and supports adding, deleting and renaming them. getGroupList
 * returns the live list, so changes made through it affect this manager.
 */
package com.jalnefen.smcipmitool.type;

import java.util.ArrayList;

public class IPMITypeGroupManager {
    private ArrayList<IPMITypeGroup> mIPMIGroups = new ArrayList<IPMITypeGroup>();
    
    public IPMITypeGroupManager() {}
    
    public void addGroup(IPMITypeGroup group) {
        if(mIPMIGroups != null) {
            mIPMIGroups.add(group);
        }
    }

    public void addAllGroup(ArrayList<IPMITypeGroup> group) {
        if(mIPMIGroups != null && group != null) {
            mIPMIGroups.addAll(group);
        }
    }

    public boolean delGroup(IPMITypeGroup group) {
        if(mIPMIGroups == null)
            return false;

        // The loop only confirms that an equal group is present; remove then drops the first equal
        // entry. A group that is not found returns false.
        for (IPMITypeGroup ipmiGroup : mIPMIGroups) {
            if (ipmiGroup.equals(group))
                return mIPMIGroups.remove(group);
        }

        return false;
    }

    public boolean delAllGroup(ArrayList<IPMITypeGroup> group) {
        if(mIPMIGroups == null || group == null)
            return false;
        // Clears every group no matter what the argument holds, since the argument is only checked
        // for null. Returns true if anything was removed.
        return mIPMIGroups.removeAll(mIPMIGroups);
    }

    public ArrayList<IPMITypeGroup> getGroupList() {
        return mIPMIGroups;
    }
    
    public void renameGroup(IPMITypeGroup group, String newName) {
        if(mIPMIGroups == null)
            return;

        final int count = mIPMIGroups.size();
        // Matches by name, so every group that shares the given group's name is renamed. A null
        // name on a stored group, or a null group, throws NullPointerException.
        for(int i=0; i<count; i++) {
            if(mIPMIGroups.get(i).getName().equals(group.getName()))
                mIPMIGroups.get(i).setName(newName);
        }
    }

}
