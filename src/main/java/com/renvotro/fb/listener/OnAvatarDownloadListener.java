package com.renvotro.fb.listener;

import com.renvotro.fb.model.Avatar;

/**
 * This callback will be called when Avatar is downloaded or error occurs
 */
public interface OnAvatarDownloadListener {
	/**
	 * This callback will be called when download of Avatar is successful
	 * 
	 * @param avatar
	 */
	public void onAvatarDownloadComplete(Avatar avatar);

	/**
	 * This callback will be called when download of Avatar failed
	 * 
	 * @param avatar
	 *            - contains URL and bitmap file
	 */
	public void onAvatarDownloadFailed(Avatar avatar);
}
