/*
 * Exercises the restaurants list: rows are grouped under land headers and show the wait, plus a
 * distance in yards when both the user position and the restaurant's coordinates are known.
 * Tapping a row opens the details screen, or in the free build a wait submission that depends on
 * distance and on the restaurant being open. The last test stops and restarts ParkFeedServer to
 * check that a failed download is reported and that the next screen loads afresh.
 */
package com.renvotro;

import static com.renvotro.AppHarness.alert;
import static com.renvotro.AppHarness.start;
import static com.renvotro.AppHarness.tap;
import static com.renvotro.ParksListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.Intent;

import com.renvotro.model.User;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import parkfeed.ParkFeedServer;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsListTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void listsRestaurantsByLandWithYardsAndOpensRestaurantDetails() throws Exception {
		User.getInstance().setmLocation(AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON));
		RestaurantsList list = start(RestaurantsList.class, ParksListTest.tab(ParkDetailsTab.TAG_FOOD));

		// For each land the rows read header, restaurant, restaurant, and a closed restaurant
		// shows Closed instead of minutes. Index 2 is the second restaurant of the first land,
		// which the tap below confirms is id 2312.
		assertEquals(Arrays.asList("# Lagoon Landing", "Pier Grill 5 min 181 yards",
				"Pete's Sandbar & Cafe 30 min 171 yards", "# Thunder Peaks",
				"Summit Smokehouse 65 min 34 yards", "Cavern Cantina Closed 74 yards"), rows(list));
		Intent details = tap(list, 2);
		assertEquals(RestaurantDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("2312", details.getStringExtra("park_id"));
	}

	@Test
	public void aRestaurantWithoutCoordinatesIsListedWithoutYards() throws Exception {
		AppHarness.feedWith("lat=\"28.4708\"", "lat=\"\"");
		User.getInstance().setmLocation(AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON));
		List<String> rows = rows(start(RestaurantsList.class, "13"));
		// Index 1 is the first restaurant of the first land. It keeps its wait but has no yards
		// figure, while index 2 still shows 171 yards.
		assertEquals("Pier Grill 5 min", rows.get(1));
		assertEquals("Pete's Sandbar & Cafe 30 min 171 yards", rows.get(2));
	}

	@Test
	public void freeBuildSubmitsOnlyWithin550YardsAndIgnoresClosedRestaurants() throws Exception {
		// In the free build a tap submits a wait instead of opening details. Each tap therefore
		// returns either a SubmitWaitTimeActivity intent or null.
		DataController.getInstance().setFreeApp(true);
		User.getInstance().setmLocation(AppHarness.location(ParksListTest.EDGE_LAT, ParksListTest.EDGE_LON));
		RestaurantsList list = start(RestaurantsList.class, "13");

		Intent submit = tap(list, 4);
		assertEquals(SubmitWaitTimeActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals("2321", submit.getStringExtra("park_id"));
		assertEquals("Summit Smokehouse", submit.getStringExtra("park_name"));
		assertFalse(submit.getBooleanExtra("is_ride", true));
		// The latest dialog is captured first, so the test can show that tapping the closed row
		// raises no new dialog as well as starting no activity.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(tap(list, 5));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(tap(list, 2));
		assertEquals(ParksListTest.NOT_NEAR, alert());
	}

	@Test
	public void aFailedDownloadShowsTheErrorAndIsNotCached() throws Exception {
		ParkFeedServer.stop();
		assertEquals(0, rows(start(RestaurantsList.class, "13")).size());
		assertEquals("Error while fetching park information", alert());
		ParkFeedServer.start();
		// Six rows is two land headers plus four restaurants. After the restart the list therefore
		// loads in full and does not reuse the failed result.
		assertEquals(6, rows(start(RestaurantsList.class, "13")).size());
	}
}
