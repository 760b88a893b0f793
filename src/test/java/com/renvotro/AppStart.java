/*
 * Runs the app once from its launcher activity against the local park feed server, as a
 * Robolectric run with no assertions. It opens the park list the launcher asks for and feeds in a
 * location near the park 13 rides. It prints the list, with headers in brackets and parks
 * indented, then lays the window out at 480 by 800 pixels and saves it as a PNG. Native graphics
 * mode makes the draw produce real pixels.
 */
package com.renvotro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotro.model.Park;
import com.renvotro.ticketspot.universalmapfree.FreeWaitTimesForUniversalStudios;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkfeed.ParkFeedServer;

/**
 * The start, not a test (kept out of the test run by its name): Robolectric hosts the app from its
 * launcher activity, against the park feed stand-in; prints the park list and writes a screenshot.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ParkFeedServer.start();
		FreeWaitTimesForUniversalStudios launcher = Robolectric
				.buildActivity(FreeWaitTimesForUniversalStudios.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// visible attaches the window so it can be measured, laid out and drawn.
		AmusementPark park = Robolectric.buildActivity(AmusementPark.class, next).setup().visible().get();
		LocationManager lm = (LocationManager) park.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers the fix to the listeners registered with the shadow location
		// manager.
		shadowOf(lm).simulateLocation(AppHarness.location(AppHarness.NEAR_LAT, AppHarness.NEAR_LON));
		AppHarness.drain();

		System.out.println("Title: " + ((TextView) park.findViewById(R.id.app_title)).getText());
		ListAdapter rows = ((ListView) park.findViewById(R.id.park_list)).getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			// Items are Park objects for park rows and title strings for headers, as
			// SectionedAdapter.getItem returns them.
			System.out.println(row instanceof Park ? "    " + ((Park) row).getParkName() : "[" + row + "]");
		}
		View screen = park.getWindow().getDecorView();
		// A second layout shows the park icons that the first one started downloading.
		for (int pass = 0; pass < 2; pass++) {
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			// Lays out at a fixed size so the screenshot matches the bitmap below.
			screen.layout(0, 0, 480, 800);
			AppHarness.drain();
		}
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The quality value of 100 is ignored for PNG, which is lossless.
		try (OutputStream out = new FileOutputStream("target/park-list.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/park-list.png");
	}
}
