// Stand-in for the Facebook SDK 3 HttpMethod: the one method the app uses.
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK enum also has GET and DELETE.
	 */
	POST
}
