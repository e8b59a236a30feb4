/*
 * Collects the messages of throwables raised by the diagnostic cases run through it.
 */
package com.velvera.ipmi.doctor;

import java.util.ArrayList;
import java.util.List;

public class IPMIDiagnosticResult
{

    private List<String> mMessages = new ArrayList<String>();

    /**
     * Catching Throwable, errors included, lets later cases still run after one fails; a throwable
     * with no message adds null.
     */
    public void run( final IPMIDiagnosticCase ipmidc )
    {
        try
        {
            ipmidc.run();
        }
        catch ( Throwable e )
        {
            mMessages.add( e.getMessage() );
        }

    }

    public List<String> getMessages()
    {
        // Returns the live list rather than a copy.
        return mMessages;
    }

}
