/*
 * Receives session state changes forwarded by FBUtil's shared login callback.
 */
package com.renvotro.fb.listener;

import com.facebook.Session;
import com.facebook.SessionState;

public interface FBCallBackListener {

	public abstract void onSessionStateChange(Session session, SessionState state, Exception exception);
}
