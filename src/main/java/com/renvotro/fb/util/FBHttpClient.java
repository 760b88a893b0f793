/*
 * Builds and sends a GET with the Apache HTTP client. It folds the optional params into the query
 * string and adds the optional headers. The caller reads the response body, for example with
 * StreamUtil.
 */
package com.renvotro.fb.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Plain HTTP GET for the Graph API calls of FBUtil.
 */
public class FBHttpClient {

	/**
	 * Sends a GET to url with the given headers and query params, either of which may be null,
	 * and returns the response whatever its status.
	 */
	public static HttpResponse get(String url, Map<String, String> headers,
			Map<String, String> params) throws IOException {
		if (params != null) {
			// Example: url "a?x=1" with params {b: "c d"} becomes "a?x=1&b=c+d", since
			// URLEncodedUtils form-encodes a space as a plus sign.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> param : params.entrySet()) {
				pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
			// The Graph URLs already carry the access token as a query
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, "UTF-8");
		}
		HttpGet request = new HttpGet(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.addHeader(header.getKey(), header.getValue());
			}
		}
		// A new client is made for each call, so no connections or cookies carry over between
		// calls; the response entity is left unread for the caller.
		return new DefaultHttpClient().execute(request);
	}
}
