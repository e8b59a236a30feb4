/*
 * Parses a domain id, a policy id and a 1-based period id, followed by one to three key=value
 * options. It then rewrites only the chosen fields of that period in the current raw list. Fields
 * the user omits keep their sentinels (-1 for times, null for days), and SuspendPeriodRaw.update
 * leaves the matching stored bytes untouched.
 */
package com.velvera.ipmi.text.nm.suspendperiod;

import java.text.ParseException;

public class UpdatePeriod extends AbstractSuspenPeriodCommand {
    private int domainId;
    private int policyId;
    private int periodId;

    /**
     * -1 marks a time as not supplied. A parsed time is never negative, so the sentinel cannot
     * clash with a real value.
     */
    private int startTimeInMinute = -1;
    private int stopTimeInMinute = -1;
    private int[] days;

    public UpdatePeriod(String[] parameters) {
        super(parameters);
        try {
            validate(parameters);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Invalid value: " + e.getMessage());
        }
    }

    protected void validate(String parameters[]) throws ParseException {
        // Four to six arguments are required: the three ids followed by at least one option.
        if ((null == parameters) || (parameters.length < 4) || (parameters.length > 6)) {
            help();
            throw new IllegalArgumentException();
        }

        domainId = Integer.parseInt(parameters[0]);
        policyId = Integer.parseInt(parameters[1]);
        periodId = Integer.parseInt(parameters[2]);

        if ((domainId < 0) || (policyId < 0) || (policyId > 0xff) || (periodId < 1) || (periodId > 5))
            throw new IllegalArgumentException("Invalid value");

        for (int i = 3; i < parameters.length; i++) {
            // "start=0930" splits into "start" and "0930". A token with no '=' or with nothing
            // after it yields fewer than two parts and is rejected. Keys match case-insensitively,
            // and a repeated key overwrites the earlier value.
            String[] tmp = parameters[i].split("=");
            if (tmp.length < 2)
                throw new IllegalArgumentException("Invalid parameter");

            if ("start".equalsIgnoreCase(tmp[0]))
                startTimeInMinute = getTimeInMinute(tmp[1]);
            else if ("stop".equalsIgnoreCase(tmp[0]))
                stopTimeInMinute = getTimeInMinute(tmp[1]);
            else if ("days".equalsIgnoreCase(tmp[0]))
                days = getDays(tmp[1]);
            else
                throw new IllegalArgumentException("Invalid parameter");
        }
    }

    @Override
    public byte[] getNewPeriod(byte[] current) {
        SuspendPeriodRaw raw = new SuspendPeriodRaw(current);
        // With no days option, days is null, so getRecurrencePattern returns 0x80 and update keeps
        // the stored day byte. Example: "stop=1200" changes only the stop byte, setting it to 120.
        byte[] newRecord = raw.update(periodId, startTimeInMinute, stopTimeInMinute, getRecurrencePattern(days));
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

    /**
     * Printed by validate just before it rejects an argument count outside four to six.
     */
    @Override
    public void help() {
        System.out.println("update <domainId> <policyId> <periodId> [start=<startTime> stop=<stopTime> days=<days>]");
        System.out.println("domainId :");
        System.out.println("\t0 ¡V Entire platform");
        System.out.println("\t1 ¡V CPU subsystem");
        System.out.println("\t2 ¡V Memory subsystem");
        System.out.println("\t3 ¡V HW Protection (NM3.0)");
        System.out.println("\t4 ¡V High Power I/O subsystem");
        System.out.println("policyId : 0~255");
        System.out.println("periodId : 1~5");
        System.out.println("startTime: Policy suspend start time (HHmm) [0000~2359]");
        System.out.println("stopTime : Policy suspend stop time (HHmm) [0006~2400]");
        System.out
                .println("\t* If there is a need to specify an end-time that is beyond midnight, use two suspend periods.");
        System.out.println("days     : Suspend period recurrence");
        System.out.println("\t1 ¡V Monday, 2 ¡V Tuesday, 3 ¡V Wednesday, 4 ¡V Thursday, 5 ¡V Friday, 6 - Saturday, 7 - Sunday");
        System.out.println("\tex: every Monday, Wednesday, Sunday => 137");
    }
}
