package com.renvotro.model;

import java.io.Serializable;

/**
 * The Studio object represents a studio. It is the 'parent' category of its parks.
 * 
 */
public class Studio implements Serializable {
	private Parks parks;
	private String studioId;
	private String studioname;
	/**
	 * Kept as text. Parser copies the raw element here, and each park reads it as "0" or "1".
	 */
	private String independent;

	/**
	 * Sets the list of the studio's parks.
	 * 
	 * @param parks
	 *            Parks - list of Park objects.
	 */
	public void setParks(Parks parks) {
		this.parks = parks;
	}

	/**
	 * Gets the parks of the studio.
	 * 
	 * @return A list of Park objects, representing the studio's parks.
	 */
	public Parks getParks() {
		// Returns the list given to setParks, or null until one is set.
		return parks;
	}

	/**
	 * Sets the id of the studio.
	 * 
	 * @param studioId
	 *            the studio id.
	 */
	public void setStudioId(String studioId) {
		this.studioId = studioId;
	}

	/**
	 * Gets the id of the studio.
	 * 
	 * @return The studio id.
	 */
	public String getStudioId() {
		return studioId;
	}

	/**
	 * Gets the independent flag of the studio.
	 * 
	 * @return the independent flag.
	 */
	public String getIndependent() {
		return independent;
	}

	/**
	 * Sets the independent flag of the studio.
	 * 
	 * @param independent
	 *            the independent flag.
	 */
	public void setIndependent(String independent) {
		this.independent = independent;
	}

	/**
	 * Gets the studioname of the studio.
	 * 
	 * @return The studioname.
	 */
	public String getStudioname() {
		return studioname;
	}

	/**
	 * Sets the studioname of the studio.
	 * 
	 * @param studioname
	 *            The studioname of the studio.
	 */
	public void setStudioname(String studioname) {
		this.studioname = studioname;
	}
	
	/**
	 * All fields start null; getIndependent returns null until the flag element has been read.
	 */
	public Studio(){
      setParks(null);
      setStudioId(null);
      setStudioname(null);
      setIndependent(null);
	}
}
