/*
 * A Robolectric shadow that answers Android's Xml.parse(InputStream, Encoding, ContentHandler) by
 * running the JDK's SAX parser and sending every event to the given handler.
 */
package com.renvotro;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Host shim: Android's Xml.parse runs the native Expat parser, which Robolectric does not carry, so
 * the stream goes to the JDK's SAX parser instead (set for every test in robolectric.properties).
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
			throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			// Namespace awareness makes SAX fill in localName for every element. Without it the
			// JDK parser can pass an empty localName to handlers that read it.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			InputSource source = new InputSource(in);
			// Java charset names use hyphens where the enum uses underscores, so UTF_8 becomes
			// UTF-8 and ISO_8859_1 becomes ISO-8859-1.
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
