package com.renvotro;

import static com.renvotro.RideDetailsTest.latestAlert;
import static com.renvotro.RideDetailsTest.resId;
import static com.renvotro.RideDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renvotro.model.Restaurant;
import com.renvotro.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	static RestaurantDetails open(String restaurantId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantDetails.class).putExtra("park_id", restaurantId);
		RestaurantDetails activity = Robolectric.buildActivity(RestaurantDetails.class, intent).setup().get();
		AppHarness.drain();
		return activity;
	}

	@Test
	public void tappedRestaurantShowsItsDetails() throws Exception {
		Intent list = new Intent(RuntimeEnvironment.getApplication(), RestaurantsList.class).putExtra("park_id", "13");
		RestaurantsList restaurants = Robolectric.buildActivity(RestaurantsList.class, list).setup().get();
		AppHarness.drain();
		ListView rows = (ListView) restaurants.findViewById(R.id.lands_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof Restaurant && ((Restaurant) item).getRestId().equals("2312")) {
				rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
			}
		}
		Intent next = shadowOf(restaurants).getNextStartedActivity();
		RestaurantDetails details = Robolectric.buildActivity(RestaurantDetails.class, next).setup().get();
		AppHarness.drain();

		assertEquals("Pete's Sandbar & Cafe", text(details, R.id.rideName));
		assertEquals("Seafood <fresh daily>.", text(details, R.id.rideDescritption));
		assertEquals("30", text(details, R.id.rideWaitTime));
		assertEquals(R.drawable.yellow1, resId(details.findViewById(R.id.rideWaitTime).getBackground()));
		assertEquals(View.VISIBLE, details.findViewById(R.id.submitWaitTime).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.closedtext).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.rideFastPass).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.favsLayout).getVisibility());
	}

	@Test
	public void waitBandsAndClosed() throws Exception {
		assertEquals(R.drawable.green, resId(open("2411").findViewById(R.id.rideWaitTime).getBackground()));
		assertEquals(R.drawable.red, resId(open("2321").findViewById(R.id.rideWaitTime).getBackground()));
		RestaurantDetails closed = open("2322");
		assertEquals("Cavern Cantina", text(closed, R.id.rideName));
		assertEquals(View.VISIBLE, closed.findViewById(R.id.closedtext).getVisibility());
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.rideWaitTime).getVisibility());
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.submitWaitTime).getVisibility());
	}

	@Test
	public void submitNeedsTheUserWithin550YardsOfTheRestaurant() throws Exception {
		User.getInstance().setmLocation(AppHarness.location(28.4706, -81.4702));
		RestaurantDetails near = open("2312");
		near.findViewById(R.id.submitWaitTime).performClick();
		Intent submit = shadowOf(near).getNextStartedActivity();
		assertEquals(SubmitWaitTimeActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals("2312", submit.getStringExtra("park_id"));
		assertEquals("Pete's Sandbar & Cafe", submit.getStringExtra("park_name"));
		assertFalse(submit.getBooleanExtra("is_ride", true));

		User.getInstance().setmLocation(AppHarness.location(28.60, -81.20));
		RestaurantDetails far = open("2312");
		far.findViewById(R.id.submitWaitTime).performClick();
		assertNull(shadowOf(far).getNextStartedActivity());
		assertEquals("You can only submit time if you are near the park", latestAlert());
	}

	@Test
	public void facebookButtonSharesTheRestaurant() throws Exception {
		RestaurantDetails details = open("2311");
		details.findViewById(R.id.facebook).performClick();
		assertTrue(ShadowToast.showedToast("Facebook sharing...."));
		AppHarness.drain();
		assertEquals("share success!!!", ShadowToast.getTextOfLatestToast());
	}
}
