/*
 * Builds Graph API request URLs by appending a path and query to the single root-URL constant; the
 * access token or user id is joined in as given, without encoding.
 */
package com.renvotro.fb.enums;

public enum FBWebServices {

	FACEBOOK_ROOT_URL("https://graph.facebook.com/");

	private String url;

	FBWebServices(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public static String getFacebookUserIdUrl(String accessToken) {
		return FACEBOOK_ROOT_URL.getUrl() + "me/profile?access_token="
				+ accessToken;
	}

	public static String getFacebookUserInfoUrl(String accessToken) {
		return FACEBOOK_ROOT_URL.getUrl() + "me?access_token=" + accessToken;
	}

	/**
	 * Needs no token and asks for the large profile picture.
	 */
	public static String getUserThumbnailUrl(String fbUserID) {
		return FACEBOOK_ROOT_URL.getUrl() + fbUserID + "/picture?type=large";
	}

	public static String getFriendsListUrl(String oauthToken) {
		return FACEBOOK_ROOT_URL.getUrl() + "me/friends?access_token="
				+ oauthToken;
	}
}
