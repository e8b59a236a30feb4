/*
 * Reads or sets one network or account setting of a gigabit switch, numbered 1 through 4.
 * preValidate checks that number and turns the first parameter into one of the six field codes
 * stored in subCommand. runCommand requires the master and a present switch. It then shows the
 * field when no value follows and calls the matching setter when one does. Each setter validates
 * its input where it can, sends the value, sends a commit for the same switch, and reports 0 only
 * when both calls return true.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMILanCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GBWSSCommand extends SuperBladeCommand
{
	/**
	 * These field codes are used in both the runCommand and showData switches, so their values
	 * must stay distinct.
	 */
	public final static int IP = 0;
	public final static int NETMASK = 1;

	public final static int GATEWAY = 2;
	
	public final static int DATETIME = 3;
	public final static int USERNAME = 4;
	
	public final static int PASSWORD = 5;
	
	/**
	 * Stays -1 until preValidate matches a keyword; with -1 the runCommand switch matches no case,
	 * so nothing is printed and statusCode is left unchanged.
	 */
	private int subCommand = -1;
	
	public GBWSSCommand()
	{
		super.setMasterCheckingRequired(true);
	}
	
	public String[] getSubCommandsForTabCompletion()
	{
		return new String[] { "ip", "netmask", "gateway", "datetime", "username", "password" };
	}
	
	public boolean preValidate()
	{
		byte index = Byte.parseByte((String)preParameters.get(1));
		if ((index < 1) || (index > 4))
		{
			MOut.getForCommand(this).println("Gigabit switch Index out of range");
			return false;
		}
		// Keywords are matched case-insensitively; a missing or unknown keyword prints the list
		// and fails validation.
		if(parameters != null)
		{
			if(parameters[0].equalsIgnoreCase("ip"))
			{
				subCommand = IP;
			}
			else if(parameters[0].equalsIgnoreCase("netmask"))
			{
				subCommand = NETMASK;
			}
			else if(parameters[0].equalsIgnoreCase("gateway"))
			{
				subCommand = GATEWAY;
			}
			else if(parameters[0].equalsIgnoreCase("datetime"))
			{
				subCommand = DATETIME;
			}
			else if(parameters[0].equalsIgnoreCase("username"))
			{
				subCommand = USERNAME;
			}
			else if(parameters[0].equalsIgnoreCase("password"))
			{
				subCommand = PASSWORD;
			}
			else
			{
				MOut.getForCommand(this).println("Available command: ");
				MOut.getForCommand(this).println("ip []");
				MOut.getForCommand(this).println("netmask []");
				MOut.getForCommand(this).println("gateway []");
				MOut.getForCommand(this).println("datetime []");
				MOut.getForCommand(this).println("username []");
				MOut.getForCommand(this).println("password []");
				return false;
			}
		}
		else
		{
			MOut.getForCommand(this).println("Available command: ");
			MOut.getForCommand(this).println("ip []");
			MOut.getForCommand(this).println("netmask []");
			MOut.getForCommand(this).println("gateway []");
			MOut.getForCommand(this).println("datetime []");
			MOut.getForCommand(this).println("username []");
			MOut.getForCommand(this).println("password []");
			return false;
		}
		return true;
	}

	public void runCommand() throws Exception
	{
		if (!isMaster)
		{
			printSlaveCMMUnavailableMessage();
			statusCode = 0x96;
			return;
		}
		byte index = Byte.parseByte((String)preParameters.get(1));
		if (!isGigabitPresent(index))
		{
			MOut.getForCommand(this).println("Gigabit Switch " + index + " is not presented");
			statusCode = 0x97;
			return;
		}
		// A parameter after the keyword turns a read into a write; any arguments after
		// parameters[1] are ignored.
		switch(subCommand)
		{
		case IP://IP
			if(parameters.length == 1)
			{
				showData(IP, index, ipmiCMMOEMCommand);
			}
			else
			{
				setIP(index, ipmiCMMOEMCommand, parameters[1]);
			}
			break;
		case NETMASK://Netmask
			if(parameters.length == 1)
			{
				showData(NETMASK, index, ipmiCMMOEMCommand);
			}
			else
			{
				setNetmask(index, ipmiCMMOEMCommand, parameters[1]);
			}
			break;
		case GATEWAY://Gateway
			if(parameters.length == 1)
			{
				showData(GATEWAY, index, ipmiCMMOEMCommand);
			}
			else
			{
				setGateway(index, ipmiCMMOEMCommand, parameters[1]);
			}
			break;
		case DATETIME://DateTime
			if(parameters.length == 1)
			{
				showData(DATETIME, index, ipmiCMMOEMCommand);
			}
			else
			{
				setDatetime(index, ipmiCMMOEMCommand, parameters[1]);
			}
			break;
		case USERNAME://Username
			if(parameters.length == 1)
			{
				showData(USERNAME, index, ipmiCMMOEMCommand);
			}
			else
			{
				setUsername(index, ipmiCMMOEMCommand, parameters[1]);
			}
			break;
		case PASSWORD://Password
			if(parameters.length == 1)
			{
				showData(PASSWORD, index, ipmiCMMOEMCommand);
			}
			else
			{
				setPassword(index, ipmiCMMOEMCommand, parameters[1]);
			}
			break;
		}
	}

	/**
	 * Prints the current value of the field selected by data, then sets status 0; an exception
	 * from the OEM call leaves this method before the status is set.
	 */
	public void showData(int data, int index, IPMICMMOEMCommand ipmiCMMOEMCommand) throws Exception	
	{
		switch(data)
		{
			case IP:
			{
				String ip = ipmiCMMOEMCommand.getGBIP((byte)index);
				MOut.getForCommand(this).println(ip);
				break;
			}
			case NETMASK:
			{
				String netmask = ipmiCMMOEMCommand.getGBNetMask((byte)index);
				MOut.getForCommand(this).println(netmask);
				break;
			}
			case GATEWAY:
			{
				String gw = ipmiCMMOEMCommand.getGBGateway((byte)index);
				MOut.getForCommand(this).println(gw);
				break;
			}
			case DATETIME:
			{
				Calendar date = ipmiCMMOEMCommand.getGBTime((byte)index);
				// This pattern matches the one setDatetime parses, so a printed value can be given
				// back as input.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				String gbdtString = simpleDateFormat.format(date.getTime());
				MOut.getForCommand(this).println(gbdtString);
				break;
			}
			case USERNAME:
			{
				String username = ipmiCMMOEMCommand.getGBUsername((byte)index);
				MOut.getForCommand(this).println(username);
				break;
			}
			case PASSWORD:
			{
				String password = ipmiCMMOEMCommand.getGBPassword((byte)index);
				MOut.getForCommand(this).println(password);
				break;
			}
		}
		statusCode = 0;
	}
	
	/**
	 * Checks the format, and rejects the all-zero address by an exact string match; it then sets
	 * the value and commits it.
	 */
	public void setIP(int index, IPMICMMOEMCommand ipmiCMMOEMCommand, String ipstr) throws Exception
	{
		if(!IPMILanCommand.isIPAddress(ipstr))
		{
			MOut.getForCommand(this).println("IP format error!");
			statusCode = 0x93;
			return;
		}
		if(ipstr.equals("0.0.0.0"))
		{
			MOut.getForCommand(this).println("IP cannot be 0.0.0.0!");
			statusCode = 0x93;
			return;
		}
		boolean result = ipmiCMMOEMCommand.setGBIP((byte)index, ipstr);
		// The commit is sent even when setGBIP returned false, because both calls run before
		// either result is checked.
		boolean result2 = ipmiCMMOEMCommand.setGBCommit((byte)index);
		if(result && result2)
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		}
		else
		{
			MOut.getForCommand(this).println("Failed");
			statusCode = 0x95;
		}
	}
	
	public void setNetmask(int index, IPMICMMOEMCommand ipmiCMMOEMCommand, String netmaskstr) throws Exception
	{
		if(!IPMILanCommand.isIPAddress(netmaskstr))
		{
			MOut.getForCommand(this).println("Netmask format error!");
			statusCode = 0x93;
			return;
		}
		if(netmaskstr.equals("0.0.0.0"))
		{
			MOut.getForCommand(this).println("Netmask cannot be 0.0.0.0!");
			statusCode = 0x93;
			return;
		}
		int netmaskInt = ByteUtility.ipToInt(netmaskstr);
		// a valid mask has contiguous ones: filling the bits below the lowest set bit gives all ones
		int i = netmaskInt | ((-netmaskInt & netmaskInt) - 1);
		// Worked example: for 0xFFFFFF00 the lowest set bit is 0x100, and filling below it adds
		// 0xFF to give 0xFFFFFFFF, which is accepted. For 0xFF00FF00 the result is 0xFF00FFFF,
		// which is rejected.
		if(i != 0xFFFFFFFF)
		{
			MOut.getForCommand(this).println("Wrong netmask!");
			statusCode = 0x93;
			return;
		}
		boolean result = ipmiCMMOEMCommand.setGBNetMask((byte)index, netmaskstr);
		boolean result2 = ipmiCMMOEMCommand.setGBCommit((byte)index);
		if(result && result2)
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		}
		else
		{
			MOut.getForCommand(this).println("Failed");
			statusCode = 0x95;
		}
	}
	
	public void setGateway(int index, IPMICMMOEMCommand ipmiCMMOEMCommand, String gwstr) throws Exception
	{
		if(!IPMILanCommand.isIPAddress(gwstr))
		{
			MOut.getForCommand(this).println("Gateway format error!");
			statusCode = 0x93;
			return;
		}
		if(gwstr.equals("0.0.0.0"))
		{
			MOut.getForCommand(this).println("Gateway cannot be 0.0.0.0!");
			statusCode = 0x93;
			return;
		}
		boolean result = ipmiCMMOEMCommand.setGBGateway((byte)index, gwstr);
		boolean result2 = ipmiCMMOEMCommand.setGBCommit((byte)index);
		if(result && result2)
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		}
		else
		{
			MOut.getForCommand(this).println("Failed");
			statusCode = 0x95;
		}
	}
	
	/**
	 * The text is parsed into a Calendar in the default time zone before anything is sent to the
	 * switch.
	 */
	public void setDatetime(int index, IPMICMMOEMCommand ipmiCMMOEMCommand, String datetimestr) throws Exception
	{
		Calendar date = Calendar.getInstance();
		try
		{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			// With leniency off, out-of-range fields such as month 13 raise a ParseException
			// instead of rolling over into the next year.
			simpleDateFormat.setLenient(false);
			date.setTime(simpleDateFormat.parse(datetimestr));
		}
		catch(ParseException pe)
		{
			MOut.getForCommand(this).println("Format error! " + pe.getMessage());
			MOut.getForCommand(this).println("Format: MM/dd/yyyy HH:mm:ss");
			MOut.getForCommand(this).println("Example:\"05/07/2007 17:17:06\"");
			statusCode = 0x93;
			return;
		}
		boolean result = ipmiCMMOEMCommand.setGBTime((byte)index, date);
		boolean result2 = ipmiCMMOEMCommand.setGBCommit((byte)index);
		if(result && result2)
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		}
		else
		{
			MOut.getForCommand(this).println("Failed");
			statusCode = 0x95;
		}
	}
	
	/**
	 * No local check is made on the new username; only the OEM results decide the status.
	 */
	public void setUsername(int index, IPMICMMOEMCommand ipmiCMMOEMCommand, String newUsername) throws Exception
	{
		boolean result = ipmiCMMOEMCommand.setGBUsername((byte)index, newUsername);
		boolean result2 = ipmiCMMOEMCommand.setGBCommit((byte)index);
		if(result && result2)
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		}
		else
		{
			MOut.getForCommand(this).println("Failed");
			statusCode = 0x95;
		}
	}

	/**
	 * As with the username, the value is passed through unchecked, and the commit runs whatever
	 * the set call returned.
	 */
	public void setPassword(int index, IPMICMMOEMCommand ipmiCMMOEMCommand, String newPassword) throws Exception
	{
		boolean result = ipmiCMMOEMCommand.setGBPassword((byte)index, newPassword);
		boolean result2 = ipmiCMMOEMCommand.setGBCommit((byte)index);
		if(result && result2)
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		}
		else
		{
			MOut.getForCommand(this).println("Failed");
			statusCode = 0x95;
		}
	}
}
