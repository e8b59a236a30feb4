/*
 * Stand-in for a library that runs Java code in an elevated process (dyorgio.runtime.run.as.root),
 * which the registry here does not serve. The real one asks the user to elevate and runs the task
 * in a new JVM with the given options; the machines here already run as root, so the task runs in
 * this process and no elevation is asked for.
 */
package dyorgio.runtime.run.as.root;

import dyorgio.runtime.out.process.RunnableSerializable;

public class RootExecutor {

	public RootExecutor(String[] jvmOptions) {
	}

	/**
	 * UserCanceledException is the real one's answer to a declined elevation, which can't happen
	 * here.
	 */
	public void run(RunnableSerializable task) throws UserCanceledException {
		task.run();
	}
}
