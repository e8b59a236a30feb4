/*
 * Reads the LAN settings of a remote IPMI interface: IPv4 address, mask, gateway, MAC, address
 * type, static routes, IPv6 addresses, IPv6 DNS and DUID. Two reusable command objects are shared
 * by all getters, one for LAN parameters and one for the OEM IPv6 queries. Before delegating, each
 * getter points the object it uses at the interface currently held by the inherited
 * mIpmiCMMOEMCommand. The IPv6 address lists are built slot by slot from raw byte records, which
 * parseIP and parsePrefix turn into display strings.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMIpv6Command;

import java.util.ArrayList;
import java.util.List;

public class IPMILanSettingCommand extends IPMICommand {
	private static final String PREFIX = "[IPMILanSettingCommand]";
	/**
	 * Built with no interface. Every getter calls setIPMIInterface on it just before use, so a
	 * query always runs on whatever interface mIpmiCMMOEMCommand holds at that moment.
	 */
	private final IPMILanCommand mIpmiLanCommand = new IPMILanCommand(null);
	/**
	 * Same binding rule as mIpmiLanCommand; only the IPv6 OEM queries use it.
	 */
	private final IPMIOEMIpv6Command mIpmiOemIpv6Command = new IPMIOEMIpv6Command(null);

	public IPMILanSettingCommand(final Context context, final String ip,
			final String username, final String password,
			final String channelMapUid, final boolean useMapUid) {
		super(context, ip, username, password, channelMapUid, useMapUid);
	}

	public String getMask() {
		IPMILog.LogD(PREFIX, "[getMask]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiLanCommand.getSubnetMask();
	}

	public String getMAC() {
		IPMILog.LogD(PREFIX, "[getMAC]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiLanCommand.getMAC();
	}

	public String getIP() {
		IPMILog.LogD(PREFIX, "[getIP]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiLanCommand.getIP();
	}

	public String getGateway() {
		IPMILog.LogD(PREFIX, "[getGateway]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiLanCommand.getGatewayIP();
	}

	public byte getDHCP() {
		IPMILog.LogD(PREFIX, "[getDHCP]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		// Returns the raw setting-type byte as the library reports it, without decoding it.
		return mIpmiLanCommand.getLanSettingType();
	}

	public boolean isAutoConfig() throws Exception {
		IPMILog.LogD(PREFIX, "[isAutoConfig]");
		mIpmiOemIpv6Command
				.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiOemIpv6Command.isAutoConfig();
	}

	public int getIPV6DHCPMode() throws Exception {
		IPMILog.LogD(PREFIX, "[isIPV6ModeStateful]");
		mIpmiOemIpv6Command
				.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiOemIpv6Command.getIPV6DHCPMode();
	}
	
	public String getIPv6DNS() throws Exception {
		IPMILog.LogD(PREFIX, "[getIPv6DNS]");
		mIpmiOemIpv6Command
				.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		byte []data= mIpmiOemIpv6Command.getIPV6DNS();
		// When no DNS data comes back, the localized not-available text is shown instead of an
		// empty string.
		if (data==null)
			return mContext.getString(R.string.common_not_available);
		// The bytes are decoded with the platform default charset.
		return new String(data);
	}

	public boolean isRouteEnabled() throws Exception {
		IPMILog.LogD(PREFIX, "[isRouteEnabled]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiLanCommand.isRouteStaticEnabled();
	}

	public String getPrefixToRouterIP1() throws Exception {
		IPMILog.LogD(PREFIX, "[getPrefixToRouteIP1]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		int data = mIpmiLanCommand.getStaticRouterPrefixLength1();
		// Joins the route prefix value and its length as "value/length", so a value V with length
		// 64 gives "V/64".
		return mIpmiLanCommand.getStaticRouterPrefixValue1() + "/" + data;
	}

	public String getPrefixToRouterIP2() throws Exception {
		IPMILog.LogD(PREFIX, "[getPrefixToRouteIP2]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		int data = mIpmiLanCommand.getStaticRouterPrefixLength2();
		return mIpmiLanCommand.getStaticRouterPrefixValue2() + "/" + data;
	}

	public String getStaticRouterIP1Addr() {
		IPMILog.LogD(PREFIX, "[getStaticRouteIP1]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiLanCommand.getStaticRouterIP1();
	}

	public String getStaticRouterIP2Addr() {
		IPMILog.LogD(PREFIX, "[getStaticRouteIP2]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		return mIpmiLanCommand.getStaticRouterIP2();
	}

	public List<String> getIPv6StaticList() throws Exception {
		IPMILog.LogD(PREFIX, "[getIPv6StaticList]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

		// If this count is zero or negative, the method returns null rather than an empty list, so
		// callers must check for null.
		int data = mIpmiLanCommand.getMaxStaticIPv6Number();
		if (data > 0) {
			final List<String> list = new ArrayList<String>();
			// The slot index is a byte because getStaticIPv6Array takes a byte index.
			for (byte i = 0; i < data; i++) {

				byte[] rawData = mIpmiLanCommand.getStaticIPv6Array(i);
				String ip = parseIP(rawData);
				// Disabled slots keep the bare localized "disable" text. Any real address gets its
				// prefix appended, for example "…:0001/64".
				if (ip.equals(mContext.getString(R.string.common_disable))) {
					list.add(ip);
				} else {
					list.add(ip + "/" + parsePrefix(rawData));
				}
			}
			return list;
		}
		return null;
	}

	public List<String> getIPv6DynamicList() throws Exception {
		IPMILog.LogD(PREFIX, "[getIPv6DynamicList]");
		mIpmiLanCommand.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());

		// Same contract as getIPv6StaticList, but for the dynamic slots: null when the count is
		// not positive.
		int data = mIpmiLanCommand.getMaxDynamicIPv6Number();
		if (data > 0) {

			final List<String> list = new ArrayList<String>();
			for (byte i = 0; i < data; i++) {
				
				byte[] rawData = mIpmiLanCommand.getDynamicIPv6Array(i);
				
				String ip = parseIP(rawData);
				if (ip.equals(mContext.getString(R.string.common_disable))) {
					list.add(ip);
				} else {
					list.add(ip + "/" + parsePrefix(rawData));
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Probes IPv6 support by running two OEM IPv6 queries and discarding their results. Only an
	 * IPMIException turns into false; unchecked exceptions still propagate.
	 */
	public boolean isSupportIPv6() {
		mIpmiOemIpv6Command
				.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		try {
			mIpmiOemIpv6Command.isAutoConfig();
			mIpmiOemIpv6Command.isIPV6ModeStateful();
			return true;
		} catch (IPMIException e) {
			return false;
		}
	}

	/**
	 * Expects a record of at least 19 bytes, and a null array throws. When the record has a byte
	 * 20 and it is nonzero, the slot counts as disabled. Otherwise bytes 3–18 become eight
	 * colon-separated groups with no zero compression: bytes 3 and 4 form the first group, bytes 5
	 * and 6 the second, and so on up to bytes 17 and 18.
	 */
	public String parseIP(byte[] rawData) {
		if(rawData.length>20 && rawData[20] != 0){
			return mContext.getString(R.string.common_disable);
		}
		return ByteUtility.byteToHex(rawData[3])
				+ ByteUtility.byteToHex(rawData[4])
				+ ":" + ByteUtility.byteToHex(rawData[5])
				+ ByteUtility.byteToHex(rawData[6])
				+ ":" + ByteUtility.byteToHex(rawData[7])
				+ ByteUtility.byteToHex(rawData[8])
				+ ":" + ByteUtility.byteToHex(rawData[9])
				+ ByteUtility.byteToHex(rawData[10])
				+ ":" + ByteUtility.byteToHex(rawData[11])
				+ ByteUtility.byteToHex(rawData[12])
				+ ":" + ByteUtility.byteToHex(rawData[13])
				+ ByteUtility.byteToHex(rawData[14])
				+ ":" + ByteUtility.byteToHex(rawData[15])
				+ ByteUtility.byteToHex(rawData[16])
				+ ":" + ByteUtility.byteToHex(rawData[17])
				+ ByteUtility.byteToHex(rawData[18]);
	}

	public int parsePrefix(byte[] rawData) {
		// Null or short records (19 bytes or fewer) give prefix length 0.
		if(rawData == null || rawData.length <= 19) return 0;
		// Masking with 0xff reads the byte as unsigned, so 0x80 yields 128 instead of -128.
		return (int) (rawData[19] & 0xff);
	}
	public String getDuid() throws Exception {
		mIpmiOemIpv6Command.setIPMIInterface(mIpmiCMMOEMCommand.getIPMIInterface());
		// The DUID bytes are returned as one hex string.
		return ByteUtility.bytesToHex(mIpmiOemIpv6Command.getDuid());
	}

}
