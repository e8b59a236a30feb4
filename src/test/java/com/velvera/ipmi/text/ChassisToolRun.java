package com.velvera.ipmi.text;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;

import stub.bmc.BmcStandIn;

/**
 * Runs the command-line tool in this JVM, as ToolRun does, against a BMC stand-in started with a
 * data file of its own (a CMM's, a MicroCMM's, a blade BMC's) on a free loopback port.
 */
class ChassisToolRun implements AutoCloseable {
	static final String IP = "127.0.0.1";

	private final BmcStandIn bmc;
	private final int port;

	/** What one run printed and returned. */
	static class Output {
		final int exitCode;
		final String text;

		Output(int exitCode, String text) {
			this.exitCode = exitCode;
			this.text = text;
		}

		@Override
		public String toString() {
			return "exit " + exitCode + ":\n" + text;
		}
	}

	ChassisToolRun(File dataFile) throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		bmc = BmcStandIn.start(IP, port, 0, dataFile);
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

	/** Runs `<ip> <user> <password> <words...>`; output of the tool and its exit code come back. */
	synchronized Output oneShot(String... words) throws Exception {
		try (FileWriter w = new FileWriter(new File(SuperBladeTool.softwareName + ".properties"))) {
			w.write("rmcp_port=" + port + "\nno_prompt=on\ntimeout=2\nretry=1\n");
		}
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(IP, "ADMIN", "ADMIN"));
		args.addAll(Arrays.asList(words));
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buf, true, "UTF-8");
		PrintStream oldOut = System.out;
		ArrayList<PrintStream> oldOutputs = new ArrayList<PrintStream>(MOut.G().outputs);
		int exitCode;
		try {
			System.setOut(capture);
			MOut.G().outputs.clear();
			MOut.G().outputs.add(capture);
			exitCode = new SuperBladeTool().execute(args.toArray(new String[0]));
		} finally {
			MOut.G().outputs.clear();
			MOut.G().outputs.addAll(oldOutputs);
			System.setOut(oldOut);
		}
		return new Output(exitCode, buf.toString("UTF-8"));
	}

	@Override
	public void close() {
		bmc.stop();
	}
}
