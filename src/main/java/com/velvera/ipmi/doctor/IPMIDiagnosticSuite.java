/*
 * A composite diagnostic that holds child diagnostics and runs them in insertion order into one
 * shared result; it can also build itself from a class by reflection.
 */
package com.velvera.ipmi.doctor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class IPMIDiagnosticSuite implements IPMIDiagnostic
{

    private List<IPMIDiagnostic> mIpmiDiagnostics = new ArrayList<IPMIDiagnostic>();

    public IPMIDiagnosticSuite()
    {
    }

    /**
     * Looks at each public method declared on the class itself whose name starts with diagnostic,
     * and adds one new instance per method, named after it. Each instance comes from the class's
     * public no-argument constructor and is cast to IPMIDiagnosticCase. getDeclaredMethods returns
     * methods in no particular order, so case order is not fixed. Any reflection or cast failure
     * is rethrown unchecked.
     */
    public IPMIDiagnosticSuite( final Class<?> clz )
    {
        for ( Method method : clz.getDeclaredMethods() )
        {
            if ( Modifier.isPublic( method.getModifiers() ) && method.getName().startsWith( "diagnostic" ) )
            {
                try
                {
                    final IPMIDiagnosticCase ipmidc = (IPMIDiagnosticCase) clz.getConstructor().newInstance();
                    ipmidc.setName( method.getName() );
                    add( ipmidc );
                }
                catch ( Exception e )
                {
                    throw new RuntimeException( e );
                }
            }
        }
    }

    @Override
    public void runResult( final IPMIDiagnosticResult result )
    {
        for ( IPMIDiagnostic id : mIpmiDiagnostics )
        {
            id.runResult( result );
        }
    }
    
    public void add( final IPMIDiagnostic diagnostic )
    {
        mIpmiDiagnostics.add( diagnostic );
    }

    public void add( final Class<?> clz )
    {

        // Nests a reflected suite for the class as a single child.
        mIpmiDiagnostics.add( new IPMIDiagnosticSuite( clz ) );
    }

}
