package com.velvera.ipmi.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stub.bmc.BmcStandIn;

/**
 * Runs the command-line tool in this JVM against the BMC stand-in, the way a user runs it: the
 * stand-in listens on a free loopback port, SMCIPMITool.properties in the working directory points
 * rmcp_port at it, and SuperBladeTool.execute gets the words. Output and exit code come back.
 */
public class ToolRun {
	public static final String IP = "127.0.0.1";
	public static final String USER = "ADMIN";
	public static final String PASSWORD = "ADMIN";

	/** Extra key=value lines that every run writes into the properties file (e.g. "trap=on"). */
	public static String[] extraProperties = new String[0];

	private static BmcStandIn bmc;
	private static int port;

	/** What one run printed and returned. */
	public static class Output {
		public final int exitCode;
		public final String text;

		Output(int exitCode, String text) {
			this.exitCode = exitCode;
			this.text = text;
		}

		@Override
		public String toString() {
			return "exit " + exitCode + ":\n" + text;
		}
	}

	/**
	 * Starts the stand-in once (default data file) and returns its port: RMCP on UDP, and its
	 * Redfish side on TCP under the same number, which is also what find's reachability probe
	 * knocks at.
	 */
	public static synchronized int bmcPort() throws Exception {
		if (bmc == null) {
			do {
				try (DatagramSocket s = new DatagramSocket(0)) {
					port = s.getLocalPort();
				}
			} while (!tcpFree(port));
			bmc = BmcStandIn.start(IP, port, port, dataFile());
			Runtime.getRuntime().addShutdownHook(new Thread(() -> bmc.stop()));
		}
		return port;
	}

	private static boolean tcpFree(int p) {
		try (ServerSocket s = new ServerSocket(p)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** stubs/bmc/bmc.json, found from the working directory or one of its parents. */
	public static File dataFile() {
		return data("bmc.json");
	}

	/** stubs/bmc/<name>, found from the working directory or one of its parents. */
	static File data(String name) {
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/bmc/" + name);
			if (f.exists())
				return f;
		}
		throw new IllegalStateException("stubs/bmc/" + name + " not found");
	}

	/** A copy of stubs/bmc/<name> with one change, for a stand-in of its own. */
	public static File dataWith(String name, Consumer<ObjectNode> change) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		ObjectNode data = (ObjectNode) mapper.readTree(data(name));
		change.accept(data);
		File copy = File.createTempFile(name.substring(0, name.indexOf('.')), ".json");
		copy.deleteOnExit();
		mapper.writeValue(copy, data);
		return copy;
	}

	/**
	 * Writes the tool's properties file in the working directory: rmcp_port of the stand-in, no
	 * status prompt, short timeouts, then extraProperties.
	 */
	public static void writeProperties() throws Exception {
		try (FileWriter w = new FileWriter(new File(SuperBladeTool.softwareName + ".properties"))) {
			int p = bmcPort();
			w.write("rmcp_port=" + p + "\nhttps_port=" + p + "\nno_prompt=on\ntimeout=2\nretry=1\n");
			for (String line : extraProperties)
				w.write(line + "\n");
		}
	}

	/** Runs the tool with these arguments, exactly as main would get them. */
	public static Output run(String... args) throws Exception {
		return runWithInput("", args);
	}

	/** Runs `<ip> <user> <password> <words...>` against the stand-in. */
	public static Output oneShot(String... words) throws Exception {
		return run(login(words));
	}

	/**
	 * Runs the shell mode with the given lines typed in, then exit. jline reads the process's own
	 * terminal, so this runs the tool as a child process with this JVM's class path.
	 */
	public static Output shell(String... lines) throws Exception {
		writeProperties();
		ArrayList<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), SuperBladeTool.class.getName()));
		cmd.addAll(Arrays.asList(login("shell")));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().write((String.join("\n", lines) + "\nexit\n").getBytes("UTF-8"));
		p.getOutputStream().close();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		p.getInputStream().transferTo(buf);
		return new Output(p.waitFor(), buf.toString("UTF-8"));
	}

	static String[] login(String... words) {
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(IP, USER, PASSWORD));
		args.addAll(Arrays.asList(words));
		return args.toArray(new String[0]);
	}

	/**
	 * Runs the tool with System.in fed from input. System.out and the tool's shared output are both
	 * captured for the run and restored afterwards.
	 */
	public static synchronized Output runWithInput(String input, String... args) throws Exception {
		writeProperties();
		return capture(input, args);
	}

	/** Runs the tool's entry with the properties file as it stands, capturing what it prints. */
	static synchronized Output capture(String input, String... args) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buf, true, "UTF-8");
		PrintStream oldOut = System.out;
		InputStream oldIn = System.in;
		ArrayList<PrintStream> oldOutputs = new ArrayList<PrintStream>(MOut.G().outputs);
		int exitCode;
		try {
			System.setOut(capture);
			System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
			MOut.G().outputs.clear();
			MOut.G().outputs.add(capture);
			exitCode = new SuperBladeTool().execute(args);
		} finally {
			MOut.G().outputs.clear();
			MOut.G().outputs.addAll(oldOutputs);
			System.setOut(oldOut);
			System.setIn(oldIn);
		}
		capture.flush();
		return new Output(exitCode, buf.toString("UTF-8"));
	}

	/** Runs `<ip> <user> <password> <words...>` against the stand-in; fails unless it exits 0. */
	public static Output ok(String... words) throws Exception {
		Output out = oneShot(words);
		assertEquals(out.toString(), 0, out.exitCode);
		return out;
	}

	/** Fails unless the run printed each of these texts. */
	public static void assertHas(Output out, String... texts) {
		for (String text : texts)
			assertTrue(text + " in " + out, out.text.contains(text));
	}

	/** Writes a small text file in the working directory and returns its name. */
	public static String file(String name, String... lines) throws IOException {
		try (FileWriter w = new FileWriter(name)) {
			for (String line : lines)
				w.write(line + "\n");
		}
		return name;
	}
}
