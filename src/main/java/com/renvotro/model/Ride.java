package com.renvotro.model;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * One ride read from a land's xml. Every value, coordinates and wait time included, is stored as
 * text.
 */
public class Ride {
	private String rideId;
	private String rideIcon;
	/**
	 * ParksListParser never fills this list, so callers must expect null here.
	 */
	private ArrayList<String> waittimes;
	private String rideName;
	private String rideWaitTime;
	private String rideDescription;
	private String rideLength;
	private String rideFastPass;
	private String rideHeight;
	private String rideAge;
	private String rideLongitude;
	private String rideLatitude;
	/**
	 * Neither constructor nor ParksListParser sets this, so it stays null until a caller stores a
	 * distance.
	 */
	private String distanceFromCurrentLocation;
	/**
	 * Kept apart from rideLatitude and rideLongitude; nothing here keeps the two in step.
	 */
	private GeoPoint rideLocation;

	/**
	 * Gets the park ride id
	 * 
	 * @return The ride's id.
	 */
	public String getRideId() {
		return rideId;
	}

	/**
	 * Sets the park ride id
	 * 
	 * @param rideId
	 *            The ride's id.
	 */
	public void setRideId(String rideId) {
		this.rideId = rideId;
	}

	/**
	 * Gets The ride name
	 * 
	 * @return The ride name
	 */
	public String getRideName() {
		return rideName;
	}

	/**
	 * Sets the park ride name.
	 * 
	 * @param rideName
	 *            The ride's name.
	 */
	public void setRideName(String rideName) {
		this.rideName = rideName;
	}

	/**
	 * Gets the Ride wait time.
	 * 
	 * @return the RideWaittime.
	 */
	public String getRideWaitTime() {
		return rideWaitTime;
	}

	/**
	 * Sets the ride's wait time.
	 * 
	 * @param rideWaitTime
	 *            The ride's wait time.
	 */
	public void setRideWaitTime(String rideWaitTime) {
		this.rideWaitTime = rideWaitTime;
	}

	/**
	 * Gets the ride's Longitude
	 * 
	 * @return the Ride's Longitude
	 */
	public String getRideLongitude() {
		return rideLongitude;
	}

	/**
	 * Sets the ride's longitude
	 * 
	 * @param rideLongitude
	 *            the ride's Longitude to be set
	 */
	public void setRideLongitude(String rideLongitude) {
		this.rideLongitude = rideLongitude;
	}

	/**
	 * Gets the ride's latitude
	 * 
	 * @return the ride's Latitude
	 */
	public String getRideLatitude() {
		return rideLatitude;
	}

	/**
	 * Sets the ride's Latitude
	 * 
	 * @param rideLatitude
	 *            the ride's Latitude to be Set
	 */
	public void setRideLatitude(String rideLatitude) {
		this.rideLatitude = rideLatitude;
	}

	/**
	 * Gets the list of the Ride's wait times.
	 * 
	 * @return the ride's wait times
	 */
	public ArrayList<String> getWaittimes() {
		// Hands back the stored list itself, so a caller's changes to it show in this ride.
		return waittimes;
	}

	/**
	 * Sets the Ride's waitTimes.
	 * 
	 * @param waittimes
	 *            The list of the Ride's wait times.
	 */
	public void setWaittimes(ArrayList<String> waittimes) {
		this.waittimes = waittimes;
	}

	
	public String getRideDescription() {
		return rideDescription;
	}

	
	public void setRideDescription(String rideDescription) {
		this.rideDescription = rideDescription;
	}

	public String getRideLength() {
		return rideLength;
	}

	public void setRideLength(String rideLength) {
		this.rideLength = rideLength;
	}

	public String getRideFastPass() {
		return rideFastPass;
	}

	public void setRideFastPass(String rideFastPass) {
		this.rideFastPass = rideFastPass;
	}

	public String getRideHeight() {
		return rideHeight;
	}

	public void setRideHeight(String rideHeight) {
		this.rideHeight = rideHeight;
	}

	public String getRideAge() {
		return rideAge;
	}

	public void setRideAge(String rideAge) {
		this.rideAge = rideAge;
	}

	public String getRideIcon() {
		return rideIcon;
	}

	public void setRideIcon(String rideIcon) {
		this.rideIcon = rideIcon;
	}

	public String getDistanceFromCurrentLocation() {
		return distanceFromCurrentLocation;
	}

	public void setDistanceFromCurrentLocation(
			String distanceFromCurrentLocation) {
		this.distanceFromCurrentLocation = distanceFromCurrentLocation;
	}

	public GeoPoint getRideLocation() {
		return rideLocation;
	}

	public void setRideLocation(GeoPoint rideLocation) {
		this.rideLocation = rideLocation;
	}
	
	
	/**
	 * Sets each text field and the wait-time list to null; distance and rideLocation are left at
	 * their default null.
	 */
	public Ride(){
		
		setRideId(null);
		setRideName(null);
		setRideWaitTime(null);
		setRideLatitude(null);
		setRideLongitude(null);
		setWaittimes(null);
		setRideIcon(null);
		setRideAge(null);
		setRideDescription(null);
		setRideLength(null);
		setRideFastPass(null);
		setRideHeight(null);
	}

}
