// Stand-in for the Facebook SDK 3 LoggingBehavior: the one behaviour the app names.
package com.facebook;

public enum LoggingBehavior {
	/**
	 * The SDK enum has several more behaviours.
	 */
	INCLUDE_ACCESS_TOKENS
}
