/*
 * Fetches MEL records through IPMIMELCommand and prints each one to standard output as labelled
 * fields. The one- and two-index overloads pass on to the three-index runCommand, using -1 as the
 * unset marker, and getEventArrayList then picks a single record, a range or all records. The
 * EventListCommand overload fetches all records and skips those whose time falls outside its date
 * filter. The return values are 0 on success, 147 for a bad index range, 149 when the update fails
 * and 153 for any other exception.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMICommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMELCommand;
import com.velvera.redfish.text.EventListCommand;

import java.util.ArrayList;

public class MELListCommand extends IPMICommand
{
    private static final String LINE_FEED = "\n";
    /**
     * The separator already ends in a newline, and println adds a second one.
     */
    private static final String SPLIT_LINE = "--------------------------------------------------------------------" + LINE_FEED;
    private static final String SPLIT_SPACE = " ";

    /**
     * Labels for the first six fields; any later field is labelled "Data<j>:".
     */
    private static final String[] DATA_FIELD = {"Event:","Time:","Interface:","User:","Source:","Desc:"};
    
    /**
     * Marks an index as unset, so -1 can never be asked for as a real index.
     */
    private static final int UNDEFINE_INDEX = -1;
    /**
     * After field index 3 (User) a newline is written instead of a space, so each record prints on
     * two lines.
     */
    private static final int SPLIT_LINE_POS = 3;
    
    public MELListCommand(IPMIInterface ipmii)
    {
        super(ipmii);
    }
    
    public int runCommand(int startIdx, int endIdx) throws Exception
    {
        return runCommand(startIdx, endIdx, UNDEFINE_INDEX);
    }
    
    public int runCommand(int idx) throws Exception
    {
        return runCommand(UNDEFINE_INDEX, UNDEFINE_INDEX, idx);
    }
    
    public int runCommand(int startIdx, int endIdx, int idx) throws Exception
    {
        IPMIMELCommand melCmd = new IPMIMELCommand(super.getIPMIInterface());
        ArrayList<Object[]> eL = null;
        
        System.out.println("Getting MEL records ...");
        try
        {
            // update() has to succeed before any entries are read.
            if(!melCmd.update())
            {
                System.out.println("MEL parser get errors");
                return 149;
                
            }
            eL = this.getEventArrayList(melCmd, startIdx, endIdx, idx);
            this.outputList(eL);
            return 0;
        }
        catch (IllegalArgumentException iaE) 
        {
            System.out.println("There are no event in the input index range. (Exist event 1 to " + melCmd.getEntrySize() + ")");
            return 147;
        }
        catch (Exception e)
        {
            System.out.println("MEL is not supported on this device.");
            return 153;
        }
    }
    
    /**
     * Always lists all records; with no range handler here, every exception gives 153.
     */
    public int runCommand(EventListCommand elK)
    {
        IPMIMELCommand melCmd = new IPMIMELCommand(super.getIPMIInterface());
        ArrayList<Object[]> eL = null;
        
        System.out.println("Getting MEL records ...");
        try
        {
            if(!melCmd.update())
            {
                System.out.println("MEL parser get errors");
                return 149;
                
            }
            eL = melCmd.getEntryArrayList();
            this.outputList(eL, elK);
            return 0;
        }
        catch (Exception e)
        {
            System.out.println("MEL is not supported on this device.");
            return 153;
        }
    }
    
    private ArrayList<Object[]> getEventArrayList(IPMIMELCommand melCmd, int startIdx, int endIdx, int idx)
    {
        ArrayList<Object[]> eL = null;
        // A single index is used only when both range ends are unset; a range only when both ends
        // are set and idx is unset. Any other mix, such as (5, -1, -1), lists all records.
        if(startIdx == UNDEFINE_INDEX && endIdx == UNDEFINE_INDEX && idx != UNDEFINE_INDEX)
        {   
            eL = melCmd.getEntryArrayList(idx);
        }
        else if(startIdx != UNDEFINE_INDEX && endIdx != UNDEFINE_INDEX && idx == UNDEFINE_INDEX)
        {
            eL = melCmd.getEntryArrayList(startIdx, endIdx);
        }
        else
        {
            eL = melCmd.getEntryArrayList();
        }
        
        return eL;
    }
    
    private void outputList(ArrayList<Object[]> eL)
    {
        StringBuilder outputBuilder = new StringBuilder();
        if(eL.size() > 0)
        {
            for(int i = 0; i < eL.size(); i++)
            {
                // The builder is reused and cleared for each record.
                outputBuilder.setLength(0);
                outputBuilder.append(this.SPLIT_LINE);
                for(int j = 0; j < eL.get(i).length; j++)
                {
                    outputBuilder.append( (j < this.DATA_FIELD.length) ? this.DATA_FIELD[j] : "Data" + j + ":" );
                    outputBuilder.append(eL.get(i)[j]);
                    outputBuilder.append( (j == this.SPLIT_LINE_POS) ? this.LINE_FEED : this.SPLIT_SPACE ); 
                }
                System.out.println(outputBuilder.toString());
            }
        }
        else
        {
            // A list with no records prints "MEL empty" instead of any fields.
            System.out.println("MEL empty");
        }
    }
    
    private void outputList(ArrayList<Object[]> eL, EventListCommand elK)
    {
        StringBuilder outputBuilder = new StringBuilder();
        boolean isEventFilter = elK.isEventFilter();
        if(eL.size() > 0)
        {
            for(int i = 0; i < eL.size(); i++)
            {
                if(isEventFilter)
                {
                    // Field 1 is the Time field, checked with "/" as the date separator; skipped
                    // records print nothing.
                    if(elK.isDateOutOfRange((String)eL.get(i)[1], "/"))
                    {
                        continue;
                    }
                }
                outputBuilder.setLength(0);
                outputBuilder.append(this.SPLIT_LINE);
                for(int j = 0; j < eL.get(i).length; j++)
                {
                    outputBuilder.append( (j < this.DATA_FIELD.length) ? this.DATA_FIELD[j] : "Data" + j + ":" );
                    outputBuilder.append(eL.get(i)[j]);
                    outputBuilder.append( (j == this.SPLIT_LINE_POS) ? this.LINE_FEED : this.SPLIT_SPACE ); 
                }
                System.out.println(outputBuilder.toString());
            }
            if(isEventFilter)
            {
                // setLength(0) runs only for kept records, so the builder stays empty exactly when
                // every record was filtered out.
                if (outputBuilder.length() <= 0)
                {
                    System.out.println("There are no event in last " + elK.getDateUnit());
                }
            }
        }
        else
        {
            System.out.println("MEL empty");
        }
    }
    
}
