/*
 * Resolves a host name to its addresses and then picks one address of a chosen IP family. The
 * array that getAllByName returns is the input that either picker takes.
 */
package com.jalnefen.smcipmitool.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class IPMIDnsJava
{
	public static InetAddress[] getAllByName(String host) throws Exception
	{
		InetAddress allAddress[] = null;
		// A trailing dot marks the name as fully qualified, so DNS search suffixes are not added;
		// for example, "bmc1" becomes "bmc1.". A null host throws NullPointerException here.
		if (!host.endsWith("."))
		{
			host += ".";
		}
		allAddress = InetAddress.getAllByName(host);
		return allAddress;
	}
	
	public static Inet6Address getIPv6Addresses(InetAddress[] allAddress)
	{
		// Returns the first IPv6 entry in array order, or null if there is none; an empty array
		// also gives null.
		for(InetAddress addr : allAddress)
		{
			if(addr instanceof Inet6Address)
			{
				return (Inet6Address) addr;
			}
		}
		return null;
	}
	
	public static Inet4Address getIPv4Addresses(InetAddress[] allAddress)
	{
		// This works the same way for IPv4: the first match wins and null means no match.
		for(InetAddress addr : allAddress)
		{
			if(addr instanceof Inet4Address)
			{
				return (Inet4Address) addr;
			}
		}
		return null;
	}
}
