package com.velvera.ipmi.text;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.text.ToolRun.Output;

import stub.bmc.BmcStandIn;

/**
 * Runs the command-line tool in this JVM, as ToolRun does, against a BMC stand-in started with a
 * data file of its own (a CMM's, a MicroCMM's, a blade BMC's, an X12-class board's) on free
 * loopback ports, its Redfish side too when asked.
 */
public class StandInToolRun implements AutoCloseable {
	private final BmcStandIn bmc;
	private final int port;
	private final int httpsPort;

	public StandInToolRun(File dataFile, boolean https) throws Exception {
		try (DatagramSocket udp = new DatagramSocket(0); ServerSocket tcp = new ServerSocket(0)) {
			port = udp.getLocalPort();
			httpsPort = https ? tcp.getLocalPort() : 0;
		}
		bmc = BmcStandIn.start(ToolRun.IP, port, httpsPort, dataFile);
	}

	/** A copy of stubs/bmc/bmc.json with an X12-class GUID, so the Redfish-only commands run. */
	public static File x12Data() throws IOException {
		return x12Data(data -> {});
	}

	/** The same with a further change. */
	public static File x12Data(Consumer<ObjectNode> change) throws IOException {
		return ToolRun.dataWith("bmc.json", data -> {
			data.put("guid", "46323031-4d53-0000-0000-3cecef0a0b0c");
			data.put("redfish", ToolRun.data("redfish.json").getAbsolutePath());
			change.accept(data);
		});
	}

	/** Runs `<ip> ADMIN ADMIN <words...>`; output of the tool and its exit code come back. */
	public Output oneShot(String... words) throws Exception {
		return run(ToolRun.login(words));
	}

	/** Runs the tool with these arguments, its properties file pointing at this stand-in, as a fresh start would. */
	public Output run(String... args) throws Exception {
		synchronized (ToolRun.class) {
			GlobalDefine.HTTPSPort = -1;
			try (FileWriter w = new FileWriter(new File(SuperBladeTool.softwareName + ".properties"))) {
				w.write("rmcp_port=" + port + (httpsPort > 0 ? "\nhttps_port=" + httpsPort : "")
						+ "\nno_prompt=on\ntimeout=2\nretry=1\n");
			}
			return ToolRun.capture("", args);
		}
	}

	@Override
	public void close() {
		bmc.stop();
		new File(SuperBladeTool.softwareName + ".properties").delete();
		GlobalDefine.RMCPPort = -1;
		GlobalDefine.HTTPSPort = -1;
	}
}
