/*
 * Keeps one in-memory store of park data that every screen in the process shares through
 * getInstance. Restaurant and ride lists are cached in three maps keyed by park or land id;
 * callers check with the isXPresentInMap methods and then add or fetch entries. Single lists, such
 * as the studios, stay null until a setter fills them, and AmusementPark uses that null to decide
 * whether to download the studios XML or reuse the earlier result. The free and paid flags are
 * written by AmusementPark from its launch intent and read back later, for example to choose the
 * title.
 */
package com.renvotro;

import com.renvotro.db.Favorites;
import com.renvotro.model.LandRestaurants;
import com.renvotro.model.LandRides;
import com.renvotro.model.Park;
import com.renvotro.model.Restaurant;
import com.renvotro.model.Ride;
import com.renvotro.model.Studio;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;

public class DataController {

	/**
	 * Each map goes from an id to the list loaded for it; the getAll getters hand out these same
	 * map objects, so a caller's changes show up in the store.
	 */
	private HashMap<String, ArrayList<Restaurant>> allIndRests;
	private HashMap<String, ArrayList<LandRestaurants>> allRests;
	private HashMap<String, ArrayList<LandRides>> allRides;

	private ArrayList<LandRestaurants> landRestaurants;
	private ArrayList<Restaurant> indRestaurants;
	private ArrayList<LandRides> landRides;
	private ArrayList<Studio> studios;
	private ArrayList<Park> parks;
	ArrayList<Restaurant> restaurants;

	ArrayList<Ride>rides;
	
	
	private GeoPoint userCurrentLocation;
	
	private Favorites favorites;
	
	/**
	 * Set from intent extras in AmusementPark.onCreate; when true, that screen shows a fixed title
	 * instead of the appname extra.
	 */
	private boolean is5DollarApp;
	
	private boolean is4DollarApp;
	
	private boolean isFreeApp;
	
	public Favorites getFavorites() {
		return favorites;
	}

	public void setFavorites(Favorites favorites) {
		this.favorites = favorites;
	}

	public boolean isIs5DollarApp() {
		return is5DollarApp;
	}

	public void setIs5DollarApp(boolean is5DollarApp) {
		this.is5DollarApp = is5DollarApp;
	}

	public boolean isIs4DollarApp() {
		return is4DollarApp;
	}

	public void setIs4DollarApp(boolean is4DollarApp) {
		this.is4DollarApp = is4DollarApp;
	}

	public boolean isFreeApp() {
		return isFreeApp;
	}

	public void setFreeApp(boolean isFreeApp) {
		this.isFreeApp = isFreeApp;
	}
	/**
	 * The maps start empty so put and get never meet a null map, while the lists start null to
	 * mean not loaded yet.
	 */
	public DataController() {
		allIndRests = new HashMap<String, ArrayList<Restaurant>>();
		allRests = new HashMap<String, ArrayList<LandRestaurants>>();
		allRides = new HashMap<String, ArrayList<LandRides>>();
		landRestaurants = null;
		indRestaurants = null;
		landRides = null;
		studios = null;
		parks = null;
	}

	public void addIndRestToMap(String parkId,
			ArrayList<Restaurant> indRests) {
		allIndRests.put(parkId, indRests);
	}

	/**
	 * Returns null when nothing was stored under the id, so the id passed here must be the same
	 * string given to addIndRestToMap.
	 */
	public ArrayList<Restaurant> getIndRestsForLand(String landId) {
		return allIndRests.get(landId);
	}

	public HashMap<String, ArrayList<Restaurant>> getAllIndRests() {
		return allIndRests;
	}

	/**
	 * Every pass of the loop asks containsKey with the same key, so the result equals one
	 * containsKey call; on an empty map the loop never runs and false is returned. A key stored
	 * with a null list still counts as present.
	 */
	public boolean isIndRestPresentInMap(String parkId) {
		boolean isPresent = false;
		for (int i = 0; i < allIndRests.size(); i++) {
			if (allIndRests.containsKey(parkId)) {
				isPresent = true;
				break;
			}
		}
		return isPresent;
	}

	/**
	 * Replaces the whole map, so later add and get calls work on the map passed in.
	 */
	public void setAllIndRests(
			HashMap<String, ArrayList<Restaurant>> allIndRests) {
		this.allIndRests = allIndRests;
	}

	public void addRestToMap(String parkId,
			ArrayList<LandRestaurants> rests) {
		allRests.put(parkId, rests);
	}

	public ArrayList<LandRestaurants> getLandRestsForLand(String landId) {
		return allRests.get(landId);
	}

	public HashMap<String, ArrayList<LandRestaurants>> getAllRests() {
		return allRests;
	}

	public boolean isRestPresentInMap(String parkId) {
		boolean isPresent = false;
		for (int i = 0; i < allRests.size(); i++) {
			if (allRests.containsKey(parkId)) {
				isPresent = true;
				break;
			}
		}
		return isPresent;
	}

	public void setAllRests(
			HashMap<String, ArrayList<LandRestaurants>> allRests) {
		this.allRests = allRests;
	}

	public HashMap<String, ArrayList<LandRides>> getAllRides() {
		return allRides;
	}

	public ArrayList<LandRides> getLandRidesForLand(String landId) {
		return allRides.get(landId);
	}

	public void setAllRides(HashMap<String, ArrayList<LandRides>> allRides) {
		this.allRides = allRides;
	}

	public boolean isRidePresentInMap(String landId) {
		boolean isPresent = false;
		for (int i = 0; i < allRides.size(); i++) {
			if (allRides.containsKey(landId)) {
				isPresent = true;
				break;
			}
		}
		return isPresent;
	}

	public void addRideToMap(String landId, ArrayList<LandRides> rides) {
		allRides.put(landId, rides);
	}

	public GeoPoint getUserCurrentLocation() {
		return userCurrentLocation;
	}

	public void setUserCurrentLocation(GeoPoint userCurrentLocation) {
		this.userCurrentLocation = userCurrentLocation;
	}
	public ArrayList<LandRestaurants> getLandRestaurants() {
		return landRestaurants;
	}
	public void setLandRestaurants(ArrayList<LandRestaurants> landRestaurants) {
		this.landRestaurants = landRestaurants;
	}
	public ArrayList<Restaurant> getIndRestaurants() {
		return indRestaurants;
	}
	public void setIndRestaurants(ArrayList<Restaurant> indRestaurants) {
		this.indRestaurants = indRestaurants;
	}
	public ArrayList<LandRides> getLandRides() {
		return landRides;
	}
	public void setLandRides(ArrayList<LandRides> landRides) {
		this.landRides = landRides;
	}
	public void setRides(ArrayList<Ride> rides){
		this.rides =rides;
	}
	/**
	 * Stays null until setStudios runs; AmusementPark downloads only while this is null and then
	 * stores the parsed list, so later visits in the same process skip the network.
	 */
	public ArrayList<Studio> getStudios() {
		return studios;
	}

	public void updateRideInfo(String rideId, Ride r) {

	}

	public void setStudios(ArrayList<Studio> studios) {
		this.studios = studios;
	}
	public ArrayList<Restaurant> getRestaurants() {
		return restaurants;
	}

	public void setRestaurants(ArrayList<Restaurant> restaurants) {
		this.restaurants = restaurants;
	}
	public ArrayList<Park> getParks() {
		return parks;
	}

	public void setParks(ArrayList<Park> parks) {
		this.parks = parks;
	}
	/**
	 * The holder class is initialized by the JVM on the first call here, so the single instance is
	 * built lazily and only once.
	 */
	public static DataController getInstance() {
        return DataControllerHolder.instance;
    }

    private  static class DataControllerHolder {
        public static DataController instance = new DataController ();
    }
    public ArrayList<Park> getRides() {
		return parks;
	}
}
