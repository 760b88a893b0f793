/*
 * Drives the restaurant details screen under Robolectric and checks its text, wait band, closed
 * state, wait submission and sharing. The screen is started either from a tapped row of the
 * restaurants list or straight from a restaurant id. Every test starts after AppHarness.reset, and
 * the user location is set before a screen starts, because the submit check reads it.
 */
package com.renvotro;

import static com.renvotro.AppHarness.alert;
import static com.renvotro.AppHarness.start;
import static com.renvotro.AppHarness.tap;
import static com.renvotro.RideDetailsTest.resId;
import static com.renvotro.RideDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renvotro.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void tappedRestaurantShowsItsDetails() throws Exception {
		// In park 13's list, row 0 is a land header and row 1 is another restaurant. Row 2 is id
		// 2312, which the list test shows at 30 minutes, so the details below belong to it.
		Intent next = tap(start(RestaurantsList.class, "13"), 2);
		RestaurantDetails details = start(RestaurantDetails.class, next);

		// The angle brackets in the description must reach the screen as literal text and not be
		// dropped.
		assertEquals("Pete's Sandbar & Cafe", text(details, R.id.rideName));
		assertEquals("Seafood <fresh daily>.", text(details, R.id.rideDescritption));
		assertEquals("30", text(details, R.id.rideWaitTime));
		assertEquals(R.drawable.yellow1, resId(details.findViewById(R.id.rideWaitTime).getBackground()));
		// While the restaurant is open, the submit button stays visible. The closed text,
		// fast-pass and favourites views are hidden with GONE.
		assertEquals(View.VISIBLE, details.findViewById(R.id.submitWaitTime).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.closedtext).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.rideFastPass).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.favsLayout).getVisibility());
	}

	@Test
	public void waitBandsAndClosed() throws Exception {
		// Id 2321 is the 65-minute restaurant in the list test and gets red, and 2312 at 30
		// minutes gets yellow1 above. Only the green band of 2411 is checked.
		assertEquals(R.drawable.green, resId(start(RestaurantDetails.class, "2411").findViewById(R.id.rideWaitTime).getBackground()));
		assertEquals(R.drawable.red, resId(start(RestaurantDetails.class, "2321").findViewById(R.id.rideWaitTime).getBackground()));
		// When a restaurant is closed, its wait and submit views become INVISIBLE rather than
		// GONE, so they keep their place while the closed text shows.
		RestaurantDetails closed = start(RestaurantDetails.class, "2322");
		assertEquals("Cavern Cantina", text(closed, R.id.rideName));
		assertEquals(View.VISIBLE, closed.findViewById(R.id.closedtext).getVisibility());
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.rideWaitTime).getVisibility());
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.submitWaitTime).getVisibility());
	}

	@Test
	public void submitNeedsTheUserWithin550YardsOfTheRestaurant() throws Exception {
		// The near point passes the 550-yard check. The far point, about 0.13 degrees of latitude
		// and 0.27 of longitude away (roughly 30 km), fails it.
		User.getInstance().setmLocation(AppHarness.location(28.4706, -81.4702));
		RestaurantDetails near = start(RestaurantDetails.class, "2312");
		near.findViewById(R.id.submitWaitTime).performClick();
		Intent submit = shadowOf(near).getNextStartedActivity();
		assertEquals(SubmitWaitTimeActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals("2312", submit.getStringExtra("park_id"));
		assertEquals("Pete's Sandbar & Cafe", submit.getStringExtra("park_name"));
		// is_ride defaults to true in the lookup, so the check passes only when the extra is
		// explicitly false.
		assertFalse(submit.getBooleanExtra("is_ride", true));

		User.getInstance().setmLocation(AppHarness.location(28.60, -81.20));
		RestaurantDetails far = start(RestaurantDetails.class, "2312");
		far.findViewById(R.id.submitWaitTime).performClick();
		assertNull(shadowOf(far).getNextStartedActivity());
		assertEquals("You can only submit time if you are near the park", alert());
	}

	@Test
	public void facebookButtonSharesTheRestaurant() throws Exception {
		RestaurantDetails details = start(RestaurantDetails.class, "2311");
		details.findViewById(R.id.facebook).performClick();
		// The first toast appears as soon as the button is clicked. The success toast is read only
		// after AppHarness.drain, so the order of these two checks matters.
		assertTrue(ShadowToast.showedToast("Facebook sharing...."));
		AppHarness.drain();
		assertEquals("share success!!!", ShadowToast.getTextOfLatestToast());
	}
}
