/*
 * Stand-in for the task interface of a library that runs Java code in an elevated process
 * (dyorgio.runtime.out.process), which the registry here does not serve: the task to run.
 */
package dyorgio.runtime.out.process;

@FunctionalInterface
public interface RunnableSerializable {
	void run();
}
