/*
 * Turns a UTF-8 XML stream of lands into a list of LandRestaurants, each holding the Restaurants
 * found inside that land. parse attaches android.sax listeners to the element path
 * lands/land/restaurant, and a single Xml.parse call then drives them. Start listeners create the
 * current objects, text listeners fill in their fields, and end listeners attach each finished
 * object to its parent. The fields below are the shared cursor state those listeners read and
 * write, so they only make sense while parse is running.
 */
package com.renvotro.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.renvotro.model.LandRestaurants;
import com.renvotro.model.Restaurant;
import com.renvotro.model.Restaurants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RestaurantsListParser extends DefaultHandler {

	/**
	 * Restaurant currently being filled; it is replaced at each restaurant start and is only
	 * meaningful between that start and the matching end callback.
	 */
	private Restaurant restaurant;
	
	private LandRestaurants landRestaurant;
	
	/**
	 * Restaurants of the current land; it is reset at each land start, so restaurants never carry
	 * over from one land into the next.
	 */
	private Restaurants restaurants = new Restaurants();
	
	/**
	 * Accumulated result; as an instance field it is not cleared by parse, so calling parse twice
	 * on one instance appends the second document's lands after the first's.
	 */
	private ArrayList<LandRestaurants> landRestaurants = new ArrayList<LandRestaurants>();
	
	
	public ArrayList<LandRestaurants> parse(InputStream  is){
		
		
		RootElement root = new RootElement("lands");
		
		Element landElement = root.getChild("land");
		Element landId = landElement.getChild("landid");
		Element landName = landElement.getChild("landname");
		
		// Restaurants are matched only as direct children of land, so a restaurant element
		// anywhere else fires no listener.
		Element restaurantElement = landElement.getChild("restaurant");
		Element restId = restaurantElement.getChild("restid");
		Element restName = restaurantElement.getChild("restname");
		Element restIcon = restaurantElement.getChild("resticon");
		
		Element restService = restaurantElement.getChild("service");
		Element restDescription = restaurantElement.getChild("restdesc");
		Element restWaitTime = restaurantElement.getChild("waittime");
		Element restLongitude = restaurantElement.getChild("longitude");
		Element restLatitude = restaurantElement.getChild("latitude");
		
		landElement.setStartElementListener(new StartElementListener() {
			
			public void start(Attributes attributes) {
				landRestaurant = new LandRestaurants();
				restaurants = new Restaurants();
			}
		});
		
		
		// On land end the collected restaurants are attached and the land is appended; with two
		// land elements holding three and one restaurant, the list ends with two entries of sizes
		// three and one.
		landElement.setEndElementListener(new EndElementListener() {
			
			public void end() {
				landRestaurant.setRestaurants(restaurants);
				landRestaurants.add(landRestaurant);				
			}
		});
		
		// Text listeners fire on the closing tag with the element's full text; they rely on the
		// land start listener above having already created landRestaurant.
		landId.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				landRestaurant.setLandId(body);
			}
		});
		
		landName.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				landRestaurant.setLandName(body);
			}
		});
		
		restaurantElement.setStartElementListener(new StartElementListener() {
			
			public void start(Attributes attributes) {
				restaurant = new Restaurant();
			}
		});
		
		restaurantElement.setEndElementListener(new EndElementListener() {
	
			public void end() {
				restaurants.add(restaurant);
			}
		});
		
		restId.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				restaurant.setRestId(body);
			}
		});
		
		restName.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				restaurant.setRestName(body);
			}
		});
		
		restIcon.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				restaurant.setRestIcon(body);
				
			}
		});
		
		restService.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				restaurant.setRestService(body);
			}
		});
		
		restDescription.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				restaurant.setRestDescription(body);
			}
		});
		
		restWaitTime.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				restaurant.setRestWaitTime(body);
			}
		});
		
		restLongitude.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				restaurant.setRestLongitude(body);
			}
		});
		
		restLatitude.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				restaurant.setRestLatitude(body);
			}
		});
		
		ArrayList<LandRestaurants> result;
		try {
			// All listeners run synchronously inside this call; a parse or read error discards
			// everything gathered and returns null rather than a partial list.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			result = landRestaurants;
		} catch (SAXException e) {
			result = null;
		} catch (IOException e1) {
			result = null;
		}
		
		return result;
	}
	
}
