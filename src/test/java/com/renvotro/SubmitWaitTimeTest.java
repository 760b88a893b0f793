/*
 * Tests the wait submission screen end to end against ParkFeedServer. It checks the prompt and the
 * time choices, a ride wait that later reads back on the ride's details, a restaurant wait sent to
 * the restaurant method, and a refused unknown id. The submit helper drives one submission and
 * returns the alert it produced.
 */
package com.renvotro;

import static com.renvotro.AppHarness.alert;
import static com.renvotro.AppHarness.start;
import static com.renvotro.RideDetailsTest.resId;
import static com.renvotro.RideDetailsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.renvotro.db.FavoritesDataSource;
import com.renvotro.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubmitWaitTimeTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		FavoritesDataSource.getInstance(RuntimeEnvironment.getApplication()).open();
	}

	private static String submit(Intent intent, int choice) throws Exception {
		SubmitWaitTimeActivity activity = Robolectric.buildActivity(SubmitWaitTimeActivity.class, intent).setup().get();
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(choice);
		// The spinner's selection callback is delivered through the main looper. Idling before the
		// click makes sure the chosen time is the one sent.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btnSubmit).performClick();
		AppHarness.drain();
		return alert();
	}

	private static Intent intent(String id, String name, boolean isRide) {
		return new Intent(RuntimeEnvironment.getApplication(), SubmitWaitTimeActivity.class)
				.putExtra("park_id", id).putExtra("park_name", name).putExtra("is_ride", isRide);
	}

	@Test
	public void submitsTheChosenWaitAndTheServerServesIt() throws Exception {
		User.getInstance().setmLocation(AppHarness.location(28.4714, -81.4703));
		RideDetails details = start(RideDetails.class, "1312");
		details.findViewById(R.id.submitWaitTime).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		SubmitWaitTimeActivity screen = Robolectric.buildActivity(SubmitWaitTimeActivity.class, next).setup().get();

		assertEquals("How long is the wait at Coral Coaster right now?", text(screen, R.id.submit_message));
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinner1);
		String[] times = new String[spinner.getCount()];
		for (int i = 0; i < times.length; i++) {
			times[i] = spinner.getItemAtPosition(i).toString();
		}
		assertArrayEquals(screen.getResources().getStringArray(R.array.times_array), times);
		// Choice 9 posts a wait that reads back as 90 with the red band on the details screen.
		// ParkFeedServer keeps the posted wait in memory until its data is loaded again.
		assertEquals("Successfully updated wait time", submit(next, 9));

		RideDetails updated = start(RideDetails.class, "1312");
		assertEquals("90", text(updated, R.id.rideWaitTime));
		assertEquals(R.drawable.red, resId(updated.findViewById(R.id.rideWaitTime).getBackground()));
	}

	@Test
	public void restaurantWaitsGoToTheirOwnMethodAndUnknownIdsFail() throws Exception {
		// With is_ride false, the server's setWait takes the restaurant branch and looks the id up
		// as restid. Choice 1 then reads back as 5.
		assertEquals("Successfully updated wait time", submit(intent("2312", "Pete's Sandbar & Cafe", false), 1));
		assertEquals("5", text(start(RestaurantDetails.class, "2312"), R.id.rideWaitTime));

		// No ride has id 9999, so setWait returns false, the server answers 404, and the screen
		// reports failure.
		assertEquals("Failed to update wait time", submit(intent("9999", "Nowhere", true), 1));
	}
}
