/*
 * Reads a UTF-8 XML stream of rides into a single Ride object. parse registers android.sax
 * listeners on rides/ride: the start listener creates a new Ride, and each child element's text
 * listener copies that element's text into one setter. Xml.parse then drives these callbacks in
 * document order, and whatever Ride is in the field when parsing ends is returned.
 */
package com.renvotro.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.renvotro.model.Ride;
import com.renvotro.model.Rides;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RideDetailsParser extends DefaultHandler{


	/**
	 * Current ride; each ride start replaces it, so with several ride elements only the last one
	 * reaches the return value.
	 */
	private Ride ride;

		
	private Rides rides;
	
	public Ride parse(InputStream  is){
		
		
		RootElement root = new RootElement("rides");
		
		Element rideElement = root.getChild("ride");
		Element rideId = rideElement.getChild("rideid");
		Element rideName = rideElement.getChild("ridename");
		Element rideIcon = rideElement.getChild("rideicon");
		
		Element rideWaitTime = rideElement.getChild("ridewaittime");
		Element rideDesc = rideElement.getChild("ridedesc");
		Element rideLongitude = rideElement.getChild("longitude");
		Element rideLatitude = rideElement.getChild("latitude");
		Element rideLength = rideElement.getChild("ridelength");
		Element rideFastPass = rideElement.getChild("fastpass");
		Element rideHeight = rideElement.getChild("height");
		Element rideAge = rideElement.getChild("age");
		
		// Creating the Ride here is what gives the child text listeners below an object to write
		// into.
		rideElement.setStartElementListener(new StartElementListener() {
			
			public void start(Attributes attributes) {
				ride = new Ride();
				
			}
		});
		
		// Nothing is collected at ride end; the finished Ride simply stays in the field.
		rideElement.setEndElementListener(new EndElementListener() {
			
		
			public void end() {
			}
		});
		
		// Each text listener receives the element's text on its closing tag and stores it
		// unconverted, so values such as wait time, height or coordinates stay strings for the
		// caller to interpret.
		rideId.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideId(body);
			}
		});
		
		rideName.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideName(body);
			}
		});
		
		rideIcon.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideIcon(body);
			}
		});
		
		rideWaitTime.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideWaitTime(body);
			}
		});
		
		rideDesc.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideDescription(body);
			}
		});
		
		rideLongitude.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideLongitude(body);
			}
		});
		
		rideLatitude.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideLatitude(body);
			}
		});
		
		rideLength.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideLength(body);
			}
		});
		
		rideFastPass.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideFastPass(body);
			}
		});
		
		rideHeight.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideHeight(body);
			}
		});
		
		rideAge.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				ride.setRideAge(body);
			}
		});
	
		Ride result;
		try {
			// Callbacks run synchronously inside this call; on a SAX or IO error null is returned,
			// and on a fresh instance a document with no ride element also yields null because
			// ride was never set.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			result = ride;
		} catch (SAXException e) {
			result = null;
		} catch (IOException e1) {
			result = null;
		}
		return result;
	}
}
