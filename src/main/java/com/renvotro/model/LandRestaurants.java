/*
 * A plain holder filled through its setters. It pairs a land's id and name with a Restaurants
 * value and does no checking.
 */
package com.renvotro.model;

/**
 * A land of a park together with its restaurants.
 * 
 */
public class LandRestaurants {
	private String landId;
	private String landName;
	/**
	 * Null until setRestaurants is called.
	 */
	private Restaurants restaurants;

	public void setLandId(String landId) {
		this.landId = landId;
	}

	public String getLandName() {
		return landName;
	}

	public void setLandName(String landName) {
		this.landName = landName;
	}

	public Restaurants getRestaurants() {
		return restaurants;
	}

	public void setRestaurants(Restaurants restaurants) {
		this.restaurants = restaurants;
	}
}
