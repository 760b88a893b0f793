// Stand-in for the Facebook SDK 3 Graph Request: holds its session and callback; nothing is sent.
package com.facebook;

import android.os.Bundle;

public class Request {

	final Session session;
	final Callback callback;

	/**
	 * The graph path, parameters and HTTP method are ignored here, while the SDK request keeps
	 * them.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.callback = callback;
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
