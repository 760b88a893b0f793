/*
 * Reads a studios XML stream into a list of Studio objects, each with its own Parks list, using
 * Android's SAX element listeners. A studio start tag makes a new Studio and park list, each park
 * start tag makes a Park and copies the studio's independent flag into it, and the end tags attach
 * the park list to its studio and the studio to the result. The flag is read at park start, so a
 * studio's independent tag must come before its first park tag; if it is absent or later,
 * getIndependent returns null and the call on it throws a NullPointerException that parse does not
 * catch.
 */
package com.renvotro.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.renvotro.model.Park;
import com.renvotro.model.Parks;
import com.renvotro.model.Studio;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an xml list of studios and their parks. It uses the
 * SAX xml parsing system.
 * 
 */
public class Parser extends DefaultHandler {
	/**
	 * The studio and park whose tags are open; parks is that studio's park list.
	 */
	private Studio studio;
	private Park park;
	private Parks parks = new Parks();
	/**
	 * Never cleared between parse calls, so reusing one parser returns studios from every stream
	 * it has read.
	 */
	private ArrayList<Studio> studios = new ArrayList<Studio>();
	/**
	 * Parses the given stream.
	 * @return the parsed studios, or null if parsing failed.
	 */
	public ArrayList<Studio> parse(InputStream is) {
		RootElement root = new RootElement("studios");
		Element studioElement = root.getChild("studio");
		Element studioIdElement = studioElement.getChild("studioid");
		Element studioNameElement = studioElement.getChild("studioname");
		// Matched under this tag name exactly as spelled; a tag spelled any other way leaves the
		// studio's flag null.
		Element independentElement = studioElement.getChild("indendependent");
		Element parkElement = studioElement.getChild("park");
		Element parkIdElement = parkElement.getChild("parkid");
		Element parkNameElement = parkElement.getChild("parkname");
		Element parkIconElement = parkElement.getChild("parkicon");
		Element parkStartElement = parkElement.getChild("parkstart");
		Element parkCloseElement = parkElement.getChild("parkclose");
		Element parkOpenElement = parkElement.getChild("parkopen");
		Element latitudeElement = parkElement.getChild("latitude");
		Element longitudeElement = parkElement.getChild("longitude");
		studioElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				studio = new Studio();
				// A fresh list per studio keeps parks from one studio out of the next.
				parks = new Parks();
			}
		});
		// Park end tags close before their studio's end tag, so parks holds all of this studio's
		// parks here.
		studioElement.setEndElementListener(new EndElementListener() {
			public void end() {
				studio.setParks(parks);
				studios.add(studio);
			}
		});
		studioIdElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				studio.setStudioId(body);
			}
		});
		studioNameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				studio.setStudioname(body);
			}
		});
		independentElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				studio.setIndependent(body);
			}
		});
		
		parkElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				park = new Park();
				// A park takes over its studio's independent flag ("0" or "1").
				if(studio.getIndependent().equalsIgnoreCase(String.valueOf(0))){
					park.setIndependent(false);
				} else if (studio.getIndependent().equalsIgnoreCase(String.valueOf(1))){
					park.setIndependent(true);
				}
			}
		});
		parkElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// The park's child text listeners have all fired by now, so the park added here is
				// complete.
				parks.add(park);
			}
		});
		parkIdElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				park.setParkId(body);
			}
		});
		parkNameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				park.setParkName(body);
			}
		});

		parkIconElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				park.setParkIcon(body);
			}
		});
		parkStartElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				park.setParkStartTime(body);
			}
		});

		parkCloseElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				park.setParkCloseTime(body);
			}
		});

		parkOpenElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				park.setParkOpenStatus(body);
			}
		});

		latitudeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				park.setParkLatitude(body);
			}
		});

		longitudeElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				park.setParkLongitude(body);
			}
		});

		try {
			// On a SAX or I/O failure parse returns null rather than the studios read so far.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			return studios;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
	}
}
