/*
 * Tests MyLocation, the one-shot location lookup, both directly through ask and through the park
 * list, which waits for it behind a progress dialog. Robolectric's LocationManager shadow supplies
 * locations and last-known values. The main looper is idled by hand, so each test controls exactly
 * when callbacks and the time limit run. Answers go into a list, so a test can tell one answer
 * from a repeated or missing one.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renvotro.model.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

	/**
	 * Every gotLocation call appends here, a null answer included.
	 */
	private final List<Location> answers = new ArrayList<Location>();
	private LocationManager lm;
	private ShadowLooper main;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		main = shadowOf(Looper.getMainLooper());
	}

	/**
	 * Starts one lookup with the application context and only records what comes back.
	 */
	private void ask() {
		new MyLocation().getLocation(RuntimeEnvironment.getApplication(), new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				answers.add(location);
			}
		});
	}

	@Test
	public void parkListWaitsForAFixUnderADialogAndStoresIt() throws Exception {
		AmusementPark activity = AmusementParkTest.start(AmusementParkTest.fromLauncher());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Fetching current location", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());

		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON));
		// Idling delivers the location, which closes the dialog and stores the position on the
		// shared User.
		main.idle();
		assertFalse(dialog.isShowing());
		assertEquals(AppHarness.NEAR_LAT, User.getInstance().getmLocation().getLatitude(), 1e-9);
		assertEquals(AppHarness.NEAR_LON, User.getInstance().getmLocation().getLongitude(), 1e-9);
	}

	@Test
	public void parkListLeftAndReopenedBeforeTheFixKeepsNoSpinner() throws Exception {
		ActivityController<AmusementPark> screen = Robolectric.buildActivity(AmusementPark.class,
				AmusementParkTest.fromLauncher()).setup();
		// The screen is left and reopened before any location arrives. Once a location comes, no
		// dialog may still be showing, including one from the first start.
		AppHarness.drain();
		AppHarness.leaveAndReturn(screen);
		shadowOf(lm).simulateLocation(AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON));
		main.idle();

		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void parkListShowsAnErrorWhenNoLocationComes() throws Exception {
		AmusementParkTest.start(AmusementParkTest.fromLauncher());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Twenty seconds with no location passes the lookup's limit. The dialog closes, an error
		// alert appears and User keeps no location.
		main.idleFor(Duration.ofSeconds(20));

		assertFalse(dialog.isShowing());
		assertEquals("Error while getting location",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(User.getInstance().getmLocation());
	}

	@Test
	public void firstFixIsTheOnlyAnswer() {
		ask();
		Location fix = AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON);
		shadowOf(lm).simulateLocation(fix);
		main.idle();
		// A second simulated location, even after 30 more seconds, must not produce a second
		// answer.
		shadowOf(lm).simulateLocation(AppHarness.location(28.60, -81.20));
		main.idleFor(Duration.ofSeconds(30));

		assertEquals(1, answers.size());
		assertEquals(AppHarness.NEAR_LAT, answers.get(0).getLatitude(), 1e-9);
	}

	@Test
	public void withoutAFixTheNewerLastKnownComesAfterTheTimeLimit() {
		Location gps = AppHarness.location(28.60, -81.20);
		Location network = AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON);
		// Times 1000 and 2000 make the network location the newer one, so it is the one answered
		// when the limit passes.
		gps.setTime(1000);
		network.setTime(2000);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		ask();
		// At 19 seconds nothing has been answered. One more second reaches the limit and delivers
		// exactly one answer.
		main.idleFor(Duration.ofSeconds(19));
		assertTrue(answers.isEmpty());

		main.idleFor(Duration.ofSeconds(1));
		assertEquals(1, answers.size());
		assertEquals(AppHarness.NEAR_LAT, answers.get(0).getLatitude(), 1e-9);
	}

	@Test
	public void withNoProviderTheAnswerIsNullAfterTheCallerReturns() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off, the null answer is posted to the main looper instead of being
		// given inside getLocation. The list stays empty until the looper idles.
		ask();
		assertTrue(answers.isEmpty());

		main.idle();
		assertEquals(1, answers.size());
		assertNull(answers.get(0));
	}
}
