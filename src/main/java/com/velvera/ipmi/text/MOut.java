/*
 * Fans text out to a list of PrintStreams, so one print can reach the console, a log file and an
 * in-memory buffer at once. A default instance built at class load writes to System.out and, when
 * the properties file sets record to on, to a timestamped log. Other instances start with no
 * outputs and are registered per Parser in a shared table. The static G lookups return a Parser's
 * instance and fall back to the default when the Parser or its entry is missing. An optional
 * case-insensitive filter drops non-matching lines before anything is written.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ConfigAccessor;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class MOut {
	/**
	 * Per-Parser instances; Hashtable rejects null keys, which is why G(Parser) checks for null
	 * before looking up.
	 */
	private static Hashtable<Parser, MOut> mouts = new Hashtable<Parser, MOut>();
	private static MOut instance 				 = new MOut(true);
	public static String newline 				 = System.getProperty("line.separator");
	private PrintStream bufferPrintStream;
	private Pattern pattern;
	/**
	 * Every print goes to each entry in list order, so a stream added twice gets the text twice.
	 */
	public ArrayList<PrintStream> outputs	  	   = new ArrayList<PrintStream>();
	public PrintStream recordOutStream 		 	   = null;
	public String recordFilename 			 	   = null;;
	/**
	 * When false only System.out is skipped; log and buffer streams still receive text.
	 */
	public boolean isPrintToScreen 			 	   = true;
	public boolean isRecord						   = false;
	public boolean filterMode	   				   = false;;
	private String filterString   				   = "";
	private ByteArrayOutputStream buffer 		   = new ByteArrayOutputStream();
	
	/**
	 * Starts with an empty outputs list, so nothing is written until a stream, log file or buffer
	 * is added.
	 */
	public MOut() {
	}
	
	public MOut(boolean isDefault) {
		outputs.add(System.out);
		// Reads the record key from the properties file named after softwareName in the working
		// directory; any value but on, case ignored, leaves recording off.
		String recordEnable = new ConfigAccessor(".", SuperBladeTool.softwareName +".properties").getProperty("record");
		if ("on".equalsIgnoreCase(recordEnable)) {
			// If the log file cannot be created the exception is dropped, recording stays off and
			// only System.out remains.
			try {
				recordFilename 	 = SuperBladeTool.softwareName+"-"+getDateTime()+".log";
				recordOutStream  = new PrintStream(recordFilename);
				enableRecord();
			}catch(FileNotFoundException e) {}
		}
	}
	
	public String getDateTime() {
		Calendar calendar	 = Calendar.getInstance();
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss");
		return dft.format(calendar.getTime());
	}
	
	public void enableRecord() {
		isRecord = true;
		outputs.add(recordOutStream);
	}
	
	public void disableRecord() {
		isRecord = false;
		outputs.remove(recordOutStream);
	}
	
	public void addPrintStream(PrintStream out) {
		outputs.add(out);
	}
	
	public void removePrintStream(PrintStream out) {
		outputs.remove(out);
	}
	
	/**
	 * With filtering on, only matching lines are kept and the call does nothing when none match;
	 * e.g. filter text fan on "CPU ok\nFan1 ok" prints just "Fan1 ok". Blank lines and a trailing
	 * newline do not survive the filter.
	 */
	public void print(String s) {
		if (filterMode) {
			s = filter(s);
			if (s.equals("\n") || s.length() == 0) {
				return;
			}
		}
		if (s != null) {
			s = s.replaceAll("\n", newline);
		}
		for(int i=0; i<outputs.size(); i++) {
			PrintStream output =  outputs.get(i);
			if (isPrintToScreen || output != System.out) {
				output.print(s);
			}
		}
	}
	
	/**
	 * Unlike print, the filter tests the whole formatted message once, so a multi-line message is
	 * kept or dropped whole; the newline conversion touches only the format string, not argument
	 * values.
	 */
	public void printf(String format, Object... objs) {
		if (filterMode && !match(String.format(format, objs))) {
			return;
		}
		if (format != null) {
			format = format.replaceAll("\n", newline);
		}
		for(int i=0; i<outputs.size(); i++) {
			PrintStream output =  outputs.get(i);
			if (isPrintToScreen || output != System.out) {
				if (format != null) {
					output.printf(format, objs);
				}
			}
		}
	}

	/**
	 * With filtering on this prints nothing, because filter turns the empty string into empty text
	 * and println(String) returns.
	 */
	public void println() {
		println("");
	}
	
	public void println(String s) {
		if (filterMode) {
			s = filter(s);
			if (s.equals("\n") || s.length() == 0) {
				return;
			}
		}
		if (s != null) {
			s = s.replaceAll("\n", newline);
		}
		for(int i=0; i<outputs.size(); i++) {
			PrintStream output =  outputs.get(i);
			if (isPrintToScreen || output != System.out) {
				output.println(s);
			}
		}
	}
	
	/**
	 * Plain case-insensitive substring test, so regex symbols in the filter text match literally.
	 */
	public boolean match(String s) {
		if (s.toUpperCase().indexOf(filterString.toUpperCase()) == -1) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Splits on \n, drops empty pieces and non-matching lines, and rejoins the rest with \n and no
	 * trailing one; null gives empty text.
	 */
	public String filter(String s) {
		String token;
		ArrayList<String> allMatched = new ArrayList<String>();
		StringBuffer buffer;
		if (s == null) {
			return "";
		}
		StringTokenizer tok = new  StringTokenizer(s, "\n", false);
		while (tok.hasMoreTokens()) {
			token = tok.nextToken();
			if (match(token)) {
				allMatched.add(token);
			}
		}
		buffer = new StringBuffer();
		for(int i = 0; i < allMatched.size(); i++) {
			buffer.append(allMatched.get(i));
			if (i != allMatched.size() - 1) {
				buffer.append("\n");
			}
		}
		return buffer.toString();
	}
	
	public void setFilterString(String s) {
		filterString = s;
		pattern = Pattern.compile(Pattern.quote(s));
	}
	
	public void setFilterEnabled(boolean enabled) {
		filterMode = enabled;
	}
	
	public static MOut G() {
		return instance;
	}
	
	public static MOut G(Parser parser) {
		if (parser == null) {
			return G();
		}
		MOut returnMOut = (MOut) mouts.get(parser);
		if (returnMOut == null) {
			return G();
		}else {
			return returnMOut;
		}
	}
	
	public static MOut G(Command command) {
		Parser parser = command.getOriginalParser();
		if (parser == null) {
			return G();
		}else {
			return G(parser);
		}
	}
	
	public static MOut getDefault() {
		return G();
	}

	public static MOut getForParser(Parser parser) {
		return G(parser);
	}

	public static MOut getForCommand(Command command) {
		return G(command);
	}

	public void initLogFile(String filename) {
		recordFilename = filename;
		try {
			recordOutStream = new PrintStream(recordFilename);
			enableRecord();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call wraps the shared buffer in a new stream; disableBufferOutput removes only the
	 * latest one.
	 */
	public void enableBufferOutput() {
		bufferPrintStream = new PrintStream(buffer);
		outputs.add(bufferPrintStream);
	}
	
	public void disableBufferOutput() {
		outputs.remove(bufferPrintStream);
	}
	
	/**
	 * Overwrites the file with the buffer text in the platform charset; the buffer keeps its
	 * content until resetBuffer.
	 */
	public void bufferToFile(String filename) throws IOException {
		FileWriter fw = new FileWriter(filename);
		fw.write(buffer.toString());
		fw.close();
	}
	
	public void bufferAppendFile(String filename) throws IOException {
		FileWriter fw = new FileWriter(filename, true);
		fw.append(buffer.toString());
		fw.close();
	}
	
	public void resetBuffer() {
		buffer.reset();
	}
	
	public String getBufferContent() {
		return buffer.toString();
	}
	
	public static void addMOut(Parser parser, MOut mout) {
		mouts.put(parser,mout);
	}
	
	public static void removeMOut(Parser parser) {
		mouts.remove(parser);
	}
	
	public static void removeAllMOut() {
		mouts.clear();
	}
	
	public static void main(String[] args) {
		Parser par1, par2, par3;
		par1 = new Parser();
		par2 = new Parser();
		par3 = new Parser();
		G().print("123");
		G().println("456");
		
		addMOut(par1, MOutFactory.createMOutInstanceWtihALogFile("c:\\test1.txt"));
		G(par1).println("77");
		addMOut(par2, MOutFactory.createMOutInstanceWtihALogFile("c:\\test2.txt"));
		G(par2).println("88");
		MOut m3 = MOutFactory.createMOutInstanceWtihALogFile("c:\\test3.txt");
		addMOut(par3, m3);
		G(par3).println("99");
		m3.enableBufferOutput();
		m3.print("123123123,");
		m3.print("aaaaaaaaa,");
		m3.println("bbbbbbbbb");
		// The buffer was enabled after println("99"), so this shows 123123123,aaaaaaaaa,bbbbbbbbb
		// followed by one line separator.
		System.out.println("m3 content = " +m3.getBufferContent());
		try {
			m3.bufferToFile("c:\\test4.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		m3.resetBuffer();
		System.out.println("m3 content after reset =" + m3.getBufferContent());
	}
}
