/*
 * Holds one favorites row in memory, the row id and the ride id text, with plain getters and
 * setters and no checks.
 */
package com.renvotro.db;

/**
 * One row of the favorites table: its id and the stored text (a ride id).
 */
public class Favorites {
	private long id;
	private String rideId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRideId() {
		return rideId;
	}

	public void setRideId(String rideId) {
		this.rideId = rideId;
	}
}
