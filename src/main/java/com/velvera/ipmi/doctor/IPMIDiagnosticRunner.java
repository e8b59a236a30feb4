/*
 * Runs a diagnostic, or a suite built from a class, into a fresh result and returns that result.
 */
package com.velvera.ipmi.doctor;

public class IPMIDiagnosticRunner
{

    public static IPMIDiagnosticResult run( final IPMIDiagnostic ipmidiagnostic )
    {
        IPMIDiagnosticResult result = new IPMIDiagnosticResult();
        ipmidiagnostic.runResult( result );
        return result;
    }
    
    public static IPMIDiagnosticResult run( final Class<?> clz )
    {
        return run( new IPMIDiagnosticSuite( clz ) );
    }

}
