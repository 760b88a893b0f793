/*
 * A plain holder for one restaurant's text values. ParksRestaurantListAdapter reads the name, wait
 * time and distance through the getters and hands them to LandsListAdapter.getRowView. That method
 * shows a wait time of "-1" as Closed and a null distance as blank.
 */
package com.renvotro.model;

/**
 * One restaurant read from the xml. Every value, coordinates and wait time included, is stored as
 * text.
 */
public class Restaurant {
	private String restId;
	private String restName;
	private String restIcon;
	private String restService;
	private String restDescription;
	/**
	 * Kept as text, so the row code compares it with "-1" as a string; any code that needs minutes
	 * as a number must parse it first.
	 */
	private String restWaitTime;
	/**
	 * Latitude and longitude are text too, so distance work must parse them into numbers, for
	 * example with Double.parseDouble.
	 */
	private String restLatitude;
	private String restLongitude;
	/**
	 * The parsers never set this, so it stays null until a caller stores a distance in yards.
	 */
	private String distanceFromCurrentLocation;

	public String getRestId() {
		return restId;
	}

	public void setRestId(String restId) {
		this.restId = restId;
	}

	public String getRestName() {
		return restName;
	}

	public void setRestName(String restName) {
		this.restName = restName;
	}

	public String getRestIcon() {
		return restIcon;
	}

	public void setRestIcon(String restIcon) {
		this.restIcon = restIcon;
	}

	public void setRestService(String restService) {
		this.restService = restService;
	}

	public String getRestDescription() {
		return restDescription;
	}

	public void setRestDescription(String restDescription) {
		this.restDescription = restDescription;
	}

	public String getRestWaitTime() {
		return restWaitTime;
	}

	public void setRestWaitTime(String restWaitTime) {
		this.restWaitTime = restWaitTime;
	}

	public String getRestLatitude() {
		return restLatitude;
	}

	public void setRestLatitude(String restLatitude) {
		this.restLatitude = restLatitude;
	}

	public String getRestLongitude() {
		return restLongitude;
	}

	public void setRestLongitude(String restLongitude) {
		this.restLongitude = restLongitude;
	}

	public String getDistanceFromCurrentLocation() {
		return distanceFromCurrentLocation;
	}

	public void setDistanceFromCurrentLocation(
			String distanceFromCurrentLocation) {
		this.distanceFromCurrentLocation = distanceFromCurrentLocation;
	}
}
