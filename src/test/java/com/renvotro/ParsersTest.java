/*
 * Feeds hand-written XML through each parser and checks the model objects it builds, including
 * entity decoding and the element names the parsers read. malformedXmlGivesNull shows that every
 * parser returns null, not a partial result, when the XML ends early. The REST template gives each
 * restaurant the same icon, service, description and coordinates, so only id, name and wait
 * differ.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvotro.model.LandRestaurants;
import com.renvotro.model.LandRides;
import com.renvotro.model.Restaurant;
import com.renvotro.model.Ride;
import com.renvotro.model.Studio;
import com.renvotro.parser.IndependentRestaurantParser;
import com.renvotro.parser.ParksListParser;
import com.renvotro.parser.Parser;
import com.renvotro.parser.RestaurantDetailsParser;
import com.renvotro.parser.RestaurantsListParser;
import com.renvotro.parser.RideDetailsParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * rest fills in id, name and wait in that order. The "&amp;" entity checks that descriptions
	 * come back decoded as "Soup & bread".
	 */
	private static final String REST = "<restaurant><restid>%s</restid><restname>%s</restname><resticon>i.png</resticon>"
			+ "<service>Quick</service><restdesc>Soup &amp; bread</restdesc><waittime>%s</waittime>"
			+ "<longitude>-81.47</longitude><latitude>28.47</latitude></restaurant>";

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Wraps the UTF-8 bytes of the text, since the parsers read from an InputStream.
	 */
	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String rest(String id, String name, String wait) {
		return String.format(REST, id, name, wait);
	}

	@Test
	public void parserReadsStudiosWithTheirParksAndTheIndependentFlag() {
		// The element is spelled "indendependent", as the parser reads it. Studio 8 sets it to 0
		// and studio 17 sets it to 1.
		List<Studio> studios = new Parser().parse(xml("<studios><studio><studioid>8</studioid><studioname>Star</studioname>"
				+ "<indendependent>0</indendependent><park><parkid>13</parkid><parkname>Harbor</parkname>"
				+ "<latitude>28.4710</latitude></park><park><parkid>14</parkid></park></studio>"
				+ "<studio><studioid>17</studioid><indendependent>1</indendependent><park><parkid>30</parkid></park>"
				+ "</studio></studios>"));

		assertEquals("Star", studios.get(0).getStudioname());
		assertEquals(2, studios.get(0).getParks().size());
		assertEquals("Harbor", studios.get(0).getParks().get(0).getParkName());
		// Latitude is kept as text, so "28.4710" keeps its trailing zero.
		assertEquals("28.4710", studios.get(0).getParks().get(0).getParkLatitude());
		// Each park reports its studio's flag: park 14 is false under studio 8, and park 30 is
		// true under studio 17.
		assertFalse(studios.get(0).getParks().get(1).isIndependent());
		assertEquals(1, studios.get(1).getParks().size());
		assertEquals("30", studios.get(1).getParks().get(0).getParkId());
		assertTrue(studios.get(1).getParks().get(0).isIndependent());
	}

	@Test
	public void parksListParserKeepsEachLandsRides() {
		// The second land has no landid and ride 1312 has only an id. Both are still kept, so
		// missing child elements do not drop an entry.
		List<LandRides> lands = new ParksListParser().parse(xml("<lands><land><landid>131</landid><landname>Lagoon</landname>"
				+ "<ride><rideid>1311</rideid><ridename>Twister</ridename><ridewaittime>10</ridewaittime>"
				+ "<longitude>-81.4708</longitude><latitude>28.4712</latitude></ride><ride><rideid>1312</rideid></ride>"
				+ "</land><land><landname>Peaks</landname><ride><rideid>1321</rideid></ride></land></lands>"));

		assertEquals(2, lands.size());
		assertEquals("Lagoon", lands.get(0).getLandName());
		assertEquals(2, lands.get(0).getRides().size());
		Ride ride = lands.get(0).getRides().get(0);
		// Latitude and longitude come from their own elements even though longitude appears first
		// in the XML.
		assertEquals("1311 Twister 10 28.4712 -81.4708", ride.getRideId() + " " + ride.getRideName() + " "
				+ ride.getRideWaitTime() + " " + ride.getRideLatitude() + " " + ride.getRideLongitude());
		assertEquals("Peaks", lands.get(1).getLandName());
		assertEquals(1, lands.get(1).getRides().size());
		assertEquals("1321", lands.get(1).getRides().get(0).getRideId());
	}

	@Test
	public void restaurantsListParserKeepsEachLandsRestaurants() {
		List<LandRestaurants> lands = new RestaurantsListParser().parse(xml("<lands><land><landid>131</landid>"
				+ "<landname>Lagoon</landname>" + rest("2311", "Pier", "5") + rest("2312", "Pete", "30")
				+ "</land><land><landname>Peaks</landname>" + rest("2321", "Smoke", "-1") + "</land></lands>"));

		assertEquals(2, lands.size());
		assertEquals("Lagoon", lands.get(0).getLandName());
		assertEquals(2, lands.get(0).getRestaurants().size());
		Restaurant pier = lands.get(0).getRestaurants().get(0);
		// Restaurants keep the same latitude and longitude mapping as rides.
		assertEquals("2311 Pier 5 28.47 -81.47", pier.getRestId() + " " + pier.getRestName() + " "
				+ pier.getRestWaitTime() + " " + pier.getRestLatitude() + " " + pier.getRestLongitude());
		assertEquals(1, lands.get(1).getRestaurants().size());
		// Wait times stay text, so "-1" passes through unchanged.
		assertEquals("-1", lands.get(1).getRestaurants().get(0).getRestWaitTime());
	}

	@Test
	public void independentRestaurantParserReadsEveryRestaurant() {
		// The independent format puts restaurants directly under the root, with no land elements.
		List<Restaurant> rests = new IndependentRestaurantParser().parse(xml("<restaurants>"
				+ rest("3001", "Noodles", "15") + rest("3004", "Gelato", "-1") + "</restaurants>"));

		assertEquals(2, rests.size());
		Restaurant noodles = rests.get(0);
		assertEquals("3001 Noodles 15 Soup & bread 28.47", noodles.getRestId() + " " + noodles.getRestName()
				+ " " + noodles.getRestWaitTime() + " " + noodles.getRestDescription() + " "
				+ noodles.getRestLatitude());
		assertEquals("Gelato", rests.get(1).getRestName());
	}

	@Test
	public void rideDetailsParserReadsAllRideFields() {
		Ride ride = new RideDetailsParser().parse(xml("<rides><ride><rideid>1312</rideid><ridename>Coral Coaster</ridename>"
				+ "<rideicon>http://i/icon.png</rideicon><ridewaittime>45</ridewaittime><ridedesc>Reef &amp; docks</ridedesc>"
				+ "<longitude>-81.4703</longitude><latitude>28.4714</latitude><ridelength>2 min</ridelength>"
				+ "<fastpass>0</fastpass><height>40 in</height><age>5+</age></ride></rides>"));

		// All eleven ride fields are joined into one string, so a mismatch shows every value at
		// once. Fastpass "0" stays text.
		assertEquals("1312|Coral Coaster|http://i/icon.png|45|Reef & docks|28.4714|-81.4703|2 min|0|40 in|5+",
				String.join("|", ride.getRideId(), ride.getRideName(), ride.getRideIcon(), ride.getRideWaitTime(),
						ride.getRideDescription(), ride.getRideLatitude(), ride.getRideLongitude(),
						ride.getRideLength(), ride.getRideFastPass(), ride.getRideHeight(), ride.getRideAge()));
	}

	@Test
	public void restaurantDetailsParserReadsTheRestaurant() {
		// The details parser returns the single restaurant in the document, and the apostrophe in
		// "Pete's" must come through intact.
		Restaurant r = new RestaurantDetailsParser().parse(xml("<restaurants>" + rest("2312", "Pete's", "30")
				+ "</restaurants>"));

		assertEquals("2312|Pete's|i.png|30|Soup & bread|28.47|-81.47", String.join("|", r.getRestId(),
				r.getRestName(), r.getRestIcon(), r.getRestWaitTime(), r.getRestDescription(),
				r.getRestLatitude(), r.getRestLongitude()));
	}

	@Test
	public void malformedXmlGivesNull() {
		// Each broken input stops before its closing tags, and each parser gets its own truncated
		// document.
		String broken = "<lands><land><landid>1</landid><ride><rideid>2";
		assertNull(new Parser().parse(xml("<studios><studio><studioid>8</studioid>")));
		assertNull(new ParksListParser().parse(xml(broken)));
		assertNull(new RestaurantsListParser().parse(xml(broken)));
		assertNull(new IndependentRestaurantParser().parse(xml("<restaurants><restaurant><restid>1</restaurant>")));
		// Here the ride element closes but the root does not, and the result is still null.
		assertNull(new RideDetailsParser().parse(xml("<rides><ride><rideid>1</rideid></ride>")));
		assertNull(new RestaurantDetailsParser().parse(xml("<restaurants><restaurant><restid>1</restid>")));
	}
}
