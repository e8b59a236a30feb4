/*
 * Decodes a raw Node Manager 2.0 policy reply into plain integer fields and turns them into
 * readable text. The constructor unpacks the packed bitfields and the least-significant-first
 * multi-byte values once. The static parse methods map codes to labels and units and are reused by
 * the instance getters, so callers can also format values without building a DTO.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.Common;

public class NMPolicyDto {
	public final int domainId;
	public final int state;
	public final int triggerTypeId;
	public final int aggMode;
	public final int expAction;
	public final int corrTime;
	public final int triggerLimit;
	public final int statPeriod;

	public final byte[] targetLimit;

	public NMPolicyDto(
		IPMINM20Command.NodeManagerPolicy policy
	) {
		// The low nibble is the domain id and the high nibble the state bits; e.g. 0x72 gives
		// domain 2 and state 7, with all three enable flags set.
		this.domainId = policy.domainIDAndPolicyState & 0xF;
		this.state = ( policy.domainIDAndPolicyState & 0xF0 ) >> 4;
		this.triggerTypeId = policy.policyAndTriggerType & 0xF;
		// Bits 5 and 6 hold the aggressive CPU mode; e.g. 0x41 gives trigger type 1 and mode 2.
		this.aggMode = ( policy.policyAndTriggerType & 0x60 ) >> 5;
		this.expAction = policy.policyException & 0x03;
		// The reply's array itself is kept, not a copy, so the final field does not stop its bytes
		// from changing.
		this.targetLimit = policy.powerLimit;
		this.corrTime = ByteUtility.fourBytesToIntByLSBFirst( policy.correctionTimeLimit );
		this.triggerLimit = ByteUtility.twoBytesToIntLSB( policy.policyTriggerLimit );
		this.statPeriod = ByteUtility.twoBytesToIntLSB( policy.statisticsReportingPeriod );
	}

	public static String domainParse( final int domainId ) {
		return Common.Domain.getDesc( domainId );
	}
	/**
	 * Type 5 and any value above 6 fall through to "Undefined".
	 */
	public static String triggerTypeParse( final int triggerTypeId ) {
		switch ( triggerTypeId ) {
			case 0: return "No Policy Trigger";
			case 1: return "Inlet Temperature Limit";
			case 2: return "Missing Power Reading Timeout";
			case 3: return "Time After Host Reset";
			case 4: return "Boot Time Policy";
			case 6: return "MGPIO Policy Trigger";
		}

		return "Undefined";
	}
	public static String aggressiveCPUModeParse( final int mode ) {
		switch ( mode ) {
			case 0: return "Backward compatible with NMV1.5";
			case 1: return "NM is not allowed to use T-states";
			case 2: return "NM is allowed to use T-states";
		}

		return "Undefined";
	}
	public static String exceptionActionParse( final int action ) {
		switch ( action ) {
			case 1: return "Send alert";
			case 2: return "Shutdown system";
		}

		return "Undefined";
	}
	/**
	 * The unit follows the trigger type: watts for 0, 1, 3 and 6, percent for 2, and for 4 bit 0
	 * of the first byte picks "perf" or "pw"; other types give "N/A".
	 */
	public static String targetLimitParse( final int triggerTypeId, final byte[] targetLimit ) {
		switch ( triggerTypeId ) {
			case 0:
			case 1:
			case 6:
				return ByteUtility.twoBytesToIntLSB( targetLimit ) + " W";

			case 3:
				return ByteUtility.twoBytesToIntLSB( targetLimit ) + " W";

			case 4:
				return ( targetLimit[ 0 ] & 1 ) == 1 ? "perf" : "pw";

			case 2:
				return ByteUtility.twoBytesToIntLSB( targetLimit ) + " %";
		}

		return "N/A";
	}
	/**
	 * Types 2 and 3 store tenths of a second, so 25 prints as 2.5 s, using the decimal separator
	 * of the default locale.
	 */
	public static String triggerLimitParse( final int triggerTypeId, final int triggerLimit ) {
		switch ( triggerTypeId ) {
			case 1: return triggerLimit + " C";

			case 2:
			case 3:
				return String.format( "%.1f s", triggerLimit / 10.0F );
		}

		return "N/A";
	}

	public String getDomain() {
		return domainParse( domainId );
	}

	/**
	 * State bit 2 marks global, bit 1 domain and bit 0 policy enable; each getter tests its own
	 * bit alone.
	 */
	public boolean isGlobalEnable() {
		return ( state & 4 ) == 4;
	}

	public boolean isDomainEnable() {
		return ( state & 2 ) == 2;
	}

	public boolean isPolicyEnable() {
		return ( state & 1 ) == 1;
	}

	public String getTriggerType() {
		return triggerTypeParse( triggerTypeId );
	}

	public String getAggressiveCPUMode() {
		return aggressiveCPUModeParse( aggMode );
	}

	public String getExceptionAction() {
		return exceptionActionParse( expAction );
	}

	/**
	 * Always decodes two bytes as a number, whatever the trigger type.
	 */
	public int getTargetLimit() {
		return ByteUtility.twoBytesToIntLSB( targetLimit );
	}

	public String targetLimitWithUnit() {
		return targetLimitParse( triggerTypeId, targetLimit );
	}

	public String triggerLimitWithUnit() {
		return triggerLimitParse( triggerTypeId, triggerLimit );
	}
}
