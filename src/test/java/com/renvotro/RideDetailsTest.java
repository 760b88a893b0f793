/*
 * Covers the ride details screen: the fields shown for a ride, the wait-band and fast-pass images,
 * the closed state, the 550-yard submit check, favourites that persist across screen instances, a
 * leave and return while loading, and sharing. The static resId and text helpers are also imported
 * by the restaurant and submit tests. setUp opens the favourites data source after
 * AppHarness.reset so each screen finds it open. One test calls reset again to start a screen
 * without that open.
 */
package com.renvotro;

import static com.renvotro.AppHarness.alert;
import static com.renvotro.AppHarness.start;
import static com.renvotro.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotro.db.Favorites;
import com.renvotro.db.FavoritesDataSource;
import com.renvotro.model.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RideDetailsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		FavoritesDataSource.getInstance(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * Returns the resource id the drawable was created from, read from its Robolectric shadow.
	 * This lets assertions compare it with R.drawable constants instead of bitmaps.
	 */
	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Reads the text of the view with the given id. That view must be a TextView, or the cast
	 * throws.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tappedRideShowsItsDetails() throws Exception {
		// Row 2 of park 13's ride list is reached by tapping, the way a user would reach it, and
		// the intent it fires opens the screen checked below.
		Intent next = tap(start(ParksList.class, "13"), 2);
		RideDetails details = start(RideDetails.class, next);

		assertEquals("Coral Coaster", text(details, R.id.rideName));
		assertEquals("5+", text(details, R.id.rideAge));
		assertEquals("A family coaster over the reef & the docks.", text(details, R.id.rideDescritption));
		assertEquals("2 min", text(details, R.id.rideLength));
		assertEquals(R.drawable.cross, resId(((ImageView) details.findViewById(R.id.rideFastPassImage)).getDrawable()));
		TextView wait = (TextView) details.findViewById(R.id.rideWaitTime);
		assertEquals("45", wait.getText().toString());
		assertEquals(View.VISIBLE, wait.getVisibility());
		assertEquals(R.drawable.yellow1, resId(wait.getBackground()));
		assertEquals(View.GONE, details.findViewById(R.id.closedtext).getVisibility());
		ImageView icon = (ImageView) details.findViewById(R.id.rideImage);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// A non-null drawable shows that the ride image was loaded and set on the view.
		assertTrue(icon.getDrawable() != null);
	}

	@Test
	public void aReturnDuringTheLoadLeavesNoSpinnerOnScreen() throws Exception {
		ActivityController<RideDetails> screen = AppHarness.open(RideDetails.class, "1311");
		// The leave and return happen before drain, so queued loading work finishes only
		// afterwards. The name must still be filled in, and no dialog shown so far may remain
		// showing.
		AppHarness.leaveAndReturn(screen);
		AppHarness.drain();
		assertEquals("Tidal Twister", text(screen.get(), R.id.rideName));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void waitBandsAndFastPassFollowTheRideAndMinusOneShowsClosed() throws Exception {
		// These are parallel arrays: ride i must show bands[i] behind its wait and passes[i] as
		// its fast-pass image. The ride id is passed as the assertion message, so a failure names
		// the ride.
		String[] rides = { "1323", "1421", "1412", "1423" };
		int[] bands = { R.drawable.green, R.drawable.yellow1, R.drawable.red, R.drawable.red };
		int[] passes = { R.drawable.tick, R.drawable.tick, R.drawable.tick, R.drawable.cross };
		for (int i = 0; i < rides.length; i++) {
			RideDetails details = start(RideDetails.class, rides[i]);
			assertEquals(rides[i], bands[i], resId(details.findViewById(R.id.rideWaitTime).getBackground()));
			assertEquals(rides[i], passes[i], resId(((ImageView) details.findViewById(R.id.rideFastPassImage)).getDrawable()));
		}
		// A closed ride shows the closed text and makes its wait and submit views INVISIBLE, which
		// keeps their space in the layout.
		RideDetails closed = start(RideDetails.class, "1322");
		assertEquals("Echo Mine Train", text(closed, R.id.rideName));
		assertEquals(View.VISIBLE, closed.findViewById(R.id.closedtext).getVisibility());
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.rideWaitTime).getVisibility());
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.submitWaitTime).getVisibility());
	}

	@Test
	public void submitNeedsTheUserWithin550YardsOfTheRide() throws Exception {
		// Relative to 28.4712, -81.4708, an offset of 0.0044 degrees of latitude is about 489 m,
		// or 535 yards, which is inside 550. An offset of 0.0047 is about 523 m, or 572 yards,
		// which is outside. The two starts therefore sit on either side of the limit.
		User.getInstance().setmLocation(AppHarness.location(28.4712 + 0.0044, -81.4708));
		RideDetails near = start(RideDetails.class, "1311");
		near.findViewById(R.id.submitWaitTime).performClick();
		Intent submit = shadowOf(near).getNextStartedActivity();
		assertEquals(SubmitWaitTimeActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals("1311", submit.getStringExtra("park_id"));
		assertEquals("Tidal Twister", submit.getStringExtra("park_name"));
		// is_ride defaults to false in the lookup, so this passes only if the screen sends true.
		assertTrue(submit.getBooleanExtra("is_ride", false));

		User.getInstance().setmLocation(AppHarness.location(28.4712 + 0.0047, -81.4708));
		RideDetails far = start(RideDetails.class, "1311");
		far.findViewById(R.id.submitWaitTime).performClick();
		assertNull(shadowOf(far).getNextStartedActivity());
		assertEquals("You can only submit time if you are near the park", alert());

		// A user with no known location is refused with the same alert, and no activity is
		// started.
		User.getInstance().setmLocation(null);
		RideDetails unknown = start(RideDetails.class, "1311");
		unknown.findViewById(R.id.submitWaitTime).performClick();
		assertNull(shadowOf(unknown).getNextStartedActivity());
		assertEquals("You can only submit time if you are near the park", alert());
	}

	@Test
	public void starTogglesTheRideInFavoritesAcrossScreens() throws Exception {
		FavoritesDataSource favorites = FavoritesDataSource.getInstance(RuntimeEnvironment.getApplication());
		RideDetails first = start(RideDetails.class, "1311");
		ImageView star = (ImageView) first.findViewById(R.id.favImageView);
		assertEquals(android.R.drawable.btn_star_big_off, resId(star.getDrawable()));
		star.performClick();
		assertEquals(android.R.drawable.btn_star_big_on, resId(star.getDrawable()));
		// Only 1311 is stored, and a screen for ride 1312 still shows the star off, so favourites
		// are kept per ride id.
		assertEquals(List.of("1311"), ids(favorites.getAllFavorites()));
		assertEquals(android.R.drawable.btn_star_big_off, resId(((ImageView) start(RideDetails.class, "1312").findViewById(R.id.favImageView)).getDrawable()));

		// A second screen built from the first screen's intent, as when the same ride is opened
		// again, must read the stored favourite and show the star on.
		ActivityController<RideDetails> second = Robolectric.buildActivity(RideDetails.class, first.getIntent()).setup();
		AppHarness.drain();
		ImageView secondStar = (ImageView) second.get().findViewById(R.id.favImageView);
		assertEquals(android.R.drawable.btn_star_big_on, resId(secondStar.getDrawable()));
		// Clicking the surrounding rideFavorite view also toggles, not only the star image.
		// Removing the favourite leaves the store empty.
		second.get().findViewById(R.id.rideFavorite).performClick();
		assertEquals(android.R.drawable.btn_star_big_off, resId(secondStar.getDrawable()));
		assertTrue(favorites.getAllFavorites().isEmpty());
		// After pause and resume the star stays off, so the resumed screen agrees with the store.
		second.pause().resume();
		assertEquals(android.R.drawable.btn_star_big_off, resId(secondStar.getDrawable()));
	}

	@Test
	public void opensTheFavouritesDatabaseItselfWhenStartedFirst() throws Exception {
		// reset runs again after the open in setUp, so this screen is the first to use the
		// favourites store after reset. The star must still read off.
		AppHarness.reset();
		ImageView star = (ImageView) start(RideDetails.class, "1311").findViewById(R.id.favImageView);
		assertEquals(android.R.drawable.btn_star_big_off, resId(star.getDrawable()));
	}

	/**
	 * Maps favourites to their ride ids, in the order the store returns them, for comparison with
	 * a plain list.
	 */
	private static List<String> ids(List<Favorites> favorites) {
		List<String> ids = new ArrayList<String>();
		for (Favorites favorite : favorites) {
			ids.add(favorite.getRideId());
		}
		return ids;
	}

	@Test
	public void facebookButtonSharesTheRide() throws Exception {
		RideDetails details = start(RideDetails.class, "1311");
		details.findViewById(R.id.facebook).performClick();
		// The first toast appears on click. The success toast comes only after queued work runs in
		// drain, and RequestAsyncTask reports success only when the request's session is open.
		assertTrue(ShadowToast.showedToast("Facebook sharing...."));
		AppHarness.drain();
		assertEquals("share success!!!", ShadowToast.getTextOfLatestToast());
	}
}
