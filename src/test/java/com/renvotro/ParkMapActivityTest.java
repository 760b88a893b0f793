/*
 * Checks that ParkMapActivity shows the map of the park named in the park_id extra. Parks 5, 6, 7,
 * 8 and 13 must show bitmaps equal to their drawables decoded unchanged. Park 14's map must come
 * out at 800 by 500, and an unknown id leaves the ImageView without a drawable.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParkMapActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Returns null when the ImageView has no drawable, otherwise the bitmap behind it.
	 */
	private static Bitmap map(String parkId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkMapActivity.class).putExtra("park_id", parkId);
		ParkMapActivity activity = Robolectric.buildActivity(ParkMapActivity.class, intent).setup().get();
		Drawable drawable = ((ImageView) activity.findViewById(R.id.map)).getDrawable();
		return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
	}

	@Test
	public void eachParkShowsItsOwnMapHalvedUntilUnder1516Pixels() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String[] parks = { "5", "6", "7", "8", "13" };
		int[] maps = { R.drawable.magic_kingdom_map, R.drawable.epcot_map, R.drawable.holly_map, R.drawable.animal_kingdom_map, R.drawable.ioa_map };
		for (int i = 0; i < parks.length; i++) {
			assertTrue(parks[i], map(parks[i]).sameAs(BitmapFactory.decodeResource(res, maps[i])));
		}
		Bitmap big = map("14");
		// The test's name says the image is halved until it is under 1516 pixels, and the exact
		// 800 by 500 result pins how many halvings happen.
		assertEquals(800, big.getWidth());
		assertEquals(500, big.getHeight());
		assertNull(map("99"));
	}
}
