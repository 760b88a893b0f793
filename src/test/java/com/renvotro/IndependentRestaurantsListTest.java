/*
 * Tests the restaurant list for a park of an independent studio, reached by tapping row 4 of the
 * park list opened from the launcher Intent. With the user placed near the parks, each row reads
 * name, wait and distance in yards, or "Closed" in place of a wait. Tapping a row opens
 * RestaurantDetails.
 */
package com.renvotro;

import static com.renvotro.AppHarness.start;
import static com.renvotro.AppHarness.tap;
import static com.renvotro.ParksListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renvotro.model.User;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import parkfeed.ParkFeedServer;

@RunWith(RobolectricTestRunner.class)
public class IndependentRestaurantsListTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void listsTheParksRestaurantsWithYardsAndOpensRestaurantDetails() throws Exception {
		User.getInstance().setmLocation(AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON));
		AmusementPark parks = AmusementParkTest.start(AmusementParkTest.fromLauncher());
		((ListView) parks.findViewById(R.id.park_list)).performItemClick(null, 4, 4);
		IndependentRestaurantsList list = start(IndependentRestaurantsList.class, shadowOf(parks).getNextStartedActivity());

		assertEquals(Arrays.asList("Lantern Noodles 15 min 275 yards", "Boathouse Bistro 40 min 280 yards",
				"Sunset Steaks 70 min 233 yards", "Gelato Dock Closed 300 yards"), rows(list));
		Intent details = tap(list, 1);
		assertEquals(RestaurantDetails.class.getName(), details.getComponent().getClassName());
		// Row 1 is Boathouse Bistro, whose restaurant id travels under the park_id key.
		assertEquals("3002", details.getStringExtra("park_id"));
	}

	@Test
	public void aFailedDownloadIsRetriedForTheSameParkOnReturn() throws Exception {
		// With the feed stopped the first download fails. The list must fetch park "30" again when
		// the screen returns.
		ParkFeedServer.stop();
		ActivityController<IndependentRestaurantsList> screen = AppHarness.open(IndependentRestaurantsList.class, "30");
		AppHarness.drain();
		ParkFeedServer.start();
		AppHarness.leaveAndReturn(screen);
		AppHarness.drain();
		assertEquals(4, rows(screen.get()).size());
	}
}
