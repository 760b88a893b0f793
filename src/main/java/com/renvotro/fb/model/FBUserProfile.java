/*
 * Gson sets both fields by reflection from the profile JSON.
 */
package com.renvotro.fb.model;

/**
 * The user's profile from the Graph API "me" answer, filled by Gson.
 */
public class FBUserProfile {
	private String id;
	private String name;
}
