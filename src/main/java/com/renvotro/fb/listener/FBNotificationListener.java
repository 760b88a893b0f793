package com.renvotro.fb.listener;

import com.renvotro.fb.model.FBIdName;

import java.util.ArrayList;

/**
 * FBUtil.sendAppRequest calls onNotificationSent only when a request id comes back, and passes the
 * recipient list unchanged.
 */
public interface FBNotificationListener {
	/**
	 * 1.Call on Sent
	 * 
	 * @param requestId
	 */
	public void onNotificationSent(String requestId,
			ArrayList<FBIdName> fbFriendsIdNamePairs);

	/**
	 * 2.Call on error in Sending Notification
	 */
	public void onNotificationError();
}
