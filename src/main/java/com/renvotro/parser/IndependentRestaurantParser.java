/*
 * Turns a restaurants XML stream into a list of Restaurant objects using Android's listener-based
 * SAX API. Each restaurant start tag puts a fresh Restaurant in a shared field, the text listeners
 * of its child tags fill that object, and its end tag appends it to the list. The listeners run
 * only inside Xml.parse, so all of them must be registered before that call.
 */
package com.renvotro.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.renvotro.model.Restaurant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an xml list of restaurants into Restaurant objects. It uses the
 * SAX xml parsing system.
 * 
 */
public class IndependentRestaurantParser extends DefaultHandler {
	private Restaurant restaurant;
	/**
	 * Created once per parser and never cleared, so a second parse call on the same parser adds to
	 * this same list and returns it.
	 */
	private ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();
	/**
	 * Parses the given stream.
	 * @return the parsed restaurants, or null if parsing failed.
	 */
	public ArrayList<Restaurant> parse(InputStream is) {
		// Only restaurant tags directly under a restaurants root are matched; the same tags
		// anywhere else in the tree fire no listener.
		RootElement root = new RootElement("restaurants");
		Element restaurantElement = root.getChild("restaurant");
		Element idElement = restaurantElement.getChild("restid");
		Element nameElement = restaurantElement.getChild("restname");
		Element iconElement = restaurantElement.getChild("resticon");
		Element serviceElement = restaurantElement.getChild("service");
		Element descElement = restaurantElement.getChild("restdesc");
		Element waitTimeElement = restaurantElement.getChild("waittime");
		Element longitudeElement = restaurantElement.getChild("longitude");
		Element latitudeElement = restaurantElement.getChild("latitude");
		restaurantElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				restaurant = new Restaurant();
			}
		});
		// Child text listeners have all fired by the time this end tag arrives, so the restaurant
		// added here is complete.
		restaurantElement.setEndElementListener(new EndElementListener() {
			public void end() {
				restaurants.add(restaurant);
			}
		});
		idElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestId(body);
			}
		});
		nameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestName(body);
			}
		});
		iconElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestIcon(body);
			}
		});
		
		serviceElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestService(body);
			}
		});

		descElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestDescription(body);
			}
		});

		waitTimeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestWaitTime(body);
			}
		});

		longitudeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestLongitude(body);
			}
		});

		latitudeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestLatitude(body);
			}
		});

		try {
			// The stream is decoded as UTF-8, and the handler comes from the root so the listeners
			// above receive the events.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			return restaurants;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}
