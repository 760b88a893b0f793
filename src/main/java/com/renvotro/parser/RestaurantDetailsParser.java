/*
 * Reads a restaurants XML stream and returns only the last restaurant in it, filled from its child
 * tags through Android's SAX element listeners. Each restaurant start tag replaces the restaurant
 * field, so earlier entries are dropped, and the end tag listener does nothing, so no list is
 * built. A stream with no restaurant tag returns null from a fresh parser, or the restaurant left
 * from an earlier parse call on the same parser.
 */
package com.renvotro.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.renvotro.model.Restaurant;
import com.renvotro.model.Restaurants;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the xml details of a restaurant. It uses the
 * SAX xml parsing system.
 * 
 */
public class RestaurantDetailsParser extends DefaultHandler {
	private Restaurant restaurant;
	private Restaurants restaurants;
	/**
	 * Parses the given stream.
	 * @return the last restaurant in the stream, or null if parsing failed.
	 */
	public Restaurant parse(InputStream is) {
		RootElement root = new RootElement("restaurants");
		Element restaurantElement = root.getChild("restaurant");
		Element idElement = restaurantElement.getChild("restid");
		Element nameElement = restaurantElement.getChild("restname");
		Element iconElement = restaurantElement.getChild("resticon");
		// No service tag is matched here, so its text is skipped and the service is never set by
		// this parser.
		Element waitTimeElement = restaurantElement.getChild("waittime");
		Element descElement = restaurantElement.getChild("restdesc");
		Element longitudeElement = restaurantElement.getChild("longitude");
		Element latitudeElement = restaurantElement.getChild("latitude");
		restaurantElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				// Replacing the field here is what discards any restaurant read earlier in the
				// same stream.
				restaurant = new Restaurant();
			}
		});
		restaurantElement.setEndElementListener(new EndElementListener() {
			public void end() {
			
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
		waitTimeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestWaitTime(body);
			}
		});
		descElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				restaurant.setRestDescription(body);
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
		// The stream is read as UTF-8; a SAX or I/O failure returns null even if a restaurant was
		// already filled.
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			return restaurant;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}		
	}
}
