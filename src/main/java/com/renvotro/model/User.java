/*
 * Holds the user's current location as one shared instance, reached through getInstance, which the
 * nested holder class creates the first time it is used. Latitude and longitude start at 0.0 and
 * the GeoPoint at null until set. Each setter stores only its own field and derives nothing from
 * the others, so callers must keep the Location, coordinates and GeoPoint consistent.
 */
package com.renvotro.model;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class User {
	
	private Location mLocation;
	private double userCurrentLatitude = 0.0;
	private double userCurrentLongitude = 0.0;
	private GeoPoint userCurrentgeoPoint = null;
	
	// Holds the single instance, created on first access.
	private static class UserHolder {
		public static User instance = new User();
	}
	
	public static User getInstance() {
		return UserHolder.instance;
	}
	
	/**
	 * Being private, this constructor leaves getInstance as the only way to obtain a User.
	 */
	private User(){}

	public Location getmLocation() {
		return mLocation;
	}

	public void setmLocation(Location mLocation) {
		this.mLocation = mLocation;
	}
	
	public double getUserCurrentLatitude() {
		return userCurrentLatitude;
	}

	public void setUserCurrentLatitude(double userCurrentLatitude) {
		this.userCurrentLatitude = userCurrentLatitude;
	}

	public double getUserCurrentLongitude() {
		return userCurrentLongitude;
	}

	public void setUserCurrentLongitude(double userCurrentLongitude) {
		this.userCurrentLongitude = userCurrentLongitude;
	}

	public GeoPoint getUserCurrentgeoPoint() {
		return userCurrentgeoPoint;
	}

	public void setUserCurrentgeoPoint(GeoPoint userCurrentgeoPoint) {
		this.userCurrentgeoPoint = userCurrentgeoPoint;
	}
	
}
