/*
 * Holds one BMC's summary values filled through setters: IP and MAC start empty, the firmware,
 * BIOS and CPLD fields stay null until set, and the two lists accumulate entries.
 */
package com.jalnefen.smcipmitool.type;

import java.util.ArrayList;
import java.util.List;

public class IPMITypeSummary
{
	private String ip = "";
	private String mac = "";
	private String fmRevision = null;
	private String fmBuildDate = null;
	private String biosVersion = null;
	private String biosDate = null;
	private String cpld = null;
	private List<String> sysMacs = new ArrayList<String>();
	private List<String> sysIPv6s = new ArrayList<String>();
	
	public void setIP(String ip)
	{
		this.ip = ip;
	}
	
	public void setMAC(String mac)
	{
		this.mac = mac;
	}
	
	public void setFMRevision(String revision)
	{
		fmRevision = revision;
	}
	
	public void setFMBuildDate(String date)
	{
		fmBuildDate = date;
	}
	
	public void setBiosVersion(String version)
	{
		biosVersion = version;
	}
	
	public void setBiosDate(String date)
	{
		biosDate = date;
	}

	public void setCPLD(String cpld)
	{
		this.cpld = cpld;
	}

	/**
	 * Appends rather than replaces, so calls with [a] then [b] leave [a, b]; null or empty input
	 * is ignored.
	 */
	public void setSystemMACs(ArrayList<String> macList)
	{
		if (macList != null && !macList.isEmpty())
			sysMacs.addAll(macList);
	}

	public void setIPv6s(ArrayList<String> ipList)
	{
		if (ipList != null && !ipList.isEmpty())
			sysIPv6s.addAll(ipList);
	}
	
	public String getIP()
	{
		return ip;
	}
	
	public String getMAC()
	{
		return mac;
	}
	
	public String getFMRevision()
	{
		return fmRevision;
	}
	
	public String getFMBuildDate()
	{
		return fmBuildDate;
	}
	
	public String getBiosVersion()
	{
		return biosVersion;
	}
	
	public String getBiosDate()
	{
		return biosDate;
	}

	public String getCPLD()
	{
		return cpld;
	}

	/**
	 * Returns the internal list itself, so changes by the caller alter this summary.
	 */
	public List<String> getSystemMACs()
	{
		return sysMacs;
	}

	public List<String> getIPv6s()
	{
		return sysIPv6s;
	}
}
