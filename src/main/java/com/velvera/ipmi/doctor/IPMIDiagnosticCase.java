package com.velvera.ipmi.doctor;

import java.lang.reflect.InvocationTargetException;

/**
 * One diagnosis: run() calls setUp, then the public method of this class whose name is the
 * case's name, then tearDown. What the method throws is the case's failure.
 */
public abstract class IPMIDiagnosticCase implements IPMIDiagnostic
{

    private String mName;

    public IPMIDiagnosticCase()
    {
    }

    public IPMIDiagnosticCase( final String name )
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }

    public void setName( final String name )
    {
        mName = name;
    }

    /**
     * The cases of this class: one for each public method named diagnostic*.
     */
    public IPMIDiagnostic suite()
    {
        return new IPMIDiagnosticSuite( getClass() );
    }

    protected void setUp()
    {
    }

    protected void tearDown()
    {
    }

    public void run() throws Throwable
    {
        setUp();
        try
        {
            getClass().getMethod( mName ).invoke( this );
        }
        catch ( InvocationTargetException e )
        {
            throw e.getCause();
        }
        finally
        {
            tearDown();
        }
    }

    @Override
    public void runResult( final IPMIDiagnosticResult result )
    {
        result.run( this );
    }
}
