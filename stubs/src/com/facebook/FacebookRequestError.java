// Stand-in for the Facebook SDK 3 FacebookRequestError: marks a failed request.
package com.facebook;

/**
 * Empty here, while the SDK class carries the error code and message.
 */
public class FacebookRequestError {
}
