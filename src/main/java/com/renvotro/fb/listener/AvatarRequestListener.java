package com.renvotro.fb.listener;

import com.renvotro.fb.model.Avatar;

/**
 * This is the simple listener that will do asynchronous Avatar retrieval in
 * Background
 */
public interface AvatarRequestListener {
	/**
	 * onError also receives the Avatar, so the caller can tell which request failed.
	 */
	public void onSuccess(Avatar avatar);

	public void onError(Avatar avatar);
}
