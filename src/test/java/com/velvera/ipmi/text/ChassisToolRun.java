package com.velvera.ipmi.text;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramSocket;

import com.velvera.ipmi.text.ToolRun.Output;

import stub.bmc.BmcStandIn;

/**
 * Runs the command-line tool in this JVM, as ToolRun does, against a BMC stand-in started with a
 * data file of its own (a CMM's, a MicroCMM's, a blade BMC's) on a free loopback port.
 */
class ChassisToolRun implements AutoCloseable {
	private final BmcStandIn bmc;
	private final int port;

	ChassisToolRun(File dataFile) throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		bmc = BmcStandIn.start(ToolRun.IP, port, 0, dataFile);
	}

	/** Runs `<ip> <user> <password> <words...>`; output of the tool and its exit code come back. */
	Output oneShot(String... words) throws Exception {
		synchronized (ToolRun.class) {
			try (FileWriter w = new FileWriter(new File(SuperBladeTool.softwareName + ".properties"))) {
				w.write("rmcp_port=" + port + "\nno_prompt=on\ntimeout=2\nretry=1\n");
			}
			return ToolRun.capture("", ToolRun.login(words));
		}
	}

	@Override
	public void close() {
		bmc.stop();
	}
}
