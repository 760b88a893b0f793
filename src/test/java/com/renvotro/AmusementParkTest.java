/*
 * Robolectric tests of the park list screen. Each test starts from the Intent that the launcher
 * activity sends, against the local park feed server. setUp resets shared state through
 * AppHarness, start builds the screen and waits for its background work, and rows turns the list
 * into strings that are compared with ROWS. The tests cover the sectioned list and its disabled
 * headers, a failed feed, a screen closed during its download, per-process caching,
 * case-insensitive studio matching, and the info and logo buttons.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.renvotro.ticketspot.universalmapfree.FreeWaitTimesForUniversalStudios;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import parkfeed.ParkFeedServer;

@RunWith(RobolectricTestRunner.class)
public class AmusementParkTest {

	/**
	 * The expected rows in order: each studio header, marked with "# ", followed by its park
	 * names, in the form rows() reports them.
	 */
	static final List<String> ROWS = Arrays.asList("# Starlight Studios Resort", "Harbor of Wonders",
			"Backlot Adventure", "# Lakeside Dining District", "Lakeside Promenade");

	@Before
	public void setUp() throws Exception {
		// Restarts the feed server and clears the app's singletons, so no test sees data cached by
		// an earlier one.
		AppHarness.reset();
	}

	static Intent fromLauncher() {
		// Runs the launcher and takes the Intent it started, so the park screen gets the same
		// extras it gets in the app.
		return shadowOf(Robolectric.buildActivity(FreeWaitTimesForUniversalStudios.class).setup().get())
				.getNextStartedActivity();
	}

	static AmusementPark start(Intent intent) throws Exception {
		AmusementPark activity = Robolectric.buildActivity(AmusementPark.class, intent).setup().get();
		// Without this drain the list would still be empty, since the feed is fetched in the
		// background.
		AppHarness.drain();
		return activity;
	}

	static List<String> rows(AmusementPark activity) {
		ListView list = activity.findViewById(R.id.park_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no convertView; a header row contains list_header_title
			// and a park row contains parkName.
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.list_header_title);
			rows.add(header != null ? "# " + header.getText()
					: ((TextView) row.findViewById(R.id.parkName)).getText().toString());
		}
		return rows;
	}

	@Test
	public void showsTheRequestedStudiosParksUnderOneHeaderEach() throws Exception {
		AmusementPark activity = start(fromLauncher());

		assertEquals("Universal Orlando", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
		assertEquals(ROWS, rows(activity));
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.park_list)).getAdapter();
		// In ROWS, positions 0 and 3 are headers and position 1 is a park.
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
		assertFalse(adapter.isEnabled(3));
		assertTrue(activity.findViewById(R.id.adView) instanceof MMAdView);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedFailureShowsAnErrorAndIsNotCached() throws Exception {
		// The first start fails with the server down. The second start, with the server back up,
		// must fetch again and show the rows, which proves the failure was not stored as a result.
		ParkFeedServer.stop();
		start(fromLauncher());
		assertEquals("Error while fetching park information",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ParkFeedServer.start();
		assertEquals(ROWS, rows(start(fromLauncher())));
	}

	@Test
	public void aListClosedBeforeItsDownloadEndsIgnoresTheResult() throws Exception {
		ParkFeedServer.stop();
		// Only create runs before destroy, so the download is still in flight when the screen goes
		// away. After draining, the latest dialog is still the progress dialog, so no error alert
		// was raised for the closed screen.
		Robolectric.buildActivity(AmusementPark.class, fromLauncher()).create().destroy();
		AppHarness.drain();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void studiosAreDownloadedOncePerProcessAndMatchedIgnoringCase() throws Exception {
		// Renames studio 8 to s8 in the served feed; asking for S8 must still find it, so ids are
		// matched ignoring case.
		AppHarness.feedWith("<studio id=\"8\"", "<studio id=\"s8\"");
		Intent intent = fromLauncher().putStringArrayListExtra("parkids", new ArrayList<String>(Arrays.asList("S8", "17")));
		start(intent);

		// The second start runs with the server down and still shows the rows, so the studios came
		// from the process-wide cache.
		ParkFeedServer.stop();
		assertEquals(ROWS, rows(start(intent)));
	}

	@Test
	public void infoIconOpensTheAboutText() throws Exception {
		AmusementPark activity = start(fromLauncher());
		activity.findViewById(R.id.app_info).performClick();

		AppInfoActivity info = Robolectric
				.buildActivity(AppInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The first child of the content view is the layout root; its first child is the first
		// text view of the about text.
		ViewGroup page = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(info.getString(R.string.about_info_1), ((TextView) page.getChildAt(0)).getText().toString());
	}

	@Test
	public void logoOpensTheWebsite() throws Exception {
		AmusementPark activity = start(fromLauncher());
		activity.findViewById(R.id.app_logo).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		// The logo click must start a view Intent for the website address.
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://www.parks-app.example//", next.getDataString());
	}
}
