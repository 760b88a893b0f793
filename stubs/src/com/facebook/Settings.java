// Stand-in for the Facebook SDK 3 Settings: logging behaviours are accepted and ignored.
package com.facebook;

public class Settings {

	/**
	 * Ignored here, while the SDK adds the behaviour to its logging set.
	 */
	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
