/*
 * Builds MOut instances that start with exactly one output: a freshly opened log file or the
 * in-memory buffer.
 */
package com.velvera.ipmi.text;

public class MOutFactory {
	public static MOut createMOutInstanceWtihALogFile(String filename) {
		MOut instance = new MOut();
		instance.initLogFile(filename);
		return instance;
	}
	
	public static MOut createMOutInstanceWtihBufferOutput() {
		MOut instance = new MOut();
		instance.enableBufferOutput();
		return instance;
	}
}
