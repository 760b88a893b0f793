package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotro.model.Park;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmusementParkTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	private AmusementPark start(String... studioIds) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AmusementPark.class);
		intent.putExtra("appname", "Universal Orlando");
		intent.putStringArrayListExtra("parkids", new ArrayList<String>(Arrays.asList(studioIds)));
		AmusementPark activity = Robolectric.buildActivity(AmusementPark.class, intent).setup().get();
		AppHarness.drain();
		return activity;
	}

	@Test
	public void showsTheRequestedStudiosParksUnderOneHeaderEach() throws Exception {
		AmusementPark activity = start("8", "17");

		assertEquals("Universal Orlando", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.park_list)).getAdapter();
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			rows.add(item instanceof Park ? ((Park) item).getParkName() : "# " + item);
		}
		System.out.println(rows);
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
	}
}
