// Stand-in for the Facebook SDK 3 RequestAsyncTask: succeeds when the request's session is open, fails otherwise, and calls back on the main thread.
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		// Nothing is sent here, while the SDK task sends the request over the network.
		boolean opened = request.session != null && request.session.isOpened();
		return new Response(opened ? null : new FacebookRequestError());
	}

	@Override
	protected void onPostExecute(Response response) {
		if (request.callback != null) {
			request.callback.onCompleted(response);
		}
	}
}
