/*
 * Tests the rides list of a park. Rows are grouped under land headers, distances are in yards from
 * User's stored location, and a tap opens ride details. It also covers the free build's rule that
 * a wait may only be submitted near the ride, and how downloads are cached. The static helpers tab
 * and rows are shared with the other screen tests.
 */
package com.renvotro;

import static com.renvotro.AppHarness.alert;
import static com.renvotro.AppHarness.start;
import static com.renvotro.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvotro.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import parkfeed.ParkFeedServer;

@RunWith(RobolectricTestRunner.class)
public class ParksListTest {

	/**
	 * Alert text for a free-build tap refused for distance, compared with what AppHarness.alert
	 * returns.
	 */
	static final String NOT_NEAR = "You can only submit time if you are near the park";
	/** Yards from here to rides 1311..1323: 625, 570, 515, 546, 496; restaurants 2311..2322: 654, 576, 504, 471. */
	static final double EDGE_LAT = 28.4718, EDGE_LON = -81.4650;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** The content Intent of a tab of park 13's ParkDetailsTab. */
	static Intent tab(String tag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkDetailsTab.class)
				.putExtra("park_id", "13").putExtra("park_name", "Harbor of Wonders");
		TabHost host = Robolectric.buildActivity(ParkDetailsTab.class, intent).setup().get().getTabHost();
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The rows as the user reads them: "# land" for headers, else "name wait distance". */
	static List<String> rows(Activity activity) {
		// Every list screen read this way uses the lands_list id, which lets FavoritesList and
		// IndependentRestaurantsList share this helper.
		ListView list = (ListView) activity.findViewById(R.id.lands_list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// A null adapter gives an empty list instead of failing, which the failed-download checks
		// rely on.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.list_header_title);
			// Empty distance text, as when no location is stored, leaves a trailing space that
			// trim removes.
			rows.add(header != null ? "# " + header.getText() : (text(row, R.id.parkName) + " "
					+ text(row, R.id.parkTime) + " " + text(row, R.id.parkDistance)).trim());
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRidesByLandWithYardsAndOpensRideDetails() throws Exception {
		User.getInstance().setmLocation(AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON));
		ParksList list = start(ParksList.class, tab("tag_rides"));

		assertEquals(Arrays.asList("# Lagoon Landing", "Tidal Twister 10 min 129 yards",
				"Coral Coaster 45 min 80 yards", "# Thunder Peaks", "Summit Plunge 75 min 53 yards",
				"Echo Mine Train Closed 27 yards", "Glacier Glide 20 min 95 yards"), rows(list));
		// Position 2 counts the "# Lagoon Landing" header, so it is Coral Coaster, ride 1312.
		Intent details = tap(list, 2);
		assertEquals(RideDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1312", details.getStringExtra("park_id"));
	}

	@Test
	public void freeBuildSubmitsOnlyWithin550YardsAndIgnoresClosedRides() throws Exception {
		DataController.getInstance().setFreeApp(true);
		// With no stored location the tap on Summit Plunge is refused. No Intent starts and the
		// not-near alert appears.
		assertNull(tap(start(ParksList.class, "13"), 4));
		assertEquals(NOT_NEAR, alert());

		AppHarness.reset();
		DataController.getInstance().setFreeApp(true);
		// From EDGE_LAT and EDGE_LON, Summit Plunge (ride 1321, row 4) is 515 yards away, inside
		// 550. Submitting therefore opens SubmitWaitTimeActivity with is_ride set.
		User.getInstance().setmLocation(AppHarness.location(EDGE_LAT, EDGE_LON));
		ParksList list = start(ParksList.class, "13");
		Intent submit = tap(list, 4);
		assertEquals(SubmitWaitTimeActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals("1321", submit.getStringExtra("park_id"));
		assertEquals("Summit Plunge", submit.getStringExtra("park_name"));
		assertTrue(submit.getBooleanExtra("is_ride", false));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Row 5 is Echo Mine Train at 546 yards, within range but closed, so the tap does nothing
		// and no new alert appears.
		assertNull(tap(list, 5));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// Row 2, Coral Coaster at 570 yards, is over 550 and is refused.
		assertNull(tap(list, 2));
		assertEquals(NOT_NEAR, alert());
	}

	@Test
	public void downloadsAParkOnceAndCachesNoFailedOrEmptyDownload() throws Exception {
		// Park "999" gets the fetch error and is not stored, so a later visit would try the
		// download again.
		start(ParksList.class, "999");
		assertEquals("Error while fetching park information", alert());
		assertFalse(DataController.getInstance().isRidePresentInMap("999"));

		ParkFeedServer.stop();
		// With the feed down the list has no rows and shows an error. With the feed up, 7 rows
		// load. Stopping the feed again still gives 7, so a successful download is kept and not
		// fetched again.
		assertEquals(0, rows(start(ParksList.class, "13")).size());
		assertEquals("Error while fetching park information", alert());
		ParkFeedServer.start();
		assertEquals(7, rows(start(ParksList.class, "13")).size());
		ParkFeedServer.stop();
		assertEquals(7, rows(start(ParksList.class, "13")).size());
	}
}
