/*
 * Stand-in for a library that runs Java code in an elevated process (dyorgio.runtime.run.as.root),
 * which the registry here does not serve: thrown when the user declines the elevation.
 */
package dyorgio.runtime.run.as.root;

public class UserCanceledException extends Exception {
	public UserCanceledException(String message) {
		super(message);
	}
}
