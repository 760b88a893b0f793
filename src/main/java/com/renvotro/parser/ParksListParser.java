/*
 * Builds a list of lands, each holding its rides, from a lands XML stream using Android's SAX
 * element listeners. Fields hold the open land, the open ride and the current ride list. A land
 * start tag replaces the land and the ride list, each ride start tag creates a Ride, the ride end
 * tag appends it to the current list, and the land end tag attaches that list to the land and adds
 * the land to the result.
 */
package com.renvotro.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.renvotro.model.LandRides;
import com.renvotro.model.Ride;
import com.renvotro.model.Rides;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an xml list of lands and their rides. It uses the
 * SAX xml parsing system.
 * 
 */
public class ParksListParser extends DefaultHandler {
	private LandRides land;
	private Ride ride;
	/**
	 * Replaced at every land start tag, so each land gets its own list instead of sharing one with
	 * earlier lands.
	 */
	private Rides rides = new Rides();
	/**
	 * Never cleared between parse calls, so reusing one parser accumulates lands from every stream
	 * it reads.
	 */
	private ArrayList<LandRides> lands = new ArrayList<LandRides>();
	/**
	 * Parses the given stream.
	 * @return the parsed lands, or null if parsing failed.
	 */
	public ArrayList<LandRides> parse(InputStream is) {
		RootElement root = new RootElement("lands");
		Element landElement = root.getChild("land");
		Element landIdElement = landElement.getChild("landid");
		Element landNameElement = landElement.getChild("landname");
		// Rides are matched only as direct children of a land; a ride tag under the root or nested
		// deeper is ignored.
		Element rideElement = landElement.getChild("ride");
		Element rideIdElement = rideElement.getChild("rideid");
		Element rideNameElement = rideElement.getChild("ridename");
		Element rideWaitTimeElement = rideElement.getChild("ridewaittime");
		Element longitudeElement = rideElement.getChild("longitude");
		Element latitudeElement = rideElement.getChild("latitude");
		// The hourly tags are matched by these exact names; text in other hourly tags is not seen
		// by any listener.
		Element waitTime1amElement = rideElement.getChild("ridewaittime1am");
		Element waitTime2amElement = rideElement.getChild("ridewaittime2am");
		Element waitTime3amElement = rideElement.getChild("ridewaittime3am");
		landElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				land = new LandRides();
				rides = new Rides();
			}
		});
		// Ride end tags close before their land's end tag, so rides already holds every ride of
		// this land here.
		landElement.setEndElementListener(new EndElementListener() {
			public void end() {
				land.setRides(rides);
				lands.add(land);
			}
		});
		landIdElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				land.setLandId(body);
			}
		});
		landNameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				land.setLandName(body);
			}
		});
		rideElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				ride = new Ride();
			}
		});
		rideElement.setEndElementListener(new EndElementListener() {
			public void end() {
				rides.add(ride);
			}
		});
		rideIdElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				ride.setRideId(body);
			}
		});
		rideNameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				ride.setRideName(body);
			}
		});

		rideWaitTimeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				ride.setRideWaitTime(body);
			}
		});
		longitudeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				ride.setRideLongitude(body);
			}
		});

		latitudeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				ride.setRideLatitude(body);
			}
		});

		// The hourly wait times are read but not stored.
		waitTime1amElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});

		waitTime2amElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});

		waitTime3amElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});

		try {
			// The stream is read as UTF-8; a SAX or I/O failure returns null rather than the lands
			// collected before it.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			return lands;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
	}
}
