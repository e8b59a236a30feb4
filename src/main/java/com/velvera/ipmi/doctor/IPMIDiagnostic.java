package com.velvera.ipmi.doctor;

/**
 * A diagnosis (one case or a suite of them) that records what it finds in a result.
 */
public interface IPMIDiagnostic
{
    public void runResult( final IPMIDiagnosticResult result );
}
