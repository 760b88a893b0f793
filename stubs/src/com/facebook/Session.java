// Stand-in for the Facebook SDK 3 Session: a local sign-in with no network; nothing is cached and opening always succeeds.
package com.facebook;

import android.app.Activity;
import android.content.Context;

public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		// Always null here, while the SDK opens a session from a cached token when one exists.
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForPublish(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public void openForPublish(OpenRequest openRequest) {
		// Opens at once and calls back synchronously here, while the SDK first runs its login
		// flow.
		state = SessionState.OPENED;
		if (openRequest.callback != null) {
			openRequest.callback.call(this, state, null);
		}
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(String[] permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
