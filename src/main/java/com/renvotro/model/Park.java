package com.renvotro.model;

import java.io.Serializable;

/**
 * The Park class acts as the model for a park of a studio.
 * 
 */
public class Park implements Serializable {
	/**
	 * All values are kept as the raw element text; times, status and coordinates are not parsed or
	 * checked here.
	 */
	private String parkStartTime;
	private String parkCloseTime;
	/**
	 * Defaults to false; the studio parser sets it from the studio's "0"/"1" flag when the park
	 * starts.
	 */
	private boolean isIndependent = false;
	private String parkName;
	private String parkId;
	String parkIcon;
	private String parkOpenStatus;
	private String parkLatitude;
	private String parkLongitude;
	
	/**
	 * Sets the park id.
	 * @param parkId The park's id.
	 */
	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	/**
	 * Sets the park name.
	 * @param parkName The park's name.
	 */
	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	
	public void setParkIcon( String parkIcon ) {
		this.parkIcon = parkIcon;		
	}

	
	
	/**
	 * Sets the opening time of the park.
	 * @param parkStartTime The park's opening time.
	 */
	public void setParkStartTime(String parkStartTime) {
		this.parkStartTime = parkStartTime;
	}
    /**
     * Sets the closing time of the park.
     * @param parkCloseTime The park's closing time.
     */
	public void setParkCloseTime(String parkCloseTime) {
		this.parkCloseTime = parkCloseTime;
	}
	
	/**
	 * Sets the open status of the park.
	 * @param parkOpenStatus The park's open status.
	 */
	public void setParkOpenStatus(String parkOpenStatus) {
		this.parkOpenStatus = parkOpenStatus;
	}
	
	public void setParkLatitude(final String parkLatitude) {
		this.parkLatitude = parkLatitude;
	}
	
	public void setParkLongitude(final String parkLongitude) {
		this.parkLongitude = parkLongitude;
	}
	
	/**
	 * Every text field starts as null, so a park whose xml lacks an element keeps null for that
	 * value rather than an empty string.
	 */
	public Park() {
		setParkId(null);
		setParkCloseTime(null);
		setParkIcon(null);
		setParkLatitude(null);
		setParkLongitude(null);
		setParkName(null);
		setParkOpenStatus(null);
		setParkStartTime(null);
	}
	
	public boolean isIndependent() {
		return isIndependent;
	}

	public void setIndependent(boolean isIndependent) {
		this.isIndependent = isIndependent;
	}
	
	public String getParkId() {
		return parkId;
	}
	
	public String getParkName() {
		return parkName;
	}
	
	public String getParkIcon() {
		return parkIcon;
	}
	
	public String getParkStartTime() {
		return parkStartTime;
	}
	
	public String getParkCloseTime() {
		return parkCloseTime;
	}
	
	public String getParkOpenStatus() {
		return parkOpenStatus;
	}
	
	public String getParkLatitude() {
		return parkLatitude;
	}

	public String getParkLongitude() {
		return parkLongitude;
	}
}
