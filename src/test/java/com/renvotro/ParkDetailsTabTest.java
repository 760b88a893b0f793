/*
 * Follows a tap in the park list into ParkDetailsTab and checks its title and the tabs it builds.
 * Each tab is written as "tag class park_id", taken from the content Intent of its spec. A paid
 * build adds tickets, map and favourites tabs after food and rides. A tap on the independent park
 * skips the tab screen and opens IndependentRestaurantsList.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParkDetailsTabTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Starts a new park list from the launcher Intent on every call and taps the row with the
	 * adapter's own item id. Returns whatever Intent that tap started.
	 */
	private static Intent tapRow(int position) throws Exception {
		AmusementPark activity = AmusementParkTest.start(AmusementParkTest.fromLauncher());
		ListView list = activity.findViewById(R.id.park_list);
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static List<String> tabs(ParkDetailsTab details) {
		TabHost host = details.getTabHost();
		List<String> tabs = new ArrayList<String>();
		// Walks the tabs by index until the current tag reads null, which the loop takes as past
		// the last tab. Setting the tab is the loop's step, so each tag is read once.
		for (int i = 0; host.getCurrentTabTag() != null; host.setCurrentTab(++i)) {
			Intent content = shadowOf(shadowOf(host).getSpecByTag(host.getCurrentTabTag())).getContentAsIntent();
			// The package prefix is stripped so entries read like "tag_rides ParksList 13".
			tabs.add(host.getCurrentTabTag() + " " + content.getComponent().getClassName().replace("com.renvotro.", "")
					+ " " + content.getStringExtra("park_id"));
		}
		return tabs;
	}

	@Test
	public void tappingAParkShowsItsNameAndFoodThenRidesTabs() throws Exception {
		Intent next = tapRow(1);
		ParkDetailsTab details = Robolectric.buildActivity(ParkDetailsTab.class, next).setup().get();

		TextView title = details.findViewById(R.id.title_bar).findViewById(R.id.title);
		assertEquals("Harbor of Wonders", title.getText().toString());
		// Row 1 is park 13, and its food tab comes before its rides tab.
		assertEquals(Arrays.asList("tag_food RestaurantsList 13", "tag_rides ParksList 13"), tabs(details));
	}

	@Test
	public void paidBuildAddsTicketsMapAndFavouritesTabs() {
		// The paid flag lives on the DataController singleton, and the reset in setUp runs before
		// every test.
		DataController.getInstance().setIs4DollarApp(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkDetailsTab.class)
				.putExtra("park_id", "13").putExtra("park_name", "Harbor of Wonders");
		ParkDetailsTab details = Robolectric.buildActivity(ParkDetailsTab.class, intent).setup().get();

		// The tickets tab carries no park_id, so its entry ends in "null".
		assertEquals(Arrays.asList("tag_food RestaurantsList 13", "tag_rides ParksList 13",
				"tag_tickets GenericWebViewActivity null", "tag_maps ParkMapActivity 13", "tag_favs FavoritesList 13"),
				tabs(details));
	}

	@Test
	public void tappingTheIndependentParkOpensItsRestaurants() throws Exception {
		Intent next = tapRow(4);

		assertEquals(IndependentRestaurantsList.class.getName(), next.getComponent().getClassName());
		assertEquals("30", next.getStringExtra("park_id"));
		assertEquals("Lakeside Promenade", next.getStringExtra("park_name"));
	}
}
