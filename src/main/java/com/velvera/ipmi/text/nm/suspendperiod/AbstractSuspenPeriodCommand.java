/*
 * Shared base for the suspend-period subcommands. getCommand maps an action to the subclass that
 * parses its arguments, and each subclass validates in its constructor, so a returned command
 * already holds its domain and policy ids. A caller then passes the policy's current raw period
 * bytes to getNewPeriod and gets back the replacement bytes. The helpers turn user text into
 * encoded values: day digits into a bitmask, and HHmm times into minutes.
 */
package com.velvera.ipmi.text.nm.suspendperiod;

import com.velvera.ipmi.text.NM20SetSuspendPeriodsCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class AbstractSuspenPeriodCommand {
    protected String[] parameters;

    /**
     * Construction validates immediately, so bad arguments surface here as
     * IllegalArgumentException, or as NumberFormatException from integer parsing.
     */
    public static AbstractSuspenPeriodCommand getCommand(NM20SetSuspendPeriodsCommand.ACTION action, String[] parameters) {
        AbstractSuspenPeriodCommand command;
        switch (action) {
        case ADD:
            command = new AddPeriod(parameters);
            break;
        case UPDATE:
            command = new UpdatePeriod(parameters);
            break;
        case DELETE:
            command = new DeletePeriod(parameters);
            break;
        case CLEAR:
            command = new ClearPeriod(parameters);
            break;
        default:
            throw new IllegalArgumentException("Undefined command");
        }

        return command;
    }

    public AbstractSuspenPeriodCommand(String[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Stops at the first repeated character. "137" gives true, "113" gives false, and an empty
     * string gives false because the loop never runs.
     */
    public static boolean checkForUnique(String s) {
        char[] c = s.toCharArray();
        boolean bUnique = false;

        for (char value : c) {
            if (!(bUnique = s.indexOf(value) == s.lastIndexOf(value)))
                break;
        }
        return bUnique;
    }

    /**
     * Returns the digits in input order, so "137" gives {1, 3, 7}. Duplicates are rejected, so
     * indexOf always equals each character's own position.
     */
    protected int[] getDays(String days) {
        int i = 0;
        int l = days.length();
        int[] d;

        if (l > 7)
            throw new IllegalArgumentException("Invalid value: <days> length to long");
        else
            d = new int[l];

        char chars[] = days.toCharArray();
        for (char of : chars) {
            i = days.indexOf(of);
            if (!(Character.isDigit(of) && (of <= '7') && (of >= '0')))
                throw new IllegalArgumentException("Invalid value: <days> out of range or not digit");
            if (i != days.lastIndexOf(of))
                throw new IllegalArgumentException("Invalid value: <days> duplicate");
            d[i] = Integer.parseInt(String.valueOf(of));
        }
        return d;
    }

    protected int getTimeInMinute(String time) throws ParseException {
        // "2400" means end of day (1440 minutes); any other "24mm" is treated as "00mm"
        if ("24".equals(time.substring(0, 2))) {
            if ("00".equals(time.substring(2, 4)))
                return 60 * 24;
            else
                time = "00" + time.substring(2, 4);
        }

        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        Calendar cal = Calendar.getInstance();
        format.setLenient(false);
        // Non-lenient parsing rejects hours above 23 or minutes above 59 with a ParseException.
        // For example, "0930" yields 9*60+30 = 570.
        cal.setTime(format.parse(time));

        return (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
    }

    /**
     * Sets bit (day-1) for each day, so {1, 3, 7} sets bits 0, 2 and 6, giving 0x45. A null array
     * returns 0x80, which SuspendPeriodRaw.update reads as "leave the day byte unchanged".
     */
    protected byte getRecurrencePattern(int[] days) {
        if (days == null)
            return (byte) 0x80;

        byte b = 0;
        for (int i = 0; i < days.length; i++) {
            b = (byte) (0xff & b | 0x1 << days[i] - 1);
        }
        return b;
    }

    public abstract int getDomainId();

    public abstract int getPolicyId();

    public abstract byte[] getNewPeriod(byte[] current);

    public abstract void help();

}
