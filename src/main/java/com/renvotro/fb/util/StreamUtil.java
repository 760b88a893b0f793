/*
 * Turns an HTTP response body into a String, the step between FBHttpClient.get and JSON parsing.
 */
package com.renvotro.fb.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class StreamUtil {

	/**
	 * Reads the whole response body as UTF-8 text.
	 */
	public static String getJSONStringFromResponse(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
