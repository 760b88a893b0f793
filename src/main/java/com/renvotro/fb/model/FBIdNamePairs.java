/*
 * Wraps a Graph API list answer; data stays null when the JSON has no data field.
 */
package com.renvotro.fb.model;

import java.util.ArrayList;

/**
 * The "data" list of a Graph API answer, filled by Gson.
 */
public class FBIdNamePairs {
	private ArrayList<FBIdName> data;

	public ArrayList<FBIdName> getData() {
		return data;
	}
}
