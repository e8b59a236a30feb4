/*
 * Parses a domain id, a policy id and a 1-based period id. It then removes that period's three
 * bytes from the current raw list through SuspendPeriodRaw.delete, which shifts the later periods
 * down.
 */
package com.velvera.ipmi.text.nm.suspendperiod;

import java.text.ParseException;

public class DeletePeriod extends AbstractSuspenPeriodCommand {
    private int domainId;
    private int policyId;
    private int periodId;

    public DeletePeriod(String[] parameters) {
        super(parameters);
        try {
            validate(parameters);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Invalid value: " + e.getMessage());
        }
    }

    protected void validate(String parameters[]) throws ParseException {
        if ((null == parameters) || (parameters.length != 3)) {
            help();
            throw new IllegalArgumentException();
        }

        domainId = Integer.parseInt(parameters[0]);
        policyId = Integer.parseInt(parameters[1]);
        periodId = Integer.parseInt(parameters[2]);

        // Period ids are limited to 1..5 here, matching the five-period cap in
        // SuspendPeriodRaw.add. SuspendPeriodRaw also rejects any id above the number of periods
        // currently stored.
        if ((domainId < 0) || (policyId < 0) || (policyId > 0xff) || (periodId < 1) || (periodId > 5))
            throw new IllegalArgumentException("Invalid value");
    }

    @Override
    public byte[] getNewPeriod(byte[] current) {
        SuspendPeriodRaw raw = new SuspendPeriodRaw(current);
        // Example: with three periods stored, deleting id 2 drops bytes 3 to 5 and returns six
        // bytes, so the former period 3 becomes period 2.
        byte[] newRecord = raw.delete(periodId);
        return newRecord;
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
        System.out.println("delete <domainId> <policyId> <periodId>");
        System.out.println("domainId :");
        System.out.println("\t0 ¡V Entire platform");
        System.out.println("\t1 ¡V CPU subsystem");
        System.out.println("\t2 ¡V Memory subsystem");
        System.out.println("\t3 ¡V HW Protection (NM3.0)");
        System.out.println("\t4 ¡V High Power I/O subsystem");
        System.out.println("policyId : 0~255");
        System.out.println("periodId : 1~5");
    }
}
