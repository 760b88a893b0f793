/*
 * Helpers shared by the tests. reset starts the park feed server and clears the app's process-wide
 * state by reflection, and feedWith serves an edited copy of the feed. start, open, tap and alert
 * drive and read screens. drain waits until the app's AsyncTasks and the main looper settle; start
 * calls it so that tests see finished downloads.
 */
package com.renvotro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.facebook.Session;
import com.renvotro.db.FavoritesDataSource;
import com.renvotro.model.User;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import parkfeed.ParkFeedServer;

/**
 * What the tests share: the park feed server on fresh data, the app's process-wide singletons
 * cleared (Robolectric keeps static state between tests), a wait for background tasks, and starting,
 * tapping and reading a screen.
 */
public final class AppHarness {

	/** A spot a few metres from the rides of park 13 in stubs/parkfeed.xml. */
	public static final double NEAR_LAT = 28.4720, NEAR_LON = -81.4700;

	public static void reset() throws Exception {
		ParkFeedServer.start();
		// DataController keeps its singleton in a nested holder class, so a fresh instance is
		// written into that holder's public static field. If the field is missing, getField throws
		// and the test fails in setUp.
		Field instance = Class.forName("com.renvotro.DataController$DataControllerHolder").getField("instance");
		instance.set(null, new DataController());
		// The field is private, hence setAccessible; setting it to null drops the instance an
		// earlier test left behind.
		Field source = FavoritesDataSource.class.getDeclaredField("dataSource");
		source.setAccessible(true);
		source.set(null, null);
		// Clears the stored user location, so distances from an earlier test do not carry over.
		User.getInstance().setmLocation(null);
		Session.setActiveSession(null);
	}

	/** Serves a copy of stubs/parkfeed.xml with one piece of text replaced. */
	static void feedWith(String target, String replacement) throws Exception {
		// Works in target/parkfeed-edit and copies the icon next to the edited feed, so that
		// folder holds the icon file as the stubs folder does.
		Path data = Files.createDirectories(Paths.get("target/parkfeed-edit")).resolve("parkfeed.xml");
		Files.copy(Paths.get("stubs/icon.png"), data.resolveSibling("icon.png"), StandardCopyOption.REPLACE_EXISTING);
		// String.replace changes every occurrence of target, not just the first one.
		Files.writeString(data, Files.readString(Paths.get(ParkFeedServer.DEFAULT_DATA)).replace(target, replacement));
		ParkFeedServer.start(data.toString());
	}

	/** Leaves the screen and comes back to it, as after another screen or the home button. */
	static <T extends Activity> void leaveAndReturn(ActivityController<T> screen) {
		// Walks the lifecycle from resumed to stopped and back, so the code in onRestart, onStart
		// and onResume runs again.
		screen.pause().stop().restart().start().resume();
	}

	public static Location location(double lat, double lon) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The current time makes this fix the newest when fixes are compared by time, as
		// MyLocation does.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Starts a screen the way its caller does, with the "park_id" extra, and waits for its download. */
	static <T extends Activity> T start(Class<T> screen, String parkId) throws Exception {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("park_id", parkId));
	}

	/** Starts a screen with the "park_id" extra and hands back its controller, without waiting. */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, String parkId) {
		// setup runs the create-to-resume steps but nothing is drained, so a test can act while
		// downloads are still in flight.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("park_id", parkId)).setup();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		AppHarness.drain();
		return activity;
	}

	/** Taps a list row and gives the Intent that the tap started, if any. */
	static Intent tap(Activity activity, int position) {
		((ListView) activity.findViewById(R.id.lands_list)).performItemClick(null, position, position);
		// Null when the tap started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The message of the alert dialog on screen. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test if the latest dialog has already been dismissed, so a stale alert is
		// never read.
		assertTrue(dialog.isShowing());
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Runs the main looper until no AsyncTask is queued or running and the looper stays idle. */
	public static void drain() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Gives up after 20 seconds without failing, leaving the caller's assertions to report
		// what is still missing.
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			// idle runs everything posted to the main looper, including onPostExecute of finished
			// tasks.
			main.idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !main.isIdle();
			quiet = busy ? 0 : quiet + 1;
			// Three quiet checks 20 ms apart are required, because a task that ends just before
			// one check may post work that starts another task by the next.
			if (quiet >= 3) {
				return;
			}
			Thread.sleep(20);
		}
	}
}
