/*
 * Checks that the launcher starts AmusementPark, passing the app name, the studio ids "8" and "17"
 * and two ad app ids as extras, and then finishes itself. It also checks that the options menu
 * gets the settings item.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.renvotro.ticketspot.universalmapfree.FreeWaitTimesForUniversalStudios;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherHandsStudiosAndAdIdsToTheParkListAndFinishes() {
		FreeWaitTimesForUniversalStudios launcher = Robolectric
				.buildActivity(FreeWaitTimesForUniversalStudios.class).setup().get();

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(AmusementPark.class.getName(), next.getComponent().getClassName());
		assertEquals("Universal Orlando", next.getStringExtra("appname"));
		assertEquals(Arrays.asList("8", "17"), next.getStringArrayListExtra("parkids"));
		assertNotNull(next.getStringExtra(Constants.EXTRA_DATA_CHARTBOOST_APP_ID));
		assertNotNull(next.getStringExtra(Constants.EXTRA_DATA_MM_APP_ID));
		assertTrue(launcher.isFinishing());

		// A PopupMenu's menu serves as an empty Menu to hand to onCreateOptionsMenu.
		Menu menu = new PopupMenu(launcher, launcher.getWindow().getDecorView()).getMenu();
		launcher.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));
	}
}
