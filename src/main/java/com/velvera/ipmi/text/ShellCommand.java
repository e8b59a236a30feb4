/*
 * Runs an interactive IPMI console. The constructor copies prompt, timeout, retry and port
 * settings from the properties file into global defaults. execute starts the trap receiver, builds
 * a completing Parser and a jline ConsoleReader, then reads lines until exit or end of input. Each
 * line is first checked for shell forms (history listing, backslash recall, help, delay, output
 * filter), and processCommand then tokenizes it, parses it into a sub-command and runs that
 * against the shared config. The prompt is rebuilt on every read by probing the current host, so
 * it reflects connection and trap state.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIOEMLocCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.loc.TagLocSDR;
import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.trap.Receiver;
import com.velvera.ipmi.trap.TrapReceiverListener;
import com.velvera.ipmi.trap.traps.BaseTrap;
import com.velvera.ipmi.util.HTMLUtils;
import com.velvera.ipmi.util.ImageFrame;
import com.velvera.ipmi.util.OpenURI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jline.console.ConsoleReader;
import jline.console.history.FileHistory;
import jline.console.history.PersistentHistory;

import tw.com.aten.vstorage.VirtualStorageManager;

public class ShellCommand extends SuperBladeCommand implements TrapReceiverListener
{

	/**
	 * Null until newParser runs inside execute, which happens after the banner and
	 * startTrapReceiver have already printed through MOut.G(parser).
	 */
	Parser parser;
	/**
	 * Last number given to backslash recall; only lastCommand writes it.
	 */
	int commandHistoryIndex = 0;
	/**
	 * False when the properties set no_prompt to on; getPrompt then returns ">" without probing
	 * the host.
	 */
	boolean isShowPrompt = true;
	ConsoleReader reader = null;
	/**
	 * Lines whose sub-command executed without throwing, oldest first; lastCommand and
	 * printCommandHistory count back from the newest end.
	 */
	ArrayList commandHistory = new ArrayList();
	/**
	 * Shell start time, used for Time Elapsed in the help output.
	 */
	Calendar startTime = Calendar.getInstance();
	StatusPrompt statusPrompt;
	
	public Parser getParser() {
		return parser;
	}

	public ShellCommand()
	{
		super();
		statusPrompt=StatusPrompt.getInstance();
		statusPrompt.loadProperties();
		ConfigAccessor accessor = new ConfigAccessor(".", SuperBladeTool.softwareName + ".properties");
		if ("on".equals(accessor.getProperty("no_prompt")))
			this.isShowPrompt = false;
		else
			this.isShowPrompt = true;

		// Each numeric property overrides its GlobalDefine static only when present; a non-numeric
		// value makes Integer.parseInt throw NumberFormatException out of the constructor.
		String timeout = accessor.getProperty("timeout");
		if (timeout != null)
			GlobalDefine.timeout = Integer.parseInt(timeout);

		String retry = accessor.getProperty("retry");
		if (retry != null)
			GlobalDefine.retryCount = Integer.parseInt(retry);

		String rmcpPort = accessor.getProperty("rmcp_port");
		if (rmcpPort != null)
			GlobalDefine.RMCPPort = Integer.parseInt(rmcpPort);

		String httpsPort = accessor.getProperty("https_port");
		if (httpsPort != null)
			GlobalDefine.HTTPSPort = Integer.parseInt(httpsPort);
	}
	
	
	public void startTrapReceiver()
	{
		String trapSetting = new ConfigAccessor(".", SuperBladeTool.softwareName+".properties").getProperty("trap");
		Receiver trapReceiver = Receiver.getInstance();
		// This shell is registered as listener whether or not the trap property is on; the
		// receiver is started only when that property equals on, ignoring case.
		trapReceiver.addTrapReceiverListener(this);
		if ("on".equalsIgnoreCase(trapSetting))
		{		
			if (trapReceiver.startReceiver())
			{
				MOut.G(parser).println("Trap Receiver Started");
			}
			else
			{
				MOut.G(parser).println("Start Trap Receiver failed");
			}
		}
	}
	
	@Override
	public void action(BaseTrap paramBaseTrap)
	{
		// Called for each received trap: the arrival breaks the line being typed, so a fresh line
		// and prompt are printed, and the hint appears only while the collector holds exactly one
		// trap.
		MOut.G(parser).println("");
		printPrompt();
		if(Receiver.getInstance().getTrapCollector().getTotalTraps()==1)
			MOut.G(parser).print("Info: Use \"trap\" command for detail.");
	}
	
	public String trapStatusForPrompt()
	{
		// Builds the prompt's trap suffix: 2 v1 and 1 v3 traps give " [!TrapV1(2), TrapV3(1)]", 0
		// v1 and 3 v3 give " [!TrapV3(3)]", and no traps give an empty string.
		String trapInfoString="";
		int total=Receiver.getInstance().getTrapCollector().getTotalTraps();
		if(total==0)
			return trapInfoString;
		
		int trapV1Count=Receiver.getInstance().getTrapCollector().getTrapV1Count();
		int trapV3Count=Receiver.getInstance().getTrapCollector().getTrapV3Count();
		StringBuffer sb=new StringBuffer(" [!");
		if(trapV1Count>0)
		{
			sb.append("TrapV1(");
			sb.append(trapV1Count);
			sb.append(")");
		}
		if(trapV3Count>0)
		{
			if(trapV1Count>0)
				sb.append(", ");
			sb.append("TrapV3(");
			sb.append(trapV3Count);
			sb.append(")");
		}
		sb.append("]");
		trapInfoString=sb.toString();
		return trapInfoString;
	}
	
	@Override
	public void execute() throws Exception
	{
		// check decides whether a line carries an output filter; when it does,
		// filterProcessor.command holds the command part and filterProcessor.filter the text MOut
		// filters on.
		FilterProcessor	filterProcessor = FilterProcessor.getInstance();
		
		SuperBladeTool.ver();
		
		MOut.G(this.parser).println("Press Ctrl+D or \"exit\" to exit");
		MOut.G(this.parser).println("Press \"?\" or \"help\" for help");
		MOut.G(this.parser).println("Press TAB for command completion");
		MOut.G(this.parser).println("Press UP and DOWN key for command history");
		
		startTrapReceiver();
		// Registers the starting host so the < and > keys can step through HostCenter's host list.
		HostCenter.getInstance().addHost(config);
		
		// The parser must exist before the ConsoleReader, which takes it as its tab completer.
		newParser();
		
		try
		{
			this.reader = new ConsoleReader();
			this.reader.addCompleter(this.parser);
			this.reader.setBellEnabled(false);
			this.reader.setExpandEvents(false);
			// Pressing < switches config to HostCenter's previous host, copying its IP, user name
			// and password only if it is reachable, then reprints the prompt; a null host changes
			// nothing and prints nothing.
			this.reader.addTriggeredAction('<', new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{	
					IPMIInterfaceConfig IPMIConfig = HostCenter.getInstance()
							.PreviousHost();
					if (IPMIConfig == null)
						return;
					if (ChangeHostCommand.checkIfConnectable(IPMIConfig))
					{
						MOut.G(parser).println("");
						config.setIp(IPMIConfig.getIp());
						config.setUserName(IPMIConfig.getUserName());
						config.setPassword(IPMIConfig.getPassword());
					}
					else
					{
						MOut.G(parser).println("");
						MOut.G(parser).println(
								"Cannot connect to " + IPMIConfig.getIp());
					}
					printPrompt();
				}
			});
			// Same as the < action, but steps to the next host.
			this.reader.addTriggeredAction('>', new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					
					IPMIInterfaceConfig IPMIConfig = HostCenter.getInstance()
							.nextHost();

					if (IPMIConfig == null)
						return;

					if (ChangeHostCommand.checkIfConnectable(IPMIConfig))
					{
						MOut.G(parser).println("");
						config.setIp(IPMIConfig.getIp());
						config.setUserName(IPMIConfig.getUserName());
						config.setPassword(IPMIConfig.getPassword());
					}
					else
					{
						MOut.G(parser).println("");
						MOut.G(parser).println(
								"Cannot connect to " + IPMIConfig.getIp());
					}
					printPrompt();
				}
			});
			// History is file-backed only when the history property is on; otherwise the reader
			// keeps its default history.
			setCommandHistory(this.reader);
		}
		catch (Exception e)
		{
			MOut.G(this.parser).println("Create ConsoleReader fail " + e.toString());
			// Rethrown because the loop below cannot run without a reader.
			throw e;
		}
		
		while (true)
		{
			
			String line = null;
			try
			{
				// readLine returns null at end of input (Ctrl+D), and an IOException also leaves
				// line null, so both reach the exit branch below.
				line = this.reader.readLine(getPrompt());
				// Screen printing is switched off around this println, so the typed line goes only
				// to MOut's other output and is not echoed a second time on screen.
				MOut.G(this.parser).isPrintToScreen = false;
				MOut.G(this.parser).println(line);
				MOut.G(this.parser).isPrintToScreen = true;
			}
			catch (IOException e) {}
			finally
			{
				if ((this.reader.getHistory() instanceof PersistentHistory))
				{
					PersistentHistory ph = (PersistentHistory) reader.getHistory();

					// Flushed after every read so the history file stays current even if the
					// process stops later without a clean exit.
					ph.flush();
				}

			}

			
			if ((line==null)
					|| (line.trim().equalsIgnoreCase("exit")))
			{
				// Exit is refused while BTaskManager reports running tasks; the loop just keeps
				// reading.
				if (BTaskManager.getInstance().isThereTaskStillRunning())
				{
					MOut.G(this.parser).println(
							"Task(s) are still running. Please wait task(s) end then exit");
					continue;
				}
				else
				{
					if(Receiver.getInstance().isStart)
					{
						Receiver.getInstance().stopReceiver();
					}
					
					if(VirtualStorageManager.mountedStunnelFolderMap.size()>0)
					{
						// Each value in the mounted-folder map is passed to
						// StunnelUtility.stopStunnel before the shell returns.
						for (Object entry : VirtualStorageManager.mountedStunnelFolderMap.entrySet())
						{
						    StunnelUtility.stopStunnel((String) ((Map.Entry) entry).getValue());
						}
					}
					
					MOut.G(this.parser).println("bye");
					this.statusCode = 0;
					return;
				}
				
			}
			
			// A lone / lists the history instead of running a command.
			if(line.trim().equals("/"))
			{
				printCommandHistory();
				continue;
			}
				
			if(line.trim().startsWith("\\"))
			{
				// For example \2 is replaced by the second most recent history entry; a bad or
				// out-of-range number yields an empty string, which processCommand ignores.
				line=lastCommand(line);
			}
			
			if(line.trim().equalsIgnoreCase("help") || line.trim().equalsIgnoreCase("?"))
			{
				this.parser.helpPrintAvailableCommand(this.parser.argumentRoot);
				printRuntimeAndHelp();
				continue;
			}
			
			if (line.trim().startsWith("delay"))
			{
				delay(line);
				continue;
			}

			try {
				// With a filter, MOut keeps only output matching filterProcessor.filter while the
				// command part runs; the filter is switched off again afterwards.
				if(filterProcessor.check(line))
				{	
					MOut.G(this.parser).setFilterString(filterProcessor.filter);
					MOut.G(this.parser).setFilterEnabled(true);
					
					processCommand(filterProcessor.command);
				}
				else
				{
					processCommand(line);
				}	
				
				MOut.G(this.parser).setFilterEnabled(false);
				
			} catch (Exception e) {
				// Any exception is printed and the loop continues with the next line.
				MOut.G(this.parser).println(e.getMessage());
			}
		}

	}

	/**
		 * delay [milliseconds]
		 * @param line
		 */
	private void delay(String line)
	{
		long second = 0;
		String param = null;

		// The first token is the word delay itself; with no argument, nextToken throws
		// NoSuchElementException, which is caught below as a silent return.
		StringTokenizer st = new StringTokenizer(line, " ");
		st.nextToken();

		try
		{
			param = st.nextToken();
		}
		catch (Exception e)
		{
			return;
		}

		if (param == null)
			return;

		try
		{
			// The value goes straight to Thread.sleep, so it is in milliseconds: delay 1500 pauses
			// 1.5 seconds.
			second = Integer.parseInt(param);
		}
		catch (NumberFormatException e)
		{
			MOut.G(parser).println("The parameter must be integer");
			return;
		}

		try
		{
			Thread.sleep(second);
		}
		catch (InterruptedException e)
		{
		}
	}
	
	private void setCommandHistory(ConsoleReader reader) throws IOException
	{

		String history = new ConfigAccessor(".", SuperBladeTool.softwareName
				+ ".properties").getProperty("history");

		if (!"on".equalsIgnoreCase(history))
			return;

		// A relative file named after the software with a .history suffix, resolved against the
		// working directory.
		FileHistory fh = new FileHistory(new File(SuperBladeTool.softwareName
				+ ".history"));

		reader.setHistory(fh);
	}
	
	public void newParser()
	{
		parser = new Parser(true);
		parser.loadPlugInCommands();
	}
	
	public void printPrompt()
	{
		MOut.G(parser).print(getPrompt());
	}
	
	public String getPrompt()
	{
		boolean isConnected=false;
		if (isShowPrompt == false)
			return ">";
		
		GlobalDefine.PAUSE_DEBUG = true;
		byte[] id = null;
		try
		{
			// The host counts as connected when either GUID lookup returns a non-null id, first by
			// IP and then by the full config; exceptions from the IP lookup are ignored, but the
			// config lookup is unguarded and can throw out of getPrompt.
			id = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp(), 3, 0);
		}catch(Exception e)
		{
			// do nothing
		}
		if (id == null)
		{
			id = IPMIMessagingCommand.getSystemGUIDbyConfig(config, 3, 0);
		}

		GlobalDefine.PAUSE_DEBUG = false;
		
		if (id != null)
		{
			isConnected=true;
		}

		String sdrName="";
		if (isConnected)
		{
			statusPrompt.setIPMIInterfaceConfig(config);
			try
			{
				GlobalDefine.PAUSE_DEBUG = true;
				// A failed or throwing login is reported, but the prompt string is still taken
				// from statusPrompt.
				boolean result = statusPrompt.updateStatus(id);
				GlobalDefine.PAUSE_DEBUG = false;
				if (result == false)
				{
					MOut.G(parser).println(
							"Cannot login to " + config.getIp());
				}
			}
			catch(Exception e)
			{
				MOut.G(parser).println(
						"Cannot login to " + config.getIp());
			}
			sdrName=statusPrompt.getPromptString();
		}
		else	
		{
			MOut.G(parser).println("Cannot connect to " + config.getIp());
		}
		// For example, a prompt string X with one v1 trap gives "X [!TrapV1(1)]>"; an unreachable
		// host gives only the trap suffix followed by ">".
		return sdrName+trapStatusForPrompt()+">";
	}
	
	public String getTagLoc()
	{
		// Opens a session and returns the tag location SDR in short format, or an empty string
		// when startup fails or no tag data exists; the session is closed only when startup
		// succeeded.
		ISessionController cont = IPMIVersion.getSessionController(config);
		IPMIOEMLocCommand cmd = new IPMIOEMLocCommand(null);
		IPMINetworkInterface _interface = cont.startup(config);
		
		String ret = "";
		
		if (_interface != null)
		{
			cmd.setIPMIInterface(_interface);
			
			try
			{
				TagLocSDR data = cmd.getTagLocSDR();
				
				if (data != null)
					ret =  data.tagLoc.toShortFormatedString();
				else
					MOut.G(parser).println("No Tag info");
			}
			catch (IPMIException e)
			{
				MOut.G(parser).println("No Tag info");
			}
			cont.closeSession();
		}
		return ret;
	}

	public String showSpec()
	{
		// Opens the board model's web link through OpenURI; any failure is swallowed, and the
		// result is an empty string in every case.
		String ret = "";
		ISessionController cont = IPMIVersion.getSessionController(config);
		IPMIOEMCommand cmd = new IPMIOEMCommand(null);
		IPMINetworkInterface _interface = cont.startup(config);
		
		if (_interface != null)
		{
			cmd.setIPMIInterface(_interface);
			
			try
			{
				String webLink = cmd.getBoardModelWebLink();
				if (webLink != null)
					OpenURI.openURL(webLink);	//open web link
			} 
			catch (Exception e) 
			{
				// do nothing
			}
			cont.closeSession();
		}
		return ret;
	}
	
	public String showPic()
	{
		// Fetches the same web link as showSpec, extracts a picture link from it and constructs an
		// ImageFrame for that link; the result is an empty string in every case.
		String ret = "";
		ISessionController cont = IPMIVersion.getSessionController(config);
		IPMIOEMCommand cmd = new IPMIOEMCommand(null);
		IPMINetworkInterface _interface = cont.startup(config);
		
		if (_interface != null)
		{
			cmd.setIPMIInterface(_interface);
			
			try
			{
				String webLink = cmd.getBoardModelWebLink();
				if (webLink != null)
				{
					String picLink = HTMLUtils.extractPicLink(webLink);	//extract picture link
					if (picLink != null)
					{
						@SuppressWarnings("unused")
						ImageFrame imgFrame = new ImageFrame(picLink);
					}
				}
			} 
			catch (Exception e) 
			{
				// do nothing
			}
			cont.closeSession();
		}
		return ret;
	}
	
	private String lastCommand(String cmd)
	{
		if (commandHistory.size() == 0)
			return "";
		
		int index = 0;
		
		cmd = cmd.substring(1);	//command remove first character '\' ( "\1" -> "1" )
		
		try
		{
			index = Integer.parseInt(cmd);
		}
		catch(NumberFormatException e)
		{
			MOut.G(parser).println("number parse error!");
			return "";
		}
		
		commandHistoryIndex=index;
		
		if (commandHistoryIndex <= 0)
			return "";		
		
		// n counts back from the newest entry: with 5 entries, \1 picks index 4 and \5 picks index
		// 0, while \6 gives -1 and is rejected here; 0 or a negative n was already rejected above.
		if ((commandHistory.size() - commandHistoryIndex) < 0)
			return "";
		
		int historyIndex = (commandHistory.size() - commandHistoryIndex);
		String lastCommand = (String) commandHistory.get(historyIndex);
		
		
		MOut.G(parser).println(lastCommand);
		
		try
		{
			// The recalled command has just been echoed; the thread pauses half a second before
			// returning it to run.
			Thread.sleep(500);
		}
		catch (InterruptedException e) {}
		
		return lastCommand;
	}
	
	private void printRuntimeAndHelp()
	{
		// Used memory is total minus free heap in KiB, and available is max minus used; for
		// example max 1048576K, total 262144K and free 131072K give used 131072K and available
		// 917504K.
		Object[] row1 = new Object[] { "Used Memory",
				((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024)
						+ "K" };
		String freeMem = (Runtime.getRuntime().freeMemory() / 1024) + "K";
		String totalMem = (Runtime.getRuntime().totalMemory() / 1024) + "K";
		String maxMem = (Runtime.getRuntime().maxMemory() / 1024) + "K";
		String availMem = ((Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime
				.getRuntime().freeMemory())) / 1024)
				+ "K";

		SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		MOut.G(parser).println("Runtime Info:");
		MOut.G(parser).printf("%-20s \t %-20s \n",
				new Object[] { "Host IP", config.getIp() });
		MOut.G(parser).printf("%-20s \t %-20s \n",
				new Object[] { "Username", config.getUserName() });
		MOut.G(parser).printf("%-20s \t %-20s \n",
				new Object[] { "Java Version", System.getProperty("java.vm.version") });	
		MOut.G(parser).printf("%-20s \t %-20s \n", row1);
		MOut.G(parser).printf("%-20s \t %-20s \n", new Object[] { "Max Available Memory", availMem });
		MOut.G(parser).printf("%-20s \t %-20s \n", new Object[] { "Current Time", date.format(Calendar.getInstance().getTime()) });
		MOut.G(parser).printf("%-20s \t %-20s \n", new Object[] { "Time Elapsed", timeDiff(startTime, Calendar.getInstance()) });
		
		// Record File is listed only while MOut is recording.
		if (MOut.G(parser).isRecord)
		{
			MOut.G(parser).printf("%-20s \t %-20s \n", new Object[] { "Record File", MOut.G(parser).recordFilename });
		}
		MOut.G(parser).printf("%-20s \t %-20s \n", new Object[] { "Trap Receiver", Receiver.getInstance().isStart?"Running":"Stopped" });
		
		MOut.G(parser).println("");
		MOut.G(parser).println("Press Ctrl+D or \"exit\" to exit");
		MOut.G(parser).println("Press \"?\" or \"help\" for help");
		MOut.G(parser).println("Press TAB for command completion");
		MOut.G(parser).println("Press UP and DOWN key for command history");
	}
	
	public static String timeDiff(Calendar start, Calendar end)
	{
		// Formats the span as whole days, hours and minutes, dropping seconds: 93784000 ms (1 day,
		// 2 h, 3 min, 4 s) gives "1d 2h 3m".
		long timediff = end.getTimeInMillis() - start.getTimeInMillis();
		long s = timediff / 1000;
		long m = timediff / (60 * 1000);
		long h = timediff / (60 * 60 * 1000);
		long d = timediff / (24 * 60 * 60 * 1000);

		long mod = timediff % (24 * 60 * 60 * 1000);
		long ho = mod / (60 * 60 * 1000);
		mod = mod % (60 * 60 * 1000);
		long mi = mod / (60 * 1000);

		return "" + d + "d " + ho + "h " + mi + "m";
	}
	
	public void processCommand(String line)
	{
		if(line.length()==0)
			return;
		
		if (line.trim().equalsIgnoreCase("help")
				|| line.trim().equalsIgnoreCase("?"))	
		{
			this.parser.helpPrintAvailableCommand(this.parser.argumentRoot);
			printRuntimeAndHelp();
			return;
		}
			
		if (line.trim().startsWith("delay"))
		{
			delay(line);
			return;
		}
		
		ArrayList al=new ArrayList();
		// Tokens are either a double-quoted run or a run of non-spaces, with outer quotes
		// stripped, so set name "a b" yields set, name and a b; an unclosed quote fails the first
		// alternative, so "a stays one token with its quote.
		Pattern p = Pattern.compile("\".*?\"|\\S+");
		Matcher m = p.matcher(line);
		while (m.find()) 
		{
		   String token= m.group(); 
		   if (token.startsWith("\"") && token.endsWith("\""))
			   token=token.substring(1,token.length()-1);
		   al.add(token);
		}
		
		String[] args = new String[al.size()];
		al.toArray(args);
		// The argument tree is shared across lines, so values from the previous parse are cleared
		// before parsing the new arguments.
		this.parser.argumentRoot.clearValue();//clear object for args.
		Command subCmd=null;
		try 
		{
			subCmd = this.parser.parse(this.parser.argumentRoot, args);
		}
		catch(CommandIncompleteException ce) 
		{
			// An incomplete command and a null parse result both return without running or
			// recording anything.
			subCmd=null;
		}
		if(subCmd==null)
			return;
		try
		{
			// The sub-command runs against this shell's config, so host switches made with < and >
			// apply to it; the line enters history only when execute returns normally.
			subCmd.setConfig(config);
			subCmd.setOriginalParser(this.parser);
			subCmd.execute();
			MOut.G(this.parser).println("");
			commandHistory.add(line);
		}catch(Exception e)
		{
			MOut.G(this.parser).println(e.getMessage());
		}
	}
	
	public void printCommandHistory()
	{
		if (commandHistory.size() == 0)
		{
			MOut.G(parser).println("Command history empty");
			return;
		}
		
		MOut.G(parser).println("Command History:");
		// Lists at most 20 entries, newest first, each labelled with the backslash form that
		// lastCommand accepts, so \1 is the newest.
		for (int index = 0; index < commandHistory.size(); index++)
		{
			if (index == 20)
				break;
			
			MOut.G(parser).printf("(%2d) %-20s \t : %s \n",
					new Object[] { index + 1, "\\" + (index + 1),
							commandHistory.get(commandHistory.size() - index - 1) });
		}	
	}
	
	public static void main(String[] args) 
	{
		// Standalone check of processCommand's tokenizing pattern: this input prints 1, 2, 3, 4
		// and asdf asd fasdfa sdf on separate lines.
		String input = "1 2 3 4 \"asdf asd fasdfa sdf\" ";
		Pattern p = Pattern.compile("\".*?\"|\\S+");
		Matcher m = p.matcher(input);
		while (m.find()) { 
		   String token= m.group(); 
		   if (token.startsWith("\"") && token.endsWith("\""))
			   token=token.substring(1,token.length()-1);
		   MOut.G().println(token);
		} 

	}

	/**
	 * Empty; this shell does all its work in execute.
	 */
	@Override
	public void runCommand() {}

}
