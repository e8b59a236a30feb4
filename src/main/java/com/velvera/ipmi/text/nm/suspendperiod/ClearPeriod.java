/*
 * Validates a domain and policy id pair and produces an empty period list no matter what periods
 * currently exist.
 */
package com.velvera.ipmi.text.nm.suspendperiod;

import java.text.ParseException;

public class ClearPeriod extends AbstractSuspenPeriodCommand {
    private int policyId;
    private int domainId;

    public ClearPeriod(String[] parameters) {
        super(parameters);
        try {
            validate(parameters);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Invalid value: " + e.getMessage());
        }
    }

    protected void validate(String parameters[]) throws ParseException {
        // Exactly two arguments are required. Any other count prints the usage and throws.
        if ((null == parameters) || (parameters.length != 2)) {
            help();
            throw new IllegalArgumentException();
        }
        domainId = Integer.parseInt(parameters[0]);
        policyId = Integer.parseInt(parameters[1]);
        if ((domainId < 0) || (policyId < 0) || (policyId > 0xff))
            throw new IllegalArgumentException("Invalid value");

    }

    @Override
    public byte[] getNewPeriod(byte[] current) {
        // The current bytes are ignored. An empty array stands for zero periods of three bytes
        // each.
        byte[] clear = {};
        return clear;
    }

    @Override
    public int getDomainId() {
        return domainId;
    }

    @Override
    public int getPolicyId() {
        return policyId;
    }

    @Override
    public void help() {
        System.out.println("clear <domainId> <policyId>");
        System.out.println("domainId :");
        System.out.println("\t0 ¡V Entire platform");
        System.out.println("\t1 ¡V CPU subsystem");
        System.out.println("\t2 ¡V Memory subsystem");
        System.out.println("\t3 ¡V HW Protection (NM3.0)");
        System.out.println("\t4 ¡V High Power I/O subsystem");
        System.out.println("policyId : 0~255");
    }
}
