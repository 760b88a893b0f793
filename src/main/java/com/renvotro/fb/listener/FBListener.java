/*
 * Four callbacks, giving success and error results for id/name and profile loading.
 */
package com.renvotro.fb.listener;

public interface FBListener {
	public void onFBUserIdNameSuccess();

	public void onFBProfileSuccess();

	public void onFBUserIdNameError();

	public void onFBProfileError();
}
