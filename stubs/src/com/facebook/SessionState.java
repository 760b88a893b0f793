// Stand-in for the Facebook SDK 3 SessionState: the states the app and the Session stand-in use.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK enum also has OPENING, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
