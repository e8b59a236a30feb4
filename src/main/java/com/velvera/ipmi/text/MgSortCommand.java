/*
 * Sets the global host sort key and direction from the command's arguments, re-sorts the shared
 * host list held by HostCenter, then prints it. The settings live in static fields of
 * IPMIInterfaceConfig, so they stay in force for later listings after this command returns.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

public class MgSortCommand extends SuperBladeCommand {
    public void usage() {
        MOut.getForCommand(this).println("Usage: mg sort <IP|BOARD|LOC|BMC> [desc]");		
        MOut.getForCommand(this).println("Options: ");
        MOut.getForCommand(this).println("        IP:    sort by IP address");
        MOut.getForCommand(this).println("        BOARD: sort by MB name");
        MOut.getForCommand(this).println("        BMC:   sort by BMC type");
        MOut.getForCommand(this).println("        LOC:   sort by Location Tag");
        MOut.getForCommand(this).println("        desc:  sort as descending. Default is ascending");
    }

    @Override
    public void runCommand() throws Exception {
        // With no key given, only the usage text is printed and nothing is sorted.
        if (parameters == null || parameters.length < 1) {
            usage();
            this.statusCode = 147;
        } else {
            // Keys match case-insensitively, so "ip" selects IP. Any other key leaves the previous
            // sort type in place, while the direction below is still reset.
            if (parameters[0].toUpperCase().equals("IP")) {
            	IPMIInterfaceConfig.sortType = IPMIInterfaceConfig.SORT_TYPE.IP;
            } else if(parameters[0].toUpperCase().equals("BOARD")){
            	IPMIInterfaceConfig.sortType = IPMIInterfaceConfig.SORT_TYPE.BOARD;
            } else if(parameters[0].toUpperCase().equals("LOC")){
            	IPMIInterfaceConfig.sortType = IPMIInterfaceConfig.SORT_TYPE.LOC;
            } else if(parameters[0].toUpperCase().equals("BMC")){
            	IPMIInterfaceConfig.sortType = IPMIInterfaceConfig.SORT_TYPE.BMC;
            }
            
            // Direction goes back to ascending on every call, so a later "mg sort IP" undoes an
            // earlier "desc". Any second word other than desc also means ascending.
            if (parameters.length >= 2 && parameters[1].toUpperCase().equals("DESC")) {
            	IPMIInterfaceConfig.isAscending = false;
            } else {
            	IPMIInterfaceConfig.isAscending = true;
            }
            // Sorting must come before list(), which prints the hosts in their current order.
            HostCenter.getInstance().sort();
            list();
        }
    }

   public void list(){
        String currBufferName = "";
        // Buffers are compared by identity: only the exact default or found buffer object gets a
        // group label, and any other buffer is named by its filename.
        if(HostCenter.getInstance().getCurrHostBuffer() == HostCenter.getInstance().getDefaultHostBuffer()){
            currBufferName = "Default Group";
        }else if(HostCenter.getInstance().getCurrHostBuffer() == HostCenter.getInstance().getFoundHostBuffer()){
            currBufferName = "Found Group";
        }else{
            currBufferName = "File :" + HostCenter.getInstance().getCurrHostBuffer().filename;
        }

        MOut.getForCommand(this).println("Current managed system(s): (" + currBufferName + ")" + " ");
        MOut.getForCommand(this).println("");
        MOut.getForCommand(this).println(HostCenter.getInstance().toFormatedStringWithTagLoc());
    }
}
