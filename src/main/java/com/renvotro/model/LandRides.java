/*
 * A plain holder filled through its setters. It pairs a land's id and name with a Rides value and
 * does no checking.
 */
package com.renvotro.model;

/**
 * A land of a park together with its rides.
 * 
 */
public class LandRides {
	private String landId;
	private String landName;
	private Rides rides;

	public void setLandId(String landId) {
		this.landId = landId;
	}

	public String getLandName() {
		return landName;
	}

	public void setLandName(String landName) {
		this.landName = landName;
	}

	public Rides getRides() {
		return rides;
	}

	public void setRides(Rides rides) {
		this.rides = rides;
	}
}
