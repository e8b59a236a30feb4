package com.velvera.ipmi.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains a process stream on its own thread and prints each line, after the given prefix, to the
 * given output.
 */
public class StreamGobbler extends Thread {
	private InputStream is;
	private String type;
	private MOut out;

	public StreamGobbler(InputStream is, String type, MOut out) {
		this.is = is;
		this.type = type;
		this.out = out;
	}

	@Override
	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				out.println(type + line);
			}
		} catch (IOException e) {
			out.println(e.getMessage());
		}
	}
}
