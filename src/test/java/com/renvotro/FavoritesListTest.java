/*
 * Tests the favourites screen of a park against the shared FavoritesDataSource. Each test toggles
 * ride ids, starts FavoritesList for park "13" through AppHarness, and reads its rows with
 * ParksListTest.rows. Only favourites belonging to that park are listed, so "1411" never appears.
 * AppHarness.reset runs first so stored favourites and feed state cannot pass from one test to the
 * next.
 */
package com.renvotro;

import static com.renvotro.AppHarness.start;
import static com.renvotro.AppHarness.tap;
import static com.renvotro.ParksListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.renvotro.db.FavoritesDataSource;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import parkfeed.ParkFeedServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesListTest {

	private FavoritesDataSource favorites;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		// The store is a singleton opened once per test. The second test resets the harness after
		// toggling to show that FavoritesList opens the store itself.
		favorites = FavoritesDataSource.getInstance(RuntimeEnvironment.getApplication());
		favorites.open();
	}

	@Test
	public void listsOnlyTheParksFavouriteRidesAndOpensRideDetails() throws Exception {
		favorites.toggleFavorite("1312");
		favorites.toggleFavorite("1321");
		favorites.toggleFavorite("1411");
		FavoritesList list = start(FavoritesList.class, "13");

		assertEquals(Arrays.asList("Coral Coaster 45 min", "Summit Plunge 75 min"), rows(list));
		// Row 1 is Summit Plunge, so the extra carries its ride id "1321", even though the key is
		// named park_id.
		Intent details = tap(list, 1);
		assertEquals(RideDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1321", details.getStringExtra("park_id"));
	}

	@Test
	public void opensTheFavouritesDatabaseItselfWhenStartedFirst() throws Exception {
		favorites.toggleFavorite("1312");
		AppHarness.reset();
		assertEquals(Arrays.asList("Coral Coaster 45 min"), rows(start(FavoritesList.class, "13")));
	}

	@Test
	public void aFailedDownloadIsRetriedForTheSameParkOnReturn() throws Exception {
		favorites.toggleFavorite("1312");
		// With the feed stopped the first load fails. After the screen is left and reopened with
		// the feed running, park 13 must be fetched again.
		ParkFeedServer.stop();
		ActivityController<FavoritesList> screen = AppHarness.open(FavoritesList.class, "13");
		AppHarness.drain();
		ParkFeedServer.start();
		AppHarness.leaveAndReturn(screen);
		AppHarness.drain();
		assertEquals(Arrays.asList("Coral Coaster 45 min"), rows(screen.get()));
	}

	@Test
	public void aSecondToggleRemovesTheFavourite() throws Exception {
		// A first toggle returns the stored favourite. A second toggle of the same id returns null
		// and removes it, leaving only 1312 listed.
		assertEquals("1311", favorites.toggleFavorite("1311").getRideId());
		favorites.toggleFavorite("1312");
		assertNull(favorites.toggleFavorite("1311"));

		assertEquals(Arrays.asList("Coral Coaster 45 min"), rows(start(FavoritesList.class, "13")));
	}
}
