/*
 * Parses the five add arguments (domain, policy, start, stop, days) in its constructor. Given a
 * policy's current raw period list, it appends one encoded period. Times are kept in minutes and
 * divided by 6 only when the record is built, so each period is stored in six-minute units.
 */
package com.velvera.ipmi.text.nm.suspendperiod;

import java.text.ParseException;

public class AddPeriod extends AbstractSuspenPeriodCommand {
    private int policyId;
    private int domainId;
    private int[] days;
    private int startTimeInMinute;
    private int stopTimeInMinute;

    public AddPeriod(String[] parameters) {
        super(parameters);
        try {
            validate(parameters);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Invalid value: " + e.getMessage());
        }
    }

    protected void validate(String parameters[]) throws ParseException {
        // Exactly five arguments are required. Any other count prints the usage and throws an
        // IllegalArgumentException with no message.
        if ((null == parameters) || (parameters.length != 5)) {
            help();
            throw new IllegalArgumentException();
        }

        domainId = Integer.parseInt(parameters[0]);
        policyId = Integer.parseInt(parameters[1]);

        // Policy ids must fit in one byte (0 to 255), while the domain id is only checked for a
        // lower bound here.
        if ((domainId < 0) || (policyId < 0) || (policyId > 0xff))
            throw new IllegalArgumentException("Invalid value");

        startTimeInMinute = getTimeInMinute(parameters[2]);
        stopTimeInMinute = getTimeInMinute(parameters[3]);
        days = getDays(parameters[4]);
    }

    @Override
    public byte[] getNewPeriod(byte[] current) {
        SuspendPeriodRaw raw = new SuspendPeriodRaw(current);
        // Example: start 0930 is 570 minutes, stored as 95; stop 2400 is 1440 minutes, stored as
        // 240 (byte -16, bits 0xF0); days "15" become 0x11. SuspendPeriodRaw.add refuses the
        // append if five periods already exist.
        byte[] newRecord = raw.add((byte) (startTimeInMinute / 6), (byte) (stopTimeInMinute / 6), getRecurrencePattern(days));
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
     * Printed by validate just before it rejects a wrong argument count.
     */
    @Override
    public void help() {
        System.out.println("add <domainId> <policyId> <startTime> <stopTime> <days>");
        System.out.println("domainId :");
        System.out.println("\t0 ¡V Entire platform");
        System.out.println("\t1 ¡V CPU subsystem");
        System.out.println("\t2 ¡V Memory subsystem");
        System.out.println("\t3 ¡V HW Protection (NM3.0)");
        System.out.println("\t4 ¡V High Power I/O subsystem");
        System.out.println("policyId : 0~255");
        System.out.println("startTime: Policy suspend start time (HHmm) [0000~2359]");
        System.out.println("stopTime : Policy suspend stop time (HHmm) [0006~2400]");
        System.out
                .println("\t* If there is a need to specify an end-time that is beyond midnight, use two suspend periods.");
        System.out.println("days     : Suspend period recurrence");
        System.out.println("\t1 ¡V Monday, 2 ¡V Tuesday, 3 ¡V Wednesday, 4 ¡V Thursday, 5 ¡V Friday, 6 - Saturday, 7 - Sunday");
        System.out.println("\tex: every Monday, Wednesday, Sunday => 137");
    }
}
