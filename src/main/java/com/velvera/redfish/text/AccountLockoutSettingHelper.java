/*
 * Shared constants and conversions for account lockout settings. It holds the AccountService JSON
 * key names, index constants 0..6 for the lockout duration and counter reset, and thresholds 0..5.
 * Helpers convert between an index and seconds and check ranges. Of the code shown,
 * AccountLockoutSettingCommand uses only the three key names; its own range checks and
 * counterTransfer repeat the rest.
 */
package com.velvera.redfish.text;

public class AccountLockoutSettingHelper {
	/**
	 * These keys match the names AccountLockoutSettingCommand writes in its PATCH body.
	 */
	public static final String ACCOUNT_LOCK_SETTING_NODE_THRESHOLD = "AccountLockoutThreshold";
	public static final String ACCOUNT_LOCK_SETTING_NODE_DURATION = "AccountLockoutDuration";
	public static final String ACCOUNT_LOCK_SETTING_NODE_COUNTER = "AccountLockoutCounterResetAfter";
	
	/**
	 * Duration and reset constants share the same values, so either set can bound either field.
	 */
	public static final int ACCOUNT_LOCK_COUNTER_DURATION_NEVER = 0;
	public static final int ACCOUNT_LOCK_COUNTER_DURATION_10S = 1;
	public static final int ACCOUNT_LOCK_COUNTER_DURATION_30S = 2;
	public static final int ACCOUNT_LOCK_COUNTER_DURATION_1M = 3;
	public static final int ACCOUNT_LOCK_COUNTER_DURATION_5M = 4;
	public static final int ACCOUNT_LOCK_COUNTER_DURATION_10M = 5;
	public static final int ACCOUNT_LOCK_COUNTER_DURATION_30M = 6;
	
	public static final int ACCOUNT_LOCK_COUNTER_RESET_NEVER = 0;
	public static final int ACCOUNT_LOCK_COUNTER_RESET_10S = 1;
	public static final int ACCOUNT_LOCK_COUNTER_RESET_30S = 2;
	public static final int ACCOUNT_LOCK_COUNTER_RESET_1M = 3;
	public static final int ACCOUNT_LOCK_COUNTER_RESET_5M = 4;
	public static final int ACCOUNT_LOCK_COUNTER_RESET_10M = 5;
	public static final int ACCOUNT_LOCK_COUNTER_RESET_30M = 6;
	
	public static final int ACCOUNT_LOCK_THRESHOLD_0 = 0;
	public static final int ACCOUNT_LOCK_THRESHOLD_1 = 1;
	public static final int ACCOUNT_LOCK_THRESHOLD_2 = 2;
	public static final int ACCOUNT_LOCK_THRESHOLD_3 = 3;
	public static final int ACCOUNT_LOCK_THRESHOLD_4 = 4;
	public static final int ACCOUNT_LOCK_THRESHOLD_5 = 5;
	
	/**
	 * Index to seconds string; anything outside 1..6, including 0 and negatives, returns "0".
	 * Example: 4 gives "300", 7 gives "0".
	 */
	public static String getCounterInSeconds(int number) {
		if ( number == ACCOUNT_LOCK_COUNTER_DURATION_10S )
			return "10";
		else if ( number == ACCOUNT_LOCK_COUNTER_DURATION_30S )
			return "30";
		else if ( number == ACCOUNT_LOCK_COUNTER_DURATION_1M )
			return "60";
		else if ( number == ACCOUNT_LOCK_COUNTER_DURATION_5M )
			return "300";
		else if ( number == ACCOUNT_LOCK_COUNTER_DURATION_10M )
			return "600";
		else if ( number == ACCOUNT_LOCK_COUNTER_DURATION_30M )
			return "1800";
		
		return "0";
	}
	
	/**
	 * Inverse of getCounterInSeconds; seconds not in the table, e.g. 45, map to 0. So
	 * getCounterInEnum(getCounterInSeconds(n)) returns n for each n in 0..6.
	 */
	public static int getCounterInEnum(int number) {
		if ( number == 10 )
			return ACCOUNT_LOCK_COUNTER_DURATION_10S;
		else if ( number == 30 )
			return ACCOUNT_LOCK_COUNTER_DURATION_30S;
		else if ( number == 60 )
			return ACCOUNT_LOCK_COUNTER_DURATION_1M;
		else if ( number == 300 )
			return ACCOUNT_LOCK_COUNTER_DURATION_5M;
		else if ( number == 600 )
			return ACCOUNT_LOCK_COUNTER_DURATION_10M;
		else if ( number == 1800 )
			return ACCOUNT_LOCK_COUNTER_DURATION_30M;
		
		return ACCOUNT_LOCK_COUNTER_DURATION_NEVER;
	}
	
	/**
	 * Inclusive range 0..6.
	 */
	public static boolean isValidCounter( int counter ) {
		return ( ( counter >=  ACCOUNT_LOCK_COUNTER_DURATION_NEVER ) && ( counter <=  ACCOUNT_LOCK_COUNTER_DURATION_30M ) );
	}

	/**
	 * The bounds are the same 0..6 as isValidCounter.
	 */
	public static boolean isValidDuration( int duration ) {
		return ( ( duration >=  ACCOUNT_LOCK_COUNTER_RESET_NEVER ) && ( duration <=  ACCOUNT_LOCK_COUNTER_RESET_30M ) );
	}

	public static boolean isValidThreshold( int threshold ) {
		return ( ( threshold >=  ACCOUNT_LOCK_THRESHOLD_0 ) && ( threshold <=  ACCOUNT_LOCK_THRESHOLD_5 ) );
	}
	
	/**
	 * Compares indexes, which orders the same as seconds: counter 2 (30s) with duration 4 (300s)
	 * is valid.
	 */
	public static boolean isValidCounterCondition( int counter, int duration ) {
		return ( counter <= duration );
	}
}
