/*
 * Gson sets the private fields by reflection; only id is read back.
 */
package com.renvotro.fb.model;

/**
 * An id and name pair as the Graph API returns it, filled by Gson.
 */
public class FBIdName {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
}
